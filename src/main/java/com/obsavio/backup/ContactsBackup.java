/*
 * Scans the device address book into a flat list of labelled contact entries, decides whether a
 * backup is needed, and drives that backup by broadcasting start, stop, pause and resume requests
 * tagged with type 6. scanContacts() first maps each contact id to its structured name, then walks
 * every data row and turns phones, emails, addresses, notes, websites, organisations, birthdays
 * and nicknames into entries through addContactsEntry(). It then compares each contact's raw
 * contact version against stored records and publishes the list to SystemAlbumGlobalData only when
 * something changed. begin() is meant to follow a scan, since it tests the list that scan left.
 */
package com.obsavio.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;
import android.util.Log;

import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.backup.entry.ContactsEntry;
import com.obsavio.backup.entry.ContactsNameEntry;
import com.obsavio.db.ContactsVersionDataHandler;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;
import com.obsavio.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人备份
 */

public class ContactsBackup {
    private final static String TAG = "ContactsBackup";
    /**
     * Filled by the first query of each scan and read by the second; a contact with several name
     * rows keeps the last one put.
     */
    private Map<String, ContactsNameEntry> contactsNameMap = new HashMap<>();
    /**
     * Rebuilt on every scan; after a scan that returns 1 the same list object is also held by
     * SystemAlbumGlobalData, so clearing it there empties this one too.
     */
    private List<ContactsEntry> contactsEntryList = new ArrayList<>();
    private Context context;

    public ContactsBackup(Context context) {
        this.context = context;
    }

    public void begin() {
        // The size check reads this object's list as the last scan left it, not the shared list.
        if (GlobalXUtil.get().getContactsSupport() && contactsEntryList.size() > 0) {
            Intent intent = new Intent("act.backup_or_restore");
            // Type 6 is the same value ContactsBackupService passes to its base class.
            intent.putExtra("type", 6);
            context.sendBroadcast(intent);
        } else {
            // Without support or entries it sends the same finish broadcast with the "contact"
            // label that the base finish() sends, so no run is started.
            Intent finishIntent = new Intent("act.backup_or_restore.finish");
            finishIntent.putExtra("type", "contact");
            context.sendBroadcast(finishIntent);
        }
    }

    /**
     * Control requests go out as broadcasts rather than direct calls, each carrying type 6.
     */
    public void stop() {
        Intent intent = new Intent("act.backup_or_restore.stop");
        intent.putExtra("type", 6);
        context.sendBroadcast(intent);
    }

    public void pause() {
        Intent intent = new Intent("act.backup_or_restore.pause");
        intent.putExtra("type", 6);
        context.sendBroadcast(intent);
    }

    public void resume() {
        Intent intent = new Intent("act.backup_or_restore.resume");
        intent.putExtra("type", 6);
        context.sendBroadcast(intent);
    }

