package com.obsavio.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.obsavio.MainActivity;
import com.obsavio.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilModuleTest {

    @Test
    public void getInitialsGivesTheLatinLetterThePinyinInitialOrHash() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ReactContext context = ((MainApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        final List<Object> answer = new ArrayList<>();
        context.getNativeModule(UtilModule.class).getInitials(
                WritableNativeArray.of(Arrays.asList("bob", "张三", "李四", "", "王", "7up", "Éclair")),
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        answer.addAll(((WritableNativeArray) args[0]).toArrayList());
                    }
                });
        assertEquals(Arrays.<Object>asList("B", "Z", "L", "#", "W", "#", "#"), answer);
    }
}
