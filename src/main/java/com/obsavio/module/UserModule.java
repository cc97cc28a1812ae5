/*
 * Exposes a React Native native module that stores the user's identifiers in GlobalXUtil, saves a
 * downloaded avatar image to disk, and reports a channel value as a constant. The four setters
 * pass their string and the application context straight to GlobalXUtil. downloadHead runs a
 * Fresco fetch and answers through the JavaScript callback. getConstants reads the channel once
 * from the installed APK through getChannelFM.
 */
package com.obsavio.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.imageloader.FrescoCacheKeyFactory;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nullable;

public class UserModule extends ReactContextBaseJavaModule {

  public UserModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "UserModule";
  }

  @ReactMethod
  public void setUserId(String userId) {
    GlobalXUtil.get().setUserId(getReactApplicationContext(), userId);
  }

  @ReactMethod
  public void setDsKey(String dsKey) {
    GlobalXUtil.get().setDsKey(getReactApplicationContext(), dsKey);
  }

  @ReactMethod
  public void setToken(String token) {
    GlobalXUtil.get().setToken(getReactApplicationContext(), token);
  }

  @ReactMethod
  public void setUserIncrId(String incrId) {
    GlobalXUtil.get().setIncrId(getReactApplicationContext(), incrId);
  }

  /**
   * Answers the callback with a map holding the absolute path of Fresco's disk cache file when the
   * image is cached, or with no arguments when the fetch fails or no cached file is found.
   */
  @ReactMethod
  public void downloadHead(String url, final Callback callback) {
    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    final ImageRequest imageRequest = ImageRequest.fromUri(url);

    DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, getReactApplicationContext());

    DataSubscriber<CloseableReference<CloseableImage>> subscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
      @Override
      protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // Intermediate results of a progressive fetch are skipped and only the finished result is
        // inspected, so the callback is not invoked a second time from this path.
        if (dataSource.isFinished()) {
          // The decoded image is not used; the encoded bytes are looked up in the main disk cache
          // under the key built by FrescoCacheKeyFactory, which has to match the key the pipeline
          // stored them under or the lookup returns null.
          FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache()
                  .getResource(FrescoCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null));

          // not present in the disk cache
          if (resource == null) {
            callback.invoke();
            return;
          }

          File file = resource.getFile();
          if (file.exists()) {
            String uri = file.getAbsolutePath();
            // kept as the head image that the PC client asks for
            try (FileOutputStream out = new FileOutputStream(new File(FileMgr.getPictureCachePath(getReactApplicationContext()), "head"))) {
              // An IOException while copying is caught and ignored, and the callback below still
              // receives the cache path.
              out.write(FileMgr.readFile(uri));
            } catch (IOException e) {
            }
            WritableNativeMap result = new WritableNativeMap();
            // The uri handed back is the Fresco cache file, not the head copy written above.
            result.putString("uri", uri);
            callback.invoke(result);
          } else {
            callback.invoke();
          }
        }
      }

      @Override
      protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        callback.invoke();
      }
    };
    // CallerThreadExecutor runs the subscriber on whichever pipeline thread delivers the result,
    // so the callback is invoked from that thread.
    dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
  }

  @Nullable
  @Override
  public Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    // Computed once when the module's constants are exported, so JavaScript reads it as a fixed
    // value on the UserModule object.
    constants.put("channel",getChannelFM(getReactApplicationContext()));
    return constants;
  }

  /**
   * Scans the installed APK as a zip for the first entry whose name starts with META-INF/mtchannel
   * and returns the text after its first underscore up to the next one; e.g. an entry
   * META-INF/mtchannel_5 splits into [META-INF/mtchannel, 5] and yields 5.
   */
  public static String getChannelFM(Context context) {
    ApplicationInfo appinfo = context.getApplicationInfo();
    String sourceDir = appinfo.sourceDir;
    String ret = "";
    ZipFile zipfile = null;
    try {
      zipfile = new ZipFile(sourceDir);
      Enumeration<?> entries = zipfile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = ((ZipEntry) entries.nextElement());
        String entryName = entry.getName();
        if (entryName.startsWith("META-INF/mtchannel")) {
          ret = entryName;
          break;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (zipfile != null) {
        try {
          zipfile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // With no matching entry, or an entry without an underscore, ret splits into a single element
    // and the method returns 0; an IOException while opening the APK leaves ret empty and also
    // ends here.
    String[] split = ret.split("_");
    if (split.length >= 2) {
      return split[1];
    }

    return "0";
  }
}
