/*
 * Represents one field of a contact, such as a phone, email, address, website, birthday, nickname,
 * company, title or note, as a name, a type key and a value. It matches or writes that field
 * against Android ContactsContract Data rows. getMimeType and getContactType translate the type
 * key into the row's MIMETYPE and its DATA2 kind. isEquals checks a cursor row against both plus
 * the value, and insert uses them to update or add a row under a raw contact. equals and hashCode
 * use name, type and value, so duplicates collapse in hash sets.
 */
package com.obsavio.backup.entry;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.obsavio.util.OPOTools;

public class ContactsEntry {

    /**
     * Marker for strings expected to be one of the type keys below; it has no members and nothing
     * checks it.
     */
    public @interface ContactsValueType {
    }

    /**
     * Type keys; each maps to a MIME type in getMimeType and to a kind in getContactType.
     */
    public static final String HOME_PHONE = "home_phone";
    public static final String MOBILE = "mobile";
    public static final String WORK_PHONE = "work_phone";
    public static final String OTHER_PHONE = "other_phone";
    public static final String HOME_FAX = "home_fax";
    public static final String WORK_FAX = "work_fax";
    public static final String HOME_EMAIL = "home_email";
    public static final String WORK_EMAIL = "work_email";
    public static final String OTHER_EMAIL = "other_email";
    public static final String ICLOUD = "icloud";
    public static final String HOME_ADDRESS = "home_address";
    public static final String WORK_ADDRESS = "work_address";
    public static final String OTHER_ADDRESS = "other_address";
    public static final String HOME_WEBSITE = "home_website";
    public static final String WORK_WEBSITE = "work_website";
    public static final String OTHER_WEBSITE = "website";

    public static final String BIRTHDAY = "birthday";
    public static final String NICK_NAME = "nick_name";

    public static final String COMPANY = "company";
    public static final String TITLE = "title";

    public static final String NOTE = "note";

    public static final String WORK_MOBILE = "work_mobile";

    @ContactsValueType
    private String type;// 电话类型
    private String value;// 电话号码

    private ContactsNameEntry name;

    /**
     * Empty when the three-argument constructor is used; not part of equality.
     */
    private String contactId;// 联系人ID;

    public ContactsEntry(ContactsNameEntry name, @ContactsValueType String type, String value) {
        this(name, type, value, "");
    }

    public ContactsEntry(ContactsNameEntry name, @ContactsValueType String type, String value, String contactId) {
        this.name = name;
        this.type = type;
        // A null value becomes "", so value is never null after construction.
        this.value = value == null ? "" : value;
        this.contactId = contactId;
    }

    /**
     * name must not be null: these getters, toString and hashCode all call into it.
     */
    public String getFamilyName() {
        return name.getFamilyName();
    }

    public String getGivenName() {
        return name.getGivenName();
    }

    public String getValue() {
        return value;
    }

    @ContactsValueType
    public String getType() {
        return type;
    }

    public String getContactId() {
        return contactId;
    }

    public ContactsNameEntry getName() {
        return name;
    }

    public Boolean isAddress() {
        return typeIsAddress(type);
    }

    /**
     * type must not be null, or the equals call throws.
     */
    public static Boolean typeIsAddress(String type) {
        return type.equals(HOME_ADDRESS) || type.equals(WORK_ADDRESS) || type.equals(OTHER_ADDRESS);
    }

    @Override
    public String toString() {
        return "fName:" + name.getFamilyName() + " gName:" + name.getGivenName() + " type:" + type + " value:" + value;
    }

