/*
 * Adapts a HttpClient.ProtoResultCallback to the stored callback a_12: an error is passed straight
 * through, while a successful string is first given, with the owner, to a.access$3600, and that
 * return value is what gets forwarded.
 */
package com.baidu.platform.comapi.a;

import com.baidu.mapapi.http.HttpClient;

// Forwards the HTTP result to the given callback
class b extends HttpClient.ProtoResultCallback {
    final a b;
    final a.a_2 a_12;

    b(a owner, a.a_2 callback) {
        this.b = owner;
        this.a_12 = callback;
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        this.a_12.a(error);
    }

    @Override
    public void onSuccess(String result) {
        this.a_12.a(a.access$3600(this.b, result));
    }
}
