/*
 * Exposes a React Native module that turns a list of names into index letters for the JavaScript
 * side.
 */
package com.obsavio.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.obsavio.util.FirstLetterUtil;

public class UtilModule extends ReactContextBaseJavaModule {

  public UtilModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "UtilModule";
  }

  /**
   * Returns through the callback an array of the same length and order as names: null or empty
   * names map to #, others to FirstLetterUtil's initial for their first character, so an input
   * ["", "Bo"] gives # followed by the initial for B.
   */
  @ReactMethod
  public void getInitials(ReadableArray names, Callback callback) {
    WritableArray array = new WritableNativeArray();
    for (int i = 0; i < names.size(); i++) {
      String name = names.getString(i);
      if (TextUtils.isEmpty(name)) {
        array.pushString("#");
      } else {
        array.pushString(FirstLetterUtil.char2Initial(name.charAt(0)));
      }
    }

    callback.invoke(array);
  }
}
