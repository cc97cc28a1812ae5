/*
 * Downloads backed-up contact entries and writes them into the device address book on a background
 * thread, reporting progress through RestoreStatusEvent. begin(), stop(), pause() and resume()
 * only broadcast requests tagged with type 7. restore() parses the response into entries, matches
 * each entry's name to an existing raw contact or creates a new one with a name row, groups
 * entries by name, and then inserts for each name only the entries not already present in that raw
 * contact's data. Progress is counted per name, and an interrupt between names ends the run early
 * with a finish event.
 */
package com.obsavio.backup;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.obsavio.backup.entry.ContactsEntry;
import com.obsavio.backup.entry.ContactsNameEntry;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactevnet.RestoreStatusEvent;
import com.obsavio.requestbuild.ContactsRestoreRH;
import com.obsavio.util.OPOTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsRestore {
    private final static String TAG = "ContactsRestore";
    private Context context;

    public ContactsRestore(Context context) {
        this.context = context;
    }

    public void begin() {

        Intent intent = new Intent("act.backup_or_restore");
        // Type 7 matches the value ContactsRestoreService passes to its base class.
        intent.putExtra("type", 7);
        context.sendBroadcast(intent);

    }

    public void stop() {
        Intent intent = new Intent("act.backup_or_restore.stop");
        intent.putExtra("type", 7);
        context.sendBroadcast(intent);
    }

    public void pause() {
        Intent intent = new Intent("act.backup_or_restore.pause");
        intent.putExtra("type", 7);
        context.sendBroadcast(intent);
    }

    public void resume() {
        Intent intent = new Intent("act.backup_or_restore.resume");
        intent.putExtra("type", 7);
        context.sendBroadcast(intent);
    }


    /**
     * Each call creates its own single-thread executor and returns the task's Future, which
     * ContactsRestoreService keeps so it can cancel the task.
     */
    public static Future restore(Context context) {
        return Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                ContactsRestoreRH contactsRestoreRH = new ContactsRestoreRH(context);
                Response response = null;
                try {
                    // The request runs synchronously on the executor thread; a thrown IOException
                    // leaves response null.
                    response = OkHttpUtils.getInstance().sendRequest(contactsRestoreRH);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the request throws or is refused, the task ends with a finish event for 0 of 0.
                if (response != null && response.isSuccessful()) {
                    List<ContactsEntry> contactsEntryList = new ArrayList<>();
                    try {
                        // Each array element carries lastName, firstName, contentType and content;
                        // lastName fills the family name and firstName the given name.
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ContactsNameEntry nameEntry = new ContactsNameEntry(jsonObject.getString("lastName"), jsonObject.getString("firstName"));
                            ContactsEntry contactsEntry = null;
                            String contentType = jsonObject.getString("contentType");
                            // Address types hold an object under content whose address field is
                            // used; all other types hold a plain string.
                            if (ContactsEntry.typeIsAddress(contentType)) {
                                contactsEntry = new ContactsEntry(nameEntry, contentType, jsonObject.getJSONObject("content").getString
                                        ("address"));
                            } else {
                                contactsEntry = new ContactsEntry(nameEntry, contentType, jsonObject.getString("content"));
                            }
                            contactsEntryList.add(contactsEntry);
                        }
                    } catch (JSONException e) {
                        // A parse error stops reading the array but keeps the entries built before
                        // it, and those are still restored.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // With nothing parsed the task ends here without sending any status event.
                    if (contactsEntryList.size() == 0)
                        return;

                    //姓名对应raw_contact_id
                    Map<ContactsNameEntry, String> nameEntryStringMap = new HashMap<>();
                    //姓名对应多个type
                    Map<ContactsNameEntry, List<ContactsEntry>> nameEntryListMap = new HashMap<>();

                    ContentResolver contentResolver = context.getContentResolver();


                    // Existing name rows are indexed by family and given name; when two contacts
                    // share a name, the first raw contact found is the one used.
                    Cursor contactCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, "mimetype = 'vnd.android.cursor.item/name'", null, null);
                    if (contactCursor != null) {
                        while (contactCursor.moveToNext()) {
                            String familyName = OPOTools.getCursorString(contactCursor, StructuredName.FAMILY_NAME);
                            String givenName = OPOTools.getCursorString(contactCursor, StructuredName.GIVEN_NAME);

                            ContactsNameEntry key = new ContactsNameEntry(familyName, givenName);

                            if (!nameEntryStringMap.containsKey(key)) {
                                nameEntryStringMap.put(key, OPOTools.getCursorString(contactCursor, ContactsContract.Data.RAW_CONTACT_ID));
                            }

                        }
                        contactCursor.close();
                    }
                    for (ContactsEntry contactsEntry : contactsEntryList) {
                        String rawId = nameEntryStringMap.get(contactsEntry.getName());
                        //当前名字不存在更新map并且插入raw
                        if (rawId == null) {
                            // An empty insert creates a raw contact whose id is parsed from the
                            // returned URI; putting it in the map lets later entries with the same
                            // name reuse it instead of creating another.
                            Uri insertUri = contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
                            rawId = "" + ContentUris.parseId(insertUri);
                            nameEntryStringMap.put(contactsEntry.getName(), rawId);


                            //插入名字
                            ContentValues contentValues = new ContentValues();
                            String rawContactId = rawId;
                            contentValues.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                            contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                            contentValues.put(StructuredName.FAMILY_NAME, contactsEntry.getName().getFamilyName());
                            contentValues.put(StructuredName.GIVEN_NAME, contactsEntry.getName().getGivenName());
                            // The name row ties the new raw contact to the name, so a later
                            // restore finds it through the name query above.
                            contentResolver.insert(ContactsContract.Data.CONTENT_URI, contentValues);

                        }
                        // Grouping by name lets the loop below query each raw contact's data only
                        // once.
                        if (nameEntryListMap.containsKey(contactsEntry.getName())) {
                            nameEntryListMap.get(contactsEntry.getName()).add(contactsEntry);
                        } else {
                            List<ContactsEntry> entryList = new ArrayList<ContactsEntry>();
                            entryList.add(contactsEntry);
                            nameEntryListMap.put(contactsEntry.getName(), entryList);
                        }
                    }

                    int restoredCount = 0;
                    // Total and progress count names, not entries: three entries for two names
                    // give a total of 2.
                    int total = nameEntryListMap.size();

                    for (Map.Entry<ContactsNameEntry, List<ContactsEntry>> entry : nameEntryListMap.entrySet()) {
                        // Thread.interrupted() picks up Future.cancel(true) and clears the flag;
                        // the names done so far are reported as the finish.
                        if (Thread.interrupted()) {
                            RestoreStatusEvent.finish(context, total, restoredCount);
                            return;
                        }
                        String rawId = nameEntryStringMap.get(entry.getKey());
                        // All data rows of this raw contact are loaded once per name, so rows
                        // inserted below for the same name are not in this cursor.
                        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id = " + rawId, null, null);
                        if (cursor == null)
                            continue;

                        for (ContactsEntry contacts : entry.getValue()) {
                            //已存在则不再插入
                            Boolean isExist = false;
                            int count = cursor.getCount();
                            // Each entry is compared with every row through
                            // ContactsEntry.isEquals, starting again from the first row.
                            if (count > 0) {
                                cursor.moveToFirst();
                                do {
                                    if (contacts.isEquals(cursor)) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                while (cursor.moveToNext());
                            }
                            if (!isExist) {
                                // ContactsEntry writes its own data row under this raw id.
                                contacts.insert(contentResolver, rawId);
                            }
                        }
                        cursor.close();
                        ++restoredCount;
                        // Progress is sent after each name, then a final finish event repeats the
                        // same counts.
                        RestoreStatusEvent.restore(context, total, restoredCount);
                    }

                    RestoreStatusEvent.finish(context, total, restoredCount);
                } else {
                    RestoreStatusEvent.finish(context, 0, 0);
                }
            }
        });


    }
}