    public void scanContacts(ScanListener listener) {
        // Runs the scan as a task on ThreadPoolUtil; the listener is called from that task with
        // the scan's 1 or 0.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                listener.finish(scanContacts());
            }
        });

    }

    public int scanContacts() {
        // Both containers are cleared first so a rescan never mixes in entries from an earlier
        // one; an unsupported device then returns 0 with them empty.
        contactsNameMap.clear();
        contactsEntryList.clear();
        boolean isSupport = GlobalXUtil.get().getContactsSupport();
        if (!isSupport)
            return 0;

        ContentResolver contentResolver = context.getContentResolver();
        // First pass reads only structured-name rows, keyed by contact id, so the second pass can
        // attach a name to every other row of the same contact.
        Cursor contactCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, "mimetype = 'vnd.android.cursor.item/name'", null, null);
        if (contactCursor == null)
            return 0;

        while (contactCursor.moveToNext()) {
            String contactId = OPOTools.getCursorString(contactCursor, ContactsContract.RawContactsEntity.CONTACT_ID);
            String familyName = OPOTools.getCursorString(contactCursor, StructuredName.FAMILY_NAME);
            String givenName = OPOTools.getCursorString(contactCursor, StructuredName.GIVEN_NAME);
            contactsNameMap.put(contactId, new ContactsNameEntry(familyName, givenName));
        }
        contactCursor.close();
        // Second pass reads every data row of every kind; rows of contacts that had no name row
        // are skipped just below.
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, null, null, null);
        if (cursor == null)
            return 0;
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
            ContactsNameEntry contactsNameEntry = contactsNameMap.get(contactId);
            if (contactsNameEntry == null)
                continue;

            String mime = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
            // conId is the contact id stored on each entry and later used for the version check.
            String conId = OPOTools.getCursorString(cursor, ContactsContract.RawContactsEntity.CONTACT_ID);

            // Each listed MIME type maps the row's type code to a fixed label; kinds not listed,
            // such as the name rows themselves, add nothing.
            switch (mime) {
                case Phone.CONTENT_ITEM_TYPE:

                    Integer type = OPOTools.getCursorInt(cursor, ContactsContract.CommonDataKinds.Phone.TYPE);
                    String phoneNumber = OPOTools.getCursorString(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER);

                    // Unlisted phone types fall back to "other_phone"; for example Phone.TYPE_MAIN
                    // is stored as other_phone.
                    switch (type) {
                        case Phone.TYPE_MOBILE:
                            addContactsEntry(contactsNameEntry, "mobile", phoneNumber, conId);
                            break;
                        case Phone.TYPE_HOME:
                            addContactsEntry(contactsNameEntry, "home_phone", phoneNumber, conId);
                            break;
                        case Phone.TYPE_WORK:
                            addContactsEntry(contactsNameEntry, "work_phone", phoneNumber, conId);
                            break;
                        case Phone.TYPE_FAX_HOME:
                            addContactsEntry(contactsNameEntry, "home_fax", phoneNumber, conId);
                            break;
                        case Phone.TYPE_FAX_WORK:
                            addContactsEntry(contactsNameEntry, "work_fax", phoneNumber, conId);
                            break;
                        case Phone.TYPE_OTHER:
                            addContactsEntry(contactsNameEntry, "other_phone", phoneNumber, conId);
                            break;
                        case Phone.TYPE_WORK_MOBILE:
                            addContactsEntry(contactsNameEntry, "work_mobile", phoneNumber, conId);
                            break;
                        default:
                            addContactsEntry(contactsNameEntry, "other_phone", phoneNumber, conId);
                    }
                    break;
                case Email.CONTENT_ITEM_TYPE:
                    Integer emailType = OPOTools.getCursorInt(cursor, Email.TYPE);
                    String emailAddress = OPOTools.getCursorString(cursor, Email.ADDRESS);
                    // Unlisted email types share the "other_email" label with TYPE_OTHER.
                    switch (emailType) {
                        case Email.TYPE_HOME:
                            addContactsEntry(contactsNameEntry, "home_email", emailAddress, conId);
                            break;
                        case Email.TYPE_WORK:
                            addContactsEntry(contactsNameEntry, "work_email", emailAddress, conId);
                            break;
                        case Email.TYPE_OTHER:
                            addContactsEntry(contactsNameEntry, "other_email", emailAddress, conId);
                            break;
                        default:
                            addContactsEntry(contactsNameEntry, "other_email", emailAddress, conId);
                    }
                    break;
                case StructuredPostal.CONTENT_ITEM_TYPE:
                    Integer postalType = OPOTools.getCursorInt(cursor, StructuredPostal.TYPE);
                    // The formatted address is kept as one string rather than its separate parts.
                    String address = OPOTools.getCursorString(cursor, StructuredPostal.FORMATTED_ADDRESS);
                    switch (postalType) {
                        case StructuredPostal.TYPE_HOME:
                            addContactsEntry(contactsNameEntry, "home_address", address, conId);
                            break;
                        case StructuredPostal.TYPE_WORK:
                            addContactsEntry(contactsNameEntry, "work_address", address, conId);
                            break;
                        case StructuredPostal.TYPE_OTHER:
                            addContactsEntry(contactsNameEntry, "other_address", address, conId);
                            break;
                        default:
                            addContactsEntry(contactsNameEntry, "other_address", address, conId);
                    }
                    break;
                case Note.CONTENT_ITEM_TYPE:
                    String note = OPOTools.getCursorString(cursor, Note.NOTE);
                    addContactsEntry(contactsNameEntry, "note", note, conId);
                    break;
                case Website.CONTENT_ITEM_TYPE:
                    Integer websiteType = OPOTools.getCursorInt(cursor, Website.TYPE);
                    String url = OPOTools.getCursorString(cursor, Website.URL);
                    // Both TYPE_OTHER and any unlisted type become the plain "website" label.
                    switch (websiteType) {
                        case Website.TYPE_HOME:
                            addContactsEntry(contactsNameEntry, "home_website", url, conId);
                            break;
                        case Website.TYPE_WORK:
                            addContactsEntry(contactsNameEntry, "work_website", url, conId);
                            break;
                        case Website.TYPE_OTHER:
                            addContactsEntry(contactsNameEntry, "website", url, conId);
                            break;
                        default:
                            addContactsEntry(contactsNameEntry, "website", url, conId);
                    }
                    break;
                case Organization.CONTENT_ITEM_TYPE:
                    String company = OPOTools.getCursorString(cursor, Organization.COMPANY);
                    String title = OPOTools.getCursorString(cursor, Organization.TITLE);
                    // One organisation row yields up to two entries; an empty company or title is
                    // dropped by addContactsEntry().
                    addContactsEntry(contactsNameEntry, "company", company, conId);
                    addContactsEntry(contactsNameEntry, "title", title, conId);
                    break;
                case Event.CONTENT_ITEM_TYPE:
                    Integer birthdayType = OPOTools.getCursorInt(cursor, Event.TYPE);
                    // Only birthdays are kept; other event types such as anniversaries add
                    // nothing.
                    if (birthdayType == Event.TYPE_BIRTHDAY) {
                        String birthday = OPOTools.getCursorString(cursor, Event.START_DATE);
                        addContactsEntry(contactsNameEntry, "birthday", birthday, conId);
                    }
                    break;
                case Nickname.CONTENT_ITEM_TYPE:
                    String nickname = OPOTools.getCursorString(cursor, Nickname.NAME);
                    addContactsEntry(contactsNameEntry, "nick_name", nickname, conId);
                    break;
            }
        }

        // Version check: each distinct contact id is looked up once in RawContacts, and a single
        // changed contact is enough to require a backup.
        Boolean isChange = false;
        Set<String> contactsSet = new HashSet<>();
        ContactsVersionDataHandler handler = new ContactsVersionDataHandler(context);
        for (ContactsEntry contactsEntry : contactsEntryList) {
            if (!contactsSet.contains(contactsEntry.getContactId())) {
                contactsSet.add(contactsEntry.getContactId());
                // The version of the first raw contact returned is used; a contact with no raw
                // contact row is skipped and counts as unchanged.
                Cursor versionCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, null,
                        "contact_id = "+contactsEntry.getContactId(), null, null);
                if (versionCursor==null || !versionCursor.moveToNext()) {
                    continue;
                }
                int version = OPOTools.getCursorInt(versionCursor, ContactsContract.RawContacts.VERSION);
                versionCursor.close();
                // checkIsChange compares against records kept per user and device, which
                // ContactsBackupService rewrites after a successful upload.
                if (handler.checkIsChange(contactsEntry.getContactId(), version, GlobalXUtil.get().getUserId(context),
                        GlobalXUtil.get().getDsMacId(context))) {
                    isChange = true;
                }
            }
        }
        cursor.close();

        // Returns 0 when nothing changed or nothing was collected, leaving SystemAlbumGlobalData's
        // list as it was.
        if (!isChange || contactsEntryList.size() == 0)
            return 0;

        // The list itself is shared, not a copy, so ContactsBackupService reads and later clears
        // this same object.
        SystemAlbumGlobalData.get().contactsEntryList = contactsEntryList;
        return 1;
    }

    private void addContactsEntry(ContactsNameEntry nameEntry, @ContactsEntry.ContactsValueType String type, String value, String contactId) {
        // Empty or null values and contacts without a name are dropped, so blank fields never
        // become entries.
        if (TextUtils.isEmpty(value) || nameEntry == null)
            return;
        ContactsEntry contactsEntry = new ContactsEntry(nameEntry, type, value, contactId);
        // An entry already present by ContactsEntry's equals() is only logged and not added a
        // second time.
        if (!contactsEntryList.contains(contactsEntry)) {
            contactsEntryList.add(contactsEntry);
        } else {
            Log.d(TAG, "contains");
            Log.d(TAG, contactsEntry.toString());
        }
    }

    /**
     * Receives the background scan's result: 1 when a backup is needed, otherwise 0.
     */
    public interface ScanListener {
        void finish(int i);
    }


}
