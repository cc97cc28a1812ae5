/*
 * Asks the server which privacy-area documents are already backed up. getBody turns the file ID
 * list into a JSON array, getHeaders adds the password, and the request is a POST to the connect
 * IP plus the check path. unpack ignores the reply, and each status handler only hands off to the
 * base class.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckPrivacyBackupRH extends OkHttpRequestBuilder{

    private String pwd;

    private final String TAG=getClass().getSimpleName();

    /**
     * Each ID becomes one string element of the body in list order, so an empty list sends [].
     */
    private List<String> fileIdList;

    public CheckPrivacyBackupRH(Context context,String pwd,List<String> fileIdList) {
        super(context);
        this.pwd=pwd;
        this.fileIdList=fileIdList;
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/privary/ck-docs-backuped";
    }

    @Override
    protected String getBody() {
        JSONArray jsonArray=new JSONArray();
        for (String fileId:fileIdList){
            jsonArray.put(fileId);
        }
        return jsonArray.toString();
    }
    @Override
    protected void handle403(){
        super.handle403();
    }

    @Override
    protected void handle404(){ super.handle404();}

    @Override
    protected void handle501(){ super.handle501();}

    @Override
    protected void handle502(){super.handle502();}

    @Override
    protected void handleError(int statusCode){super.handleError(statusCode);}

    @Override
    protected void handleErrorDefault(){super.handleErrorDefault();}

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected HashMap<String, String> getHeaders() {
        HashMap<String, String> headers=new HashMap<String, String>();
        // The password travels as a header, not in the body, which carries only the IDs.
        headers.put("password", pwd);
        return headers;
    }
}
