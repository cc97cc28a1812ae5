/*
 * Requests the backed-up contacts with a GET to the contacts restore path on the connect IP,
 * sending the device key as dsKey. unpack does nothing with the reply.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;

import org.json.JSONException;

public class ContactsRestoreRH extends OkHttpRequestBuilder {
    //联系人恢复
    public ContactsRestoreRH(Context context) {
        super(context);
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/contacts/restore";
    }

    @Override
    protected String getBody() {
        // A GET carries no body, so null is returned.
        return null;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("dsKey", GlobalXUtil.get().getDsKey(context));
        return headers;
    }
}
