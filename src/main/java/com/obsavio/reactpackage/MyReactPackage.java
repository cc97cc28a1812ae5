/*
 * Registers the app's native modules and view managers with React Native. createNativeModules
 * builds a new list on each call, constructs every module from the same ReactApplicationContext
 * and adds them in a fixed order. createJSModules returns no JavaScript modules, and
 * createViewManagers returns seven view managers built with no arguments. To add a module,
 * construct it with reactContext and add it before the list is returned. To add a view manager,
 * extend the asList call.
 */
package com.obsavio.reactpackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obsavio.module.AnalyticsModule;
import com.obsavio.module.BCFeedbackManagerModule;
import com.obsavio.module.BackupModule;
import com.obsavio.module.BackupRouterManagerModule;
import com.obsavio.module.CancelRequestModule;
import com.obsavio.module.ClearCacheModule;
import com.obsavio.module.ClearLikeModule;
import com.obsavio.module.ContactsRestoreModule;
import com.obsavio.module.CookieModule;
import com.obsavio.module.CreatePrivacyModule;
import com.obsavio.module.DeviceInfoModule;
import com.obsavio.module.FileDownloadModule;
import com.obsavio.module.HttpsModule;
import com.obsavio.module.NotificationModule;
import com.obsavio.module.RouterModule;
import com.obsavio.module.SplashModule;
import com.obsavio.module.UmengLoginManagerModule;
import com.obsavio.module.UmengShareModule;
import com.obsavio.module.UpdateApkModule;
import com.obsavio.module.UploadShareFolderModule;
import com.obsavio.module.UserModule;
import com.obsavio.module.UtilModule;
import com.obsavio.viewmanager.ClearLikeListManager;
import com.obsavio.viewmanager.ScanDownloadView;
import com.obsavio.viewmanager.ScanPCViewManager;
import com.obsavio.viewmanager.ScanRouteViewManager;
import com.obsavio.viewmanager.SystemAlbumAddressManager;
import com.obsavio.viewmanager.SystemAlbumListViewManager;
import com.obsavio.viewmanager.ViewPageGalleyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The only members are the three ReactPackage methods and there are no fields, so every method
 * builds its result from scratch.
 */
public class MyReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules=new ArrayList<>();
        // Every module below is built from the same reactContext argument, and no instance is kept
        // between calls.
        CreatePrivacyModule createPrivacyModule=new CreatePrivacyModule(reactContext);
        modules.add(createPrivacyModule);

        BackupRouterManagerModule backupRouterManagerModule=new BackupRouterManagerModule(reactContext);
        modules.add(backupRouterManagerModule);


        UserModule userModule=new UserModule(reactContext);
        modules.add(userModule);

        RouterModule routerModule=new RouterModule(reactContext);
        modules.add(routerModule);

        BackupModule backupModule=new BackupModule(reactContext);
        modules.add(backupModule);

        UmengLoginManagerModule umengLoginManagerModule=new UmengLoginManagerModule(reactContext);
        modules.add(umengLoginManagerModule);

        NotificationModule notificationModule=new NotificationModule(reactContext);
        modules.add(notificationModule);

        AnalyticsModule analyticsModule=new AnalyticsModule(reactContext);
        modules.add(analyticsModule);

        BCFeedbackManagerModule bCFeedbackManagerModule=new BCFeedbackManagerModule(reactContext);
        modules.add(bCFeedbackManagerModule);

        UmengShareModule umengShareModule=new UmengShareModule(reactContext);
        modules.add(umengShareModule);

        DeviceInfoModule deviceInfoModule=new DeviceInfoModule(reactContext);
        modules.add(deviceInfoModule);

        SplashModule splashModule=new SplashModule(reactContext);
        modules.add(splashModule);

        ClearLikeModule clearLikeModule=new ClearLikeModule(reactContext);
        modules.add(clearLikeModule);

        HttpsModule httpsModule=new HttpsModule(reactContext);
        modules.add(httpsModule);

        UploadShareFolderModule uploadShareFolderModule=new UploadShareFolderModule(reactContext);
        modules.add(uploadShareFolderModule);

        UpdateApkModule updateApkModule=new UpdateApkModule(reactContext);
        modules.add(updateApkModule);

        FileDownloadModule fileDownloadModule=new FileDownloadModule(reactContext);
        modules.add(fileDownloadModule);

        CancelRequestModule cancelRequestModule=new CancelRequestModule(reactContext);
        modules.add(cancelRequestModule);

        ClearCacheModule clearCacheModule=new ClearCacheModule(reactContext);
        modules.add(clearCacheModule);

        UtilModule utilModule=new UtilModule(reactContext);
        modules.add(utilModule);

        // List order follows these add calls. Nothing here removes duplicates, so adding a second
        // instance of a module class would put both in the list.
        ContactsRestoreModule contactsRestoreModule = new ContactsRestoreModule(reactContext);
        modules.add(contactsRestoreModule);

        CookieModule cookieModule = new CookieModule(reactContext);
        modules.add(cookieModule);


        // Returns all twenty-two modules added above, in the order they were added.
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list backed by an array. The seven managers can be read
        // or replaced by index, but adding or removing throws UnsupportedOperationException. Each
        // call creates new manager instances.
        return Arrays.<ViewManager>asList(new ClearLikeListManager(), new ScanDownloadView(), new ScanPCViewManager(),
                new ScanRouteViewManager(), new SystemAlbumAddressManager(), new SystemAlbumListViewManager(),
                new ViewPageGalleyManager());
    }
}
