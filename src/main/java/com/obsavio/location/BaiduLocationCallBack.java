package com.obsavio.location;

import com.obsavio.album.Address;

/**
 * BaiduLocation calls exactly one of these per handled location result.
 */
public interface BaiduLocationCallBack {

    public void getAddress(Address address);

    /**
     * BaiduLocation always passes 500 here.
     */
    public void onError(int errorCode, String errorMsg);

}
