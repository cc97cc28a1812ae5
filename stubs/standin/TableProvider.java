/*
 * Stand-in for the phone's content providers that Robolectric lacks (see MediaStoreProvider and
 * ContactsProvider): each URI path maps to a table of an in-memory SQLite database; a trailing
 * number in the URI picks one row by _id.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public abstract class TableProvider extends ContentProvider {
    protected SQLiteDatabase db;

    /** The CREATE TABLE statements. */
    protected abstract String[] schema();

    /** The table a URI path (without a trailing row id) stands for. */
    protected abstract String table(String path);

    /** Called after a row was inserted or updated in a table. */
    protected void changed(String table, long rowId) {
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : schema()) {
            db.execSQL(statement);
        }
        return true;
    }

    private static Long rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? Long.valueOf(last) : null;
    }

    private String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int end = rowId(uri) != null ? segments.size() - 1 : segments.size();
        String table = table(TextUtils.join("/", segments.subList(0, end)));
        if (table == null) {
            throw new IllegalArgumentException("unknown URI " + uri);
        }
        return table;
    }

    private static String where(Uri uri, String selection) {
        Long id = rowId(uri);
        if (id == null) {
            return selection;
        }
        String byId = "_id = " + id;
        return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(tableOf(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        long id = db.insert(table, "_id", values == null ? new ContentValues() : values);
        if (id < 0) {
            return null;
        }
        changed(table, id);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(tableOf(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        String where = where(uri, selection);
        try (Cursor rows = db.query(table, new String[]{"_id"}, where, selectionArgs, null, null, null)) {
            int count = db.update(table, values, where, selectionArgs);
            while (rows.moveToNext()) {
                changed(table, rows.getLong(0));
            }
            return count;
        }
    }
}
