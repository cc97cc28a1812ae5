/*
 * Checks UtilModule.getInitials through a launched app. The array the callback receives is copied
 * into a list and compared in input order. The assertion comes right after the call, so the test
 * relies on the callback running before getInitials returns.
 */
package com.obsavio.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeArray;
import com.obsavio.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilModuleTest {

    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void getInitialsGivesTheLatinLetterThePinyinInitialOrHash() {
        final List<Object> answer = new ArrayList<>();
        run.launch().module(UtilModule.class).getInitials(
                WritableNativeArray.of(Arrays.asList("bob", "张三", "李四", "", "王", "7up", "Éclair")),
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        answer.addAll(((WritableNativeArray) args[0]).toArrayList());
                    }
                });
        // Latin words give their first letter in upper case, and Chinese names give the pinyin
        // initial of their first character. The empty string, a leading digit and an accented
        // letter each give #.
        assertEquals(Arrays.<Object>asList("B", "Z", "L", "#", "W", "#", "#"), answer);
    }
}
