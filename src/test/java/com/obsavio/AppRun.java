package com.obsavio;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.obsavio.album.AlbumCacheDataUtils;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.album.backup.BackUpGlobalData;
import com.obsavio.album.route.RouteGlobalData;
import com.obsavio.clearlike.ClearLikePicData;
import com.obsavio.galley.HttpProxyManager;
import com.obsavio.module.RouterModule;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.ui.dialog.OPOToast;
import com.obsavio.util.AppInfoMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.TrafficStatsUtil;
import com.obsavio.module.UserModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.ContactsProvider;
import standin.DsBox;
import standin.MediaStoreProvider;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric the way the phone does, with the phone's providers and,
 * on request, the DS box stand-in set up the way JS sets it up.
 */
public class AppRun {
    public static final String USER = "u1";
    public static final String DS_KEY = "k1";
    public static final String MAC = "mac1";

    /** The app's process-wide singletons; a run ends by dropping them, so the next starts as a new process would. */
    private static final Class<?>[] SINGLETONS = {GlobalXUtil.class, AppInfoMgr.class, OkHttpUtils.class,
            OPOToast.class, AlbumCacheDataUtils.class, RouteGlobalData.class, BackUpGlobalData.class,
            SystemAlbumGlobalData.class, ClearLikePicData.class, TrafficStatsUtil.class, HttpProxyManager.class};

    public MainActivity activity;
    private android.widget.FrameLayout root;
    public ReactContext react;
    public OPOService service;
    public DsBox box;

