/*
 * Month grid adapter for backed-up photos, built on the system album month list adapter.
 */
package com.obsavio.album.backup;

import android.content.Context;

import com.obsavio.album.SystemAlbumMonthListAdapterV2;

import java.util.List;

public class BackUpMonthAdapter extends SystemAlbumMonthListAdapterV2 {
  public BackUpMonthAdapter(Context act, List<Object> allDatas) {
    super(act, allDatas);
  }
}
