/*
 * Builds a GET reverse-geocode request to Baidu's geocoder for one lat/lng point and parses the
 * reply into public fields. With status 0, unpack fills province, city, district and street and
 * composes address from city, district and street. When returnPois is above 0 it also parses each
 * POI and sets tourist from the first one whose type matches a string resource. Any other status
 * puts the message into failReason.
 */
package com.obsavio.location;

import android.app.Activity;
import android.content.Context;

import com.ixraro.kangaroo.R;
import com.obsavio.album.Poi;
import com.obsavio.net.OkHttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLocationRB extends OkHttpRequestBuilder {

    /**
     * Sent as the pois query value; 0 skips POI parsing, while any value above 0 needs a pois
     * array in the response.
     */
    public int returnPois = 0;
    public String address;
    public String province;
    public String city;
    public String district;
    public String street;
    public String tourist;
    public List<Poi> pois;
    private double lat;
    private double lng;

    public BaiduLocationRB(Activity act, double lat, double lng, int returnPois) {
        super(act);
        this.lat = lat;
        this.lng = lng;
        this.returnPois = returnPois;
    }

    /**
     * This constructor leaves returnPois at its default of 0.
     */
    public BaiduLocationRB(Context context, double lat, double lng) {
        super(context);
        this.lat = lat;
        this.lng = lng;
    }

    public BaiduLocationRB(Activity act, double lat, double lng) {
        this(act, lat, lng, 0);
    }

    @Override
    public void unpack(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        code = json.getInt("status");
        if (code != 0) {
            failReason = json.getString("message");
        } else {
            JSONObject resultJSON = json.getJSONObject("result");
            JSONObject addressInfo = resultJSON.getJSONObject("addressComponent");
            province = addressInfo.getString("province");
            city = addressInfo.getString("city");
            // district and street use the inherited getString helper. province and city use
            // JSONObject.getString, which throws JSONException when the key is missing.
            district = getString(addressInfo, "district");
            street = getString(addressInfo, "street");
            if (returnPois > 0) {
                // getJSONArray throws JSONException if pois is absent, so a returnPois above 0
                // depends on the service sending the array.
                JSONArray poiArray = resultJSON.getJSONArray("pois");
                pois = new ArrayList<Poi>();
                for (int i = 0; i < poiArray.length(); i++) {
                    JSONObject poiJSON = poiArray.getJSONObject(i);
                    Poi poi = new Poi();
                    poi.set(poiJSON);
                    pois.add(poi);
                    // tourist gets the name of the first POI whose type matches the resource
                    // string.
                    if (tourist == null && poi.type.equals(context.getString(R.string.lv_you_jing_dian))) {
                        tourist = poi.name;
                    }
                }
            }
            // Parts are joined without separators; for example city "A", district "B" and street
            // "C" give "ABC".
            address = city + district + street;
        }
    }

    @Override
    protected String getUrl() {
        // Latitude comes first in the location parameter; for example lat 39.9 and lng 116.4 give
        // "39.9,116.4".
        String param = lat + "," + lng;
        String url = String.format("http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE&location=%s&output=json&pois=%d", param, returnPois);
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