    /** The phone's state before the app opens: storage mounted, the media and contacts providers. */
    private AppRun() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        // Fresco's native library, once per sandbox class loader: the JVM lets one file be loaded by only one of them.
        SoLoaderShim.setHandler(name -> {
            try {
                File copy = File.createTempFile("lib" + name, ".so");
                copy.deleteOnExit();
                Files.copy(new File(System.getProperty("java.library.path"), System.mapLibraryName(name)).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getPath());
            } catch (IOException e) {
                throw new UnsatisfiedLinkError(e.toString());
            }
        });
    }

    public static AppRun start() {
        return new AppRun();
    }

    /** Starts the box with the user on it; outside hosts the app calls are sent to it. */
    public AppRun box() throws IOException {
        box = DsBox.start();
        box.addUser(USER, DS_KEY);
        System.setProperty("react.hostmap", box.hostMap());
        return this;
    }

    /**
     * Opens the app as the phone does: MainActivity, then the service the application started.
     * With a box, JS then signs in and points the app at it.
     */
    public AppRun launch() {
        return launch(null);
    }

    /** Opens the app with this intent, such as another app sharing a file to it. */
    public AppRun launch(android.content.Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        react = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        service = Robolectric.buildService(OPOService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        if (box != null) {
            module(UserModule.class).setUserId(USER);
            module(UserModule.class).setDsKey(DS_KEY);
            module(RouterModule.class).setIP(box.url());
            module(RouterModule.class).setDsMacId(MAC);
            module(RouterModule.class).setHasBindRouter(true);
        }
        return this;
    }

    public void stop() {
        if (box != null) {
            box.stop();
        }
        if (app().getPcServer() != null) {
            app().getPcServer().stop();
        }
        System.clearProperty("react.hostmap");
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    public <T extends NativeModule> T module(Class<T> type) {
        return react.getNativeModule(type);
    }

    public ViewManager viewManager(String name) {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getViewManager(name);
    }

    /** A view as JS places it: created by its manager in the host context, then its props. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(String managerName, Object... props) {
        ViewManager manager = viewManager(managerName);
        V view = (V) manager.createView(new ThemedReactContext((ReactApplicationContext) react, activity));
        // Earlier screens stay mounted under the new one, as in the JS app's navigation.
        if (root == null) {
            root = new android.widget.FrameLayout(activity);
            activity.setContentView(root);
        }
        root.addView(view);
        for (int i = 0; i < props.length; i += 2) {
            manager.updateProp(view, (String) props[i], props[i + 1]);
        }
        return view;
    }

    /** Runs main-thread work, the clock going on a frame at a time, until the condition holds, or fails after 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** How many photos and videos an album list shows. */
    public static int docs(com.obsavio.album.AlbumListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.obsavio.album.AlbumDoc[]) {
                for (com.obsavio.album.AlbumDoc doc : (com.obsavio.album.AlbumDoc[]) list.getAdapter().getItem(i)) {
                    n += doc == null ? 0 : 1;
                }
            }
        }
        return n;
    }

    /** How many images and videos the phone's MediaStore holds. */
    public int mediaRows() {
        int n = 0;
        for (Uri table : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            try (android.database.Cursor c = app().getContentResolver().query(table, null, null, null, null)) {
                n += c.getCount();
            }
        }
        return n;
    }

    /** The text of the app's last toast. */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        android.widget.TextView text = toast.getView() == null ? null
                : (android.widget.TextView) toast.getView().findViewById(com.ixraro.kangaroo.R.id.txt_prompt);
        return text != null ? text.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** A finger dragging the view by dy pixels (negative: up) and letting go. */
    public static void pull(View view, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        int y = dy < 0 ? view.getHeight() - 20 : 20;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 10, android.view.MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The data of each event JS received under this name, oldest first. */
    public List<Object> events(String name) {
        List<Object> found = new ArrayList<>();
        for (ReactContext.JsEvent event : react.getJsEvents()) {
            if (event.name.equals(name)) {
                found.add(event.data);
            }
        }
        return found;
    }

    /** A JS callback that keeps what it was called with. */
    public static class Answer implements com.facebook.react.bridge.Callback {
        public volatile Object[] args;

        @Override
        public void invoke(Object... args) {
            if (this.args != null) {
                throw new IllegalStateException("a callback may be invoked once");
            }
            this.args = args;
        }

        public Object get(int i) {
            return args[i];
        }
    }

    public static WritableNativeMap map(Object... pairs) {
        WritableNativeMap map = new WritableNativeMap();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof String) {
                map.putString((String) pairs[i], (String) v);
            } else if (v instanceof Integer) {
                map.putInt((String) pairs[i], (Integer) v);
            } else if (v instanceof Boolean) {
                map.putBoolean((String) pairs[i], (Boolean) v);
            }
        }
        return map;
    }

    public static WritableNativeArray array(Object... items) {
        return WritableNativeArray.of(java.util.Arrays.asList(items));
    }

    /** A real JPEG of one colour, width x height. */
    public static File jpeg(File file, int width, int height, Color color) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** A photo in the phone's private album with this password, as the import leaves it: the file and its record. */
    public com.obsavio.album.AlbumDoc addPrivatePhoto(String password, String name, int time) throws IOException {
        String uid = GlobalXUtil.get().getUserId(activity);
        com.obsavio.album.privacy.PrivacyAlbumDataHandler handler = new com.obsavio.album.privacy.PrivacyAlbumDataHandler(activity, uid);
        if (!handler.exists(password)) {
            module(com.obsavio.module.CreatePrivacyModule.class).createPrivacy(password, new Answer());
        }
        jpeg(new File(com.obsavio.util.FileMgr.getPrivacyAlbumDocDir(activity, uid, password), name), 32, 32, Color.GRAY);
        com.obsavio.album.AlbumDoc doc = new com.obsavio.album.AlbumDoc();
        doc.type = 1;
        doc.time = time;
        doc.picTime = time;
        doc.detailPic.url = name;
        doc.detailPic.fileId = String.valueOf(name.hashCode());
        handler.insert(password, doc);
        handler.close();
        return doc;
    }

    /** A video in the phone's private album: its records as the import leaves them and, if it is still there, its cover and file. */
    public void addPrivateVideo(String password, String name, int time, boolean there) throws IOException {
        String uid = GlobalXUtil.get().getUserId(activity);
        File dir = new File(com.obsavio.util.FileMgr.getPrivacyAlbumDocDir(activity, uid, password));
        if (there) {
            jpeg(new File(dir, name + ".jpg"), 32, 32, Color.BLUE);
            java.nio.file.Files.write(new File(dir, name).toPath(), new byte[2048]);
        }
        com.obsavio.album.AlbumDoc video = new com.obsavio.album.AlbumDoc();
        video.type = 3;
        video.time = time;
        video.detailPic.url = name + ".jpg";
        video.topPic.topUrl = name;
        video.duration = 5000;
        com.obsavio.album.privacy.PrivacyAlbumDataHandler handler = new com.obsavio.album.privacy.PrivacyAlbumDataHandler(activity, uid);
        handler.insert(password, video);
        handler.close();
    }

    /** A contact in the phone's address book: a raw contact with its name and a mobile number. */
    public void addContact(String family, String given, String mobile) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri raw = resolver.insert(android.provider.ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = android.content.ContentUris.parseId(raw);
        ContentValues name = new ContentValues();
        name.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, id);
        name.put(android.provider.ContactsContract.Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, family);
        name.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, given);
        resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, id);
        phone.put(android.provider.ContactsContract.Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, mobile);
        phone.put(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, phone);
    }

    /** A video taken on the phone: the file in DCIM/Camera and its MediaStore row. */
    public File addVideo(String name, long takenMillis) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[2048]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, takenMillis);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, 5000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** A photo taken on the phone: the file in DCIM/Camera and its MediaStore row. */
    public File addPhoto(String name, long takenMillis, double lat, double lng) throws IOException {
        File file = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/" + name), 64, 48, new Color(name.hashCode() & 0xffffff));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, takenMillis);
        values.put(MediaStore.Images.Media.LATITUDE, lat);
        values.put(MediaStore.Images.Media.LONGITUDE, lng);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.WIDTH, 64);
        values.put(MediaStore.Images.Media.HEIGHT, 48);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            fail("MediaStore refused " + file);
        }
        return file;
    }
}
