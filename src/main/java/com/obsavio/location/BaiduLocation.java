/*
 * Wraps the Baidu LocationClient to get a single low-power, non-GPS fix in bd09ll coordinates and
 * reports it as an Address through a BaiduLocationCallBack. The constructor registers this object
 * as the listener and applies the options; start() begins locating and stop() unregisters and
 * stops the client. onReceiveLocation turns result types 161 and 66 into an Address, and when
 * isNeedPoi is set it first runs a BaiduLocationRB reverse-geocode to add POIs before calling
 * back. Types 167, 63 and 62 become onError(500, ...).
 */
package com.obsavio.location;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixraro.kangaroo.R;
import com.obsavio.album.Address;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class BaiduLocation implements BDLocationListener {

    private static final String TAG = BaiduLocation.class.getSimpleName();
    private LocationClient client = null;
    private BaiduLocationCallBack callBack;
    private Activity act;
    /**
     * When true, a located Address gets tourist and pois from a reverse-geocode request before it
     * is delivered.
     */
    private boolean isNeedPoi;

    public BaiduLocation(Activity act, BaiduLocationCallBack callBack, boolean isNeedPoi) {
        this.act = act;
        client = new LocationClient(act.getApplicationContext());
        client.registerLocationListener(this);
        initLocation();
        this.callBack = callBack;
        this.isNeedPoi = isNeedPoi;
    }

    /**
     * 配置定位SDK参数
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式为低功耗
        option.setCoorType("bd09ll");//返回百度经纬度坐标
        option.setScanSpan(0);//单次定位

        option.setIsNeedAddress(true);//需要地址信息

        option.setOpenGps(false);//不使用gps

        option.setLocationNotify(true);

        option.setIsNeedLocationDescribe(true);//需要位置语义化结果

        option.setIsNeedLocationPoiList(true);//需要POI结果

        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);

        client.setLocOption(option);
    }

    public BaiduLocation(Activity act, BaiduLocationCallBack callBack) {
        this(act, callBack, false);
    }

    public void start() {
        client.start();
    }

    public void stop() {
//退出时销毁定位
        client.unRegisterLocationListener(this);
        client.stop();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        Address address;
        // Types 161 and 66 are handled the same way: build an Address, then deliver it directly or
        // after the POI lookup.
        if (location.getLocType() == 161) {
            address = genAddress(location);
            if (isNeedPoi) {
                poisRequest(address);
            } else {
                callBack.getAddress(genAddress(location));
            }
        } else if (location.getLocType() == 66) {
            address = genAddress(location);
            if (isNeedPoi) {
                poisRequest(address);
            } else {
                callBack.getAddress(genAddress(location));
            }
        } else if (location.getLocType() == 167) {
            Log.d(TAG, "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            callBack.onError(500, act.getString(R.string.net_error));
        } else if (location.getLocType() == 63) {
            Log.d(TAG, "网络不同导致定位失败，请检查网络是否通畅");
            callBack.onError(500, act.getString(R.string.net_error));
        } else if (location.getLocType() == 62) {
            Log.d(TAG, "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            callBack.onError(500, act.getString(R.string.net_error));
        }
    }

    private Address genAddress(BDLocation location) {
        Address address = new Address();
        address.lat = location.getLatitude();
        address.lng = location.getLongitude();
        address.city = location.getCity();
        address.province = location.getProvince();
        address.district = location.getDistrict();
        address.street = location.getStreet();
        // name joins city, district and street with no separator, and a null part is concatenated
        // as the text "null".
        address.name = address.city + address.district + address.street;
        return address;
    }

    private void poisRequest(final Address address) {
        // returnPois is 1 so that BaiduLocationRB parses the POI list and picks tourist.
        final BaiduLocationRB rh = new BaiduLocationRB(act, address.lat, address.lng, 1);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                // A network failure still delivers the Address, just without POI data.
                callBack.getAddress(address);
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // tourist and pois are copied only when failReason is empty; in every case the
                // callback receives the address.
                if (TextUtils.isEmpty(rh.failReason)) {
                    address.tourist = rh.tourist;
                    address.pois = rh.pois;
                }
                callBack.getAddress(address);
            }
        }, "", false);
    }
}