    /**
     * An unknown key yields an empty MIME type; a null type throws from the string switch.
     */
    private String getMimeType() {
        String mimeType = "";
        switch (type) {
            case HOME_PHONE:
            case WORK_MOBILE:
            case MOBILE:
            case WORK_PHONE:
            case OTHER_PHONE:
            case HOME_FAX:
            case WORK_FAX:
                mimeType = "vnd.android.cursor.item/phone_v2";
                break;
            case WORK_EMAIL:
            case HOME_EMAIL:
            case OTHER_EMAIL:
            case ICLOUD:
                mimeType = "vnd.android.cursor.item/email_v2";
                break;
            case HOME_ADDRESS:
            case WORK_ADDRESS:
            case OTHER_ADDRESS:
                mimeType = "vnd.android.cursor.item/postal-address_v2";
                break;
            case HOME_WEBSITE:
            case WORK_WEBSITE:
            case OTHER_WEBSITE:
                mimeType = "vnd.android.cursor.item/website";
                break;
            case BIRTHDAY:
                mimeType = "vnd.android.cursor.item/contact_event";
                break;
            case NICK_NAME:
                mimeType = "vnd.android.cursor.item/nickname";
                break;
            case COMPANY:
            case TITLE:
                mimeType = "vnd.android.cursor.item/organization";
                break;
            case NOTE:
                mimeType = "vnd.android.cursor.item/note";
                break;
        }

        return mimeType;
    }

    /**
     * Keys not listed keep Phone.TYPE_HOME. Home phone, home email and home address are set to 1,
     * which equals that default and is also the home kind for email and postal rows. Nickname,
     * organization and note rows get 1 as well, and insert stores that in DATA2.
     */
    private int getContactType() {
        int contactType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        switch (type) {
            case WORK_MOBILE:
                contactType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
                break;
            case MOBILE:
                contactType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                break;
            case WORK_PHONE:
                contactType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                break;
            case OTHER_PHONE:
                contactType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                break;
            case HOME_FAX:
                contactType = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
                break;
            case WORK_FAX:
                contactType = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
                break;
            case WORK_EMAIL:
                contactType = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                break;
            case OTHER_EMAIL:
            case ICLOUD:
                contactType = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                break;
            case WORK_ADDRESS:
                contactType = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                break;
            case OTHER_ADDRESS:
                contactType = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
                break;
            case HOME_WEBSITE:
                contactType = ContactsContract.CommonDataKinds.Website.TYPE_HOME;
                break;
            case WORK_WEBSITE:
                contactType = ContactsContract.CommonDataKinds.Website.TYPE_WORK;
                break;
            case OTHER_WEBSITE:
                contactType = ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
                break;
            case BIRTHDAY:
                contactType = ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
                break;
            case COMPANY:
            case TITLE:
            case NICK_NAME:
            case NOTE:
                contactType = 1;
                break;
            case HOME_EMAIL:
                contactType = 1;
                break;
            case HOME_PHONE:
                contactType = 1;
                break;
            case HOME_ADDRESS:
                contactType = 1;
                break;

        }
        return contactType;
    }

    /**
     * Returns null for a null cursor and false when the row's MIME type differs. Otherwise it
     * compares the value column for the key, plus the kind for the keyed types.
     */
    public Boolean isEquals(Cursor cursor) {
        Boolean result = false;
        if (cursor == null) {
            return null;
        } else if (getMimeType().equals(OPOTools.getCursorString(cursor, ContactsContract.Data.MIMETYPE))) {
            switch (getType()) {
                case HOME_PHONE:
                case WORK_MOBILE:
                case MOBILE:
                case WORK_PHONE:
                case OTHER_PHONE:
                case HOME_FAX:
                case WORK_FAX:
                case WORK_EMAIL:
                case HOME_EMAIL:
                case OTHER_EMAIL:
                case ICLOUD:
                case HOME_ADDRESS:
                case WORK_ADDRESS:
                case OTHER_ADDRESS:
                case HOME_WEBSITE:
                case WORK_WEBSITE:
                case OTHER_WEBSITE:
                case BIRTHDAY:
                    // Phone.TYPE and Phone.NUMBER are the generic DATA2 and DATA1 columns, so this
                    // one check also serves email, postal, website and event rows, which keep
                    // their kind and value there.
                    result = OPOTools.getCursorInt(cursor, ContactsContract.CommonDataKinds.Phone.TYPE) == getContactType() && value.equals(OPOTools.getCursorString(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER));
                    break;
                case NICK_NAME:
                    // Nickname, company and note values sit in DATA1 and title in DATA4; the kind
                    // is not compared for these.
                    result = value.equals(OPOTools.getCursorString(cursor, ContactsContract.CommonDataKinds.Nickname.NAME));
                    break;
                case COMPANY:
                    result = value.equals(OPOTools.getCursorString(cursor, ContactsContract.CommonDataKinds.Organization.COMPANY));
                    break;
                case TITLE:
                    result = value.equals(OPOTools.getCursorString(cursor, ContactsContract.CommonDataKinds.Organization.TITLE));
                    break;
                case NOTE:
                    result = value.equals(OPOTools.getCursorString(cursor, ContactsContract.CommonDataKinds.Note.NOTE));
                    break;
            }
        }
        return result;
    }

