/*
 * Manages password-keyed privacy albums for React Native. Each method opens a
 * PrivacyAlbumDataHandler scoped to the current user id from GlobalXUtil, looks up or changes an
 * album by its password, sends the result through a callback and closes the handler. Albums are
 * created, checked, renamed, given an email or a new password, and the password recovery request
 * body is exported.
 */
package com.obsavio.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.ixraro.kangaroo.R;
import com.obsavio.album.privacy.PrivacyAlbum;
import com.obsavio.album.privacy.PrivacyAlbumDataHandler;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;

public class CreatePrivacyModule extends ReactContextBaseJavaModule{

    /**
     * This is the same object as the ReactApplicationContext, stored as a plain Context for string
     * lookups and preferences.
     */
    Context context;

    public CreatePrivacyModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "CreatePrivacyModule";
    }

    @ReactMethod
    public void createPrivacy(String privacyPwd, Callback suCallback){

        boolean isSuccess = false;
        PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(context, GlobalXUtil.get().getUserId(context));
        handler.create();
        // This hint is sent whether or not creation succeeds, so the caller has to rely on the
        // boolean.
        String hint = context.getString(R.string.privacy_setting_change_pwd_error);

        //判断是否已经创建
        if (!handler.exists(privacyPwd)) {
            handler.create(privacyPwd);

            PrivacyAlbum album = new PrivacyAlbum();
            // The name's number is the current album count plus one; for example, with 2 existing
            // albums the new one is named "<privacy_album>-3".
            int num = handler.getAlbumCount() + 1;
            album.name = String.format("%s-%d", context.getString(R.string.privacy_album),  num);
            // Stored as whole seconds since the epoch, truncated to int.
            album.time = (int) (System.currentTimeMillis() / 1000);
            album.email = "";
            album.password = privacyPwd;
            album.docNum = 0;
            handler.insert(album);
            handler.close();
            isSuccess = true;
        }


        // Callback arguments are (hint, isSuccess); changeName and changeEmail use the opposite
        // order.
        suCallback.invoke(hint, isSuccess);
    }

    @ReactMethod
    public void checkIsCreated(String privacyPwd, Callback suCallback) {
        boolean isSuccess = false;
        // The hint stays empty when an album with this password exists.
        String hint = "";
        PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(context, GlobalXUtil.get().getUserId(context));
        //判断是否已经创建
        if (!handler.exists(privacyPwd)) {
            hint = context.getString(R.string.pwd_input_error);
        } else {
            isSuccess = true;
        }
        suCallback.invoke(hint, isSuccess);
        handler.close();
    }

    @ReactMethod
    public void checkHavePrivacy(Callback suCallback) {
        //判断是否已经创建

        PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(context, GlobalXUtil.get().getUserId(context));
        // A count of 0 tells the caller that this user has no privacy album yet.
        int count =  handler.getAlbumCount();
        suCallback.invoke(count);
        handler.close();
    }

    @ReactMethod
    public void getAlbumMsg(String privacyPwd, Callback suCallback) {
        PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(context, GlobalXUtil.get().getUserId(context));
        PrivacyAlbum album = handler.searchAlbum(privacyPwd);
        // A null or empty email is sent as "" so the callback always gets a string.
        if(TextUtils.isEmpty(album.email)) {
            album.email = "";
        }
        String name = album.name;
        String email = album.email;
        suCallback.invoke(name, email);
        handler.close();
    }

    @ReactMethod
    public void changePwd(String oldPwd, String newPwd, Callback suCallback) {
        boolean isSuccess = false;
        PrivacyAlbum album;
        // The hint defaults to the success text and is replaced only when resetPassword reports
        // failure.
        String hint =  context.getString(R.string.pwd_change_success);
        PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(context, GlobalXUtil.get().getUserId(context));
        album = handler.searchAlbum(oldPwd);
        if (handler.resetPassword(oldPwd, newPwd, album)) {

            isSuccess = true;
                /*申请绑定过登录邮箱*/
            SharedPreferences.Editor editor = OPOTools.getEditor(context, "user_account");
            editor.putBoolean("bind_emails_" + newPwd, true);
            editor.putBoolean("bind_emails_" + oldPwd, false);
            editor.commit();

        } else {
            //修改失败
            hint = context.getString(R.string.pwd_change_failure);
        }
        suCallback.invoke(hint, isSuccess);
        handler.close();
    }

    @ReactMethod
    public void changeName(String name, String password, Callback suCallback) {
        boolean isSuccess = false;
        PrivacyAlbum album;
        PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(context, GlobalXUtil.get().getUserId(context));
        album = handler.searchAlbum(password);
        // The album is renamed by inserting the changed record again through the handler; this
        // path always reports success.
        album.name = name;
        handler.insert(album);
        isSuccess = true;
        String hint = context.getString(R.string.change_success);
        suCallback.invoke(isSuccess, hint);
        handler.close();
    }


    @ReactMethod
    public void changeEmail(String privacyEmail, String password, Callback suCallback) {
        boolean isSuccess = false;

        String hint =  context.getString(R.string.empty_email);
        PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(context, GlobalXUtil.get().getUserId(context));
         // Code 0 saves the email; codes 1 and 2 send the empty-email hint; any other code sends
         // no callback.
         int stateCode = OPOTools.emailFormat(privacyEmail);
            switch (stateCode) {
                case 0:
                    isSuccess = true;
                    // 保存到数据库
                    PrivacyAlbum album = handler.searchAlbum(password);
                    album.email = privacyEmail;
                    handler.insert(album);

                    suCallback.invoke(isSuccess, context.getString(R.string.save_emails_success));
                    break;
                case 1:
                case 2:
                    suCallback.invoke(isSuccess, hint);
                    break;
            }
            handler.close();
    }

    @ReactMethod
    public void getPrivacyPwdBody(Callback callback) {
        PrivacyAlbumDataHandler handler = new PrivacyAlbumDataHandler(context, GlobalXUtil.get().getUserId(context));
        // The handler builds the request body, and it is passed to the callback unchanged.
        WritableMap body = handler.getFindPWRequestBody();
        callback.invoke(body);
        handler.close();
    }

}
