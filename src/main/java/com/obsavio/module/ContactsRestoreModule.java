/*
 * Forwards begin and stop from React Native to a single ContactsRestore, which is created with the
 * module's context and reused for the life of the module instance.
 */
package com.obsavio.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obsavio.backup.ContactsRestore;

public class ContactsRestoreModule extends ReactContextBaseJavaModule {

    private ContactsRestore contactsRestore;

    public ContactsRestoreModule(ReactApplicationContext context) {
        super(context);
        // One instance is created per module, so stop acts on the same object that begin started.
        contactsRestore = new ContactsRestore(context);
    }

    @Override
    public String getName() {
        return "ContactsRestoreModule";
    }

    @ReactMethod
    public void begin() {
        contactsRestore.begin();
    }

    @ReactMethod
    public void stop() {
        contactsRestore.stop();
    }

}
