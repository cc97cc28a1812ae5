/*
 * Stand-in for the phone's Contacts provider (authority "com.android.contacts"), which Robolectric
 * lacks: raw contacts (each its own contact, with a version that goes up whenever one of its data
 * rows is added or changed) and data rows with mimetype and data1..data15.
 */
package standin;

import android.database.Cursor;

public class ContactsProvider extends TableProvider {

    @Override
    protected String[] schema() {
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        data.append(")");
        return new String[]{
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
                        + "version INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT)",
                data.toString()};
    }

    @Override
    protected String table(String path) {
        switch (path) {
            case "raw_contacts":
                return "raw_contacts";
            case "data":
                return "data";
            default:
                return null;
        }
    }

    @Override
    protected void changed(String table, long rowId) {
        if (table.equals("raw_contacts")) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ? AND contact_id IS NULL", new Object[]{rowId});
            return;
        }
        try (Cursor row = db.rawQuery("SELECT raw_contact_id FROM data WHERE _id = ?", new String[]{String.valueOf(rowId)})) {
            if (row.moveToFirst()) {
                long raw = row.getLong(0);
                db.execSQL("UPDATE data SET contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?) WHERE _id = ?",
                        new Object[]{raw, rowId});
                db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = ?", new Object[]{raw});
            }
        }
    }
}
