/*
 * Walks a private album through its life: creation, the password check, renaming, setting an
 * email, a new password, and the recovery body. Every CreatePrivacyModule method answers through a
 * callback, and call() turns that callback into the array of arguments it received. Each assertion
 * reads one slot of that array.
 */
package com.obsavio.module;

import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.AppRun;
import com.obsavio.util.OPOTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CreatePrivacyModuleTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Passes a fresh Answer to the method and returns the callback arguments it recorded. The
     * callback is invoked synchronously, since args is read right away.
     */
    private static Object[] call(java.util.function.Consumer<AppRun.Answer> method) {
        AppRun.Answer answer = new AppRun.Answer();
        method.accept(answer);
        return answer.args;
    }

    @Test
    public void privateAlbumIsCreatedCheckedRenamedRekeyedAndRecoverable() {
        CreatePrivacyModule module = run.launch().module(CreatePrivacyModule.class);
        // Creating the album again with the same password answers false in slot 1.
        assertEquals(true, call(a -> module.createPrivacy("1234", a))[1]);
        assertEquals(false, call(a -> module.createPrivacy("1234", a))[1]);
        assertEquals(1, call(module::checkHavePrivacy)[0]);
        assertEquals(true, call(a -> module.checkIsCreated("1234", a))[1]);
        // A wrong password answers an error message in slot 0 instead of the result in slot 1.
        assertEquals("密码错误", call(a -> module.checkIsCreated("9999", a))[0]);
        Object[] msg = call(a -> module.getAlbumMsg("1234", a));
        // A new album gets a default name ending in -1 and an empty email.
        assertEquals("私密相册-1", msg[0]);
        assertEquals("", msg[1]);

        Object[] rename = call(a -> module.changeName("家庭", "1234", a));
        assertEquals(true, rename[0]);
        assertEquals("家庭", call(a -> module.getAlbumMsg("1234", a))[0]);

        // An empty email and one without an @ are both refused; the empty one also returns a
        // message in slot 1.
        Object[] empty = call(a -> module.changeEmail("", "1234", a));
        assertEquals(false, empty[0]);
        assertEquals("请输入正确的邮箱", empty[1]);
        assertEquals(false, call(a -> module.changeEmail("no-at-sign", "1234", a))[0]);
        Object[] saved = call(a -> module.changeEmail("me@example.com", "1234", a));
        assertEquals(true, saved[0]);
        assertEquals("me@example.com", call(a -> module.getAlbumMsg("1234", a))[1]);

        // After the change, the old password fails and the new one passes.
        assertEquals(true, call(a -> module.changePwd("1234", "5678", a))[1]);
        assertEquals(false, call(a -> module.checkIsCreated("1234", a))[1]);
        assertEquals(true, call(a -> module.checkIsCreated("5678", a))[1]);

        // The recovery body groups albums under their email. It stores the password as digestXOR
        // of the new password with the given constant, so it never holds the plain password.
        Map<String, Object> body = ((WritableNativeMap) call(module::getPrivacyPwdBody)[0]).toHashMap();
        Map<?, ?> emailItem = (Map<?, ?>) ((List<?>) body.get("emailList")).get(0);
        assertEquals("me@example.com", emailItem.get("email"));
        Map<?, ?> album = (Map<?, ?>) ((List<?>) emailItem.get("albumList")).get(0);
        assertEquals("家庭", album.get("name"));
        assertEquals(OPOTools.digestXOR("5678", 20160623), album.get("password"));
    }
}