    /**
     * Looks for an existing row of this MIME type under the raw contact with the same DATA2 kind.
     * A matching value ends the call with no write. For title, company, note and nickname, a
     * differing value is updated in place. For the other keys a differing row is skipped and the
     * search goes on, and if nothing ends the search a new row is inserted. Example: a contact
     * holding mobile "111" given an entry mobile "222" gets a second mobile row, while title
     * "Lead" over an existing title "Staff" replaces it.
     */
    public void insert(ContentResolver resolver, String rawContactId) {
        if (value != null) {
            String dataColumn = ContactsContract.Data.DATA1;
            // Organization.TITLE lives in DATA4 while COMPANY uses DATA1, so a title and a
            // company, both of kind 1, share one organization row.
            if (ContactsEntry.TITLE.equals(type))
                dataColumn = ContactsContract.Data.DATA4;

            ContentValues values = new ContentValues();
            Uri uri = ContactsContract.Data.CONTENT_URI;
            String selection = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            Cursor cursor = resolver.query(uri, null, selection, new String[]{rawContactId, getMimeType()}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only rows whose stored kind equals this entry's kind are candidates.
                    if (OPOTools.getCursorInt(cursor, ContactsContract.Data.DATA2) == getContactType()) {
                        if (!value.equals(OPOTools.getCursorString(cursor, dataColumn))) {
                            if (ContactsEntry.TITLE.equals(type) || ContactsEntry.COMPANY.equals(type) || ContactsEntry.NOTE.equals(type) || ContactsEntry.NICK_NAME.equals(type)) {
                                values.put(dataColumn, value);
                                selection = ContactsContract.Data._ID + " = ?";
                                resolver.update(ContactsContract.Data.CONTENT_URI, values, selection, new String[]{OPOTools.getCursorString(cursor, ContactsContract.Data._ID)});
                            } else {
                                // Multi-valued keys keep searching for a row with the same value.
                                continue;
                            }
                        }
                        // The cursor must be closed here because the early return skips the close
                        // below.
                        cursor.close();
                        return;
                    }
                }
                cursor.close();
            }
            // Reached only when no candidate row matched or was updated; values is still empty
            // here, since the update path returns above.
            values.put(ContactsContract.Data.MIMETYPE, getMimeType());
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.DATA2, getContactType());
            values.put(dataColumn, value);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals, as equal fields give the same string. Names are joined without a
        // separator, so "Li"+"Ming" and "Lim"+"ing" share a hash yet stay unequal.
        String str = name.toString() + value + type;
        return str.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof ContactsEntry) {
            ContactsEntry entry = (ContactsEntry) o;
            // contactId is ignored, so the same field with the same name read from two contacts
            // counts as equal.
            if (entry.getValue().equals(value) && entry.getType().equals(type) && entry.getName().equals(name))
                result = true;
        }
        return result;
    }

}
