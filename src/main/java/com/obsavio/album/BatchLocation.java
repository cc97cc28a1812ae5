/*
 * Fills in location details for a batch of album docs in two network stages. First, every doc's
 * {lng, lat} pair goes out in one BaiduCoorConvertRB request, and the converted coordinates are
 * written back by list position. Then multiLocation walks the docs in order, sending one
 * BaiduLocationRB reverse-geocoding request at a time from the previous request's callback and
 * copying the returned address fields into the doc. Each way a run can finish calls the subclass
 * hook end(), and result is set to true only when every doc has been counted as done.
 */
package com.obsavio.album;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obsavio.location.BaiduCoorConvertRB;
import com.obsavio.location.BaiduLocationRB;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 图片的批量定位
 */
public abstract class BatchLocation {
    private static final String TAG = BatchLocation.class.getSimpleName();
    protected boolean result = false;
    private int succCount = 0;
    private Context context;
    private List<AlbumDoc> selectImageList;

    public BatchLocation(Context context, AlbumDoc doc) {
        selectImageList = new ArrayList<>();
        selectImageList.add(doc);
        this.context = context;
    }

    public BatchLocation(List<AlbumDoc> selectImageList) {
        this.selectImageList = selectImageList;
    }

    public void start() {
        List<double[]> lngAndLatList = new ArrayList<>();
        int validCount = 0;
        for (int i = 0; i < selectImageList.size(); i++) {
            AlbumDoc child = selectImageList.get(i);
            // A doc counts as located when either coordinate is non-zero; (0, 0) means it has no
            // position.
            if (child.address.lng != 0 || child.address.lat != 0) {
                validCount++;
            }
            // Every doc is added, located or not, so list indices match selectImageList and the
            // mapResult keys can be used as positions.
            lngAndLatList.add(new double[]{child.address.lng, child.address.lat});
        }

        // With no located docs, no request is sent and end() runs with result still false.
        if (validCount > 0) {
            BaiduCoorConvertRB rb = new BaiduCoorConvertRB(context, lngAndLatList);
            OkHttpUtils.getInstance().sendRequest(rb, new OkHttpRequestListener() {
                @Override
                public void onError(Call call, IOException e) {
                    end();
                }

                @Override
                public void onSuccess(Call call, Response response) {
                    // A failReason is only logged; whatever mapResult holds is still applied.
                    if (!TextUtils.isEmpty(rb.failReason)) {
                        Log.d(TAG, rb.failReason);
                    }

                    Iterator<Integer> iter = rb.mapResult.keySet().iterator();
                    while (iter.hasNext()) {
                        int pos = iter.next();
                        if (pos < selectImageList.size()) {
                            double[] lngAndLat = rb.mapResult.get(pos);
                            AlbumDoc child = selectImageList.get(pos);
                            child.address.lng = lngAndLat[0];
                            child.address.lat = lngAndLat[1];
                        }
                    }

                    multiLocation(0);

                }
            }, TAG, false);
        } else {
            end();
        }

    }

    private void multiLocation(final int childPos) {

        //全部循环完毕
        if (childPos >= selectImageList.size()) {
            // Docs without a position and docs geocoded successfully both count. With three docs,
            // one at (0, 0) and two placed, succCount is 3 and result becomes true; if one lookup
            // fails, it is 2 and result stays false.
            if (succCount == selectImageList.size()) {
                result = true;
            }
            end();
            return;
        }

        final AlbumDoc child = selectImageList.get(childPos);

        if (child.address.lat == 0 && child.address.lng == 0) {
            //没有地址
            succCount++;
            // Runs directly rather than from a callback, so a run of docs without a position
            // recurses on the same stack.
            multiLocation(childPos + 1);
            return;
        } else {
            final BaiduLocationRB rb = new BaiduLocationRB(context, child.address.lat, child.address.lng);

            OkHttpUtils.getInstance().sendRequest(rb, new OkHttpRequestListener() {
                @Override
                public void onError(Call call, IOException e) {
                    // A network error stops the chain here: later docs keep their old address and
                    // result stays false.
                    end();
                }

                @Override
                public void onSuccess(Call call, Response response) {
                    if (TextUtils.isEmpty(rb.failReason)) {

                        child.address.name = rb.address;
                        child.address.city = rb.city;
                        child.address.province = rb.province;
                        child.address.tourist = rb.tourist;
                        child.address.street = rb.street;
                        child.address.district = rb.district;
                        child.address.pois = rb.pois;

                        succCount++;
                        multiLocation(childPos + 1);
                        return;
                    }
                    // A doc the geocoder cannot place is not counted, and the next one follows.
                    multiLocation(childPos + 1);
                }
            }, TAG, false);
        }
    }

    public void cancel() {
        OkHttpUtils.getInstance().cancelTag(TAG);
    }


    /**
     * 结束
     */
    protected abstract void end();
}
