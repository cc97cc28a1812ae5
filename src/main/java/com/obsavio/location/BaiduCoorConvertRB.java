/*
 * Builds a GET request to Baidu's coordinate conversion service for a batch of longitude/latitude
 * pairs and maps the converted points back to their input indexes. The constructor skips any pair
 * where both values are 0, joins the rest into one coords parameter and records each kept index in
 * validPos. unpack then pairs the i-th result with validPos.get(i) and stores it in mapResult.
 */
package com.obsavio.location;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduCoorConvertRB extends OkHttpRequestBuilder {

    private String param = "";
    //传入list如果两个数都为0，则牺牲该坐标，下面返回该坐标接收号与对应坐标
    //eg：传入长度为3的数组，坐标1有效，坐标2无效，坐标3有效，则最后只有key为0和2的坐标
    public Map<Integer, double[]> mapResult = new HashMap<>();
    /**
     * Input indexes of the kept pairs in ascending order; the i-th converted result belongs to
     * validPos.get(i).
     */
    private List<Integer> validPos = new ArrayList<>();

    public BaiduCoorConvertRB(Context context, List<double[]> lngAndLatArray) {
        super(context);
        init(lngAndLatArray);
    }

    private void init(List<double[]> lngAndLatArray) {
        for (int i = 0; i < lngAndLatArray.size(); i++) {
            double[] lngAndLat = lngAndLatArray.get(i);
            if (lngAndLat[0] != 0 || lngAndLat[1] != 0) {
                // Every kept pair except the first is preceded by a separator. For example, inputs
                // (1,2),(0,0),(3,4) give "1.0,2.0;3.0,4.0" and validPos [0,2].
                if (validPos.size() > 0) {
                    param += ";" + lngAndLat[0] + "," + lngAndLat[1];
                } else {
                    param += lngAndLat[0] + "," + lngAndLat[1];
                }
                validPos.add(i);
            }
        }
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        code = json.getInt("status");
        if (code == 0) {
            JSONArray resultArray = json.getJSONArray("result");
            // Results are stored only when their count equals the number of kept pairs; otherwise
            // mapResult stays empty even though code is 0.
            if (resultArray.length() == validPos.size()) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject lngAndLatJSON = resultArray.getJSONObject(i);
                    int pos = validPos.get(i);
                    double lng = lngAndLatJSON.getDouble("x");
                    double lat = lngAndLatJSON.getDouble("y");
                    mapResult.put(pos, new double[]{lng, lat});
                }
            }
        } else {
            // On a non-zero status the service's message goes into failReason and mapResult is
            // left as it was.
            failReason = json.getString("message");
        }
    }

    @Override
    protected String getUrl() {
        String url = String.format("http://api.map.baidu.com/geoconv/v1/?ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE&from=1&to=5&coords=%s", param);
        return url;
    }

    @Override
    protected String getBody() {
        return null;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

}
