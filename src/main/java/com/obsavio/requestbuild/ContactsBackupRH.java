/*
 * Uploads contacts for backup. getBody turns each ContactsEntry into a JSON object and posts the
 * array to the contacts backup path on the connect IP, with the device key as the dsKey header.
 * unpack ignores the reply.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.backup.entry.ContactsEntry;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsBackupRH extends OkHttpRequestBuilder {
    List<ContactsEntry> data;

    public ContactsBackupRH(Context context, List<ContactsEntry> data) {
        super(context);
        this.data = data;
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/contacts/backup";
    }

    @Override
    protected String getBody() {

        JSONArray jsonArray = new JSONArray();
        // A JSONException on one entry prints the trace and skips only that entry, because
        // jsonArray.put sits inside the try.
        for (ContactsEntry contactsEntry : data) {
            try {
                JSONObject json = new JSONObject();
                json.put("firstName", contactsEntry.getGivenName());
                json.put("lastName", contactsEntry.getFamilyName());
                json.put("contentType", contactsEntry.getType());
                // Address entries wrap the value one level deeper: value X gives content
                // {"address":"X"}, while any other entry gives content "X".
                if (contactsEntry.isAddress()) {
                    JSONObject addressJson = new JSONObject();
                    addressJson.put("address", contactsEntry.getValue());
                    json.put("content", addressJson);
                } else {
                    json.put("content", contactsEntry.getValue());
                }
                jsonArray.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // dsKey is fetched again each time getHeaders runs rather than being stored by the
        // constructor.
        headers.put("dsKey", GlobalXUtil.get().getDsKey(context));
        return headers;
    }
}
