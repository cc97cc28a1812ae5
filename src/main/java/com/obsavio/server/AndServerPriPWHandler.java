/*
 * Reports whether a privacy album password is known. It reads privPw from the request parameters,
 * asks handler.exists, and replies with status 200 and {"success": boolean}.
 */
package com.obsavio.server;

import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

// 公共  判断 隐私相册 密码是否存在
public class AndServerPriPWHandler extends AndServerBaseHandler {


    @Override
    public void handle(HttpRequest request, HttpResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException {

        Map<String, String> requestParams = HttpRequestParser.parse(request);
        String privPw = requestParams.get("privPw");
        response(200, setSuccess(privPw).toString(), httpResponse);

    }

    /**
     * A request without privPw passes null to handler.exists; a JSON error is only printed, which
     * leaves the object empty.
     */
    private JSONObject setSuccess(String pwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", handler.exists(pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
