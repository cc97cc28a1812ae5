/*
 * Records, per contact, user and backup device, the last raw-contact version seen, so callers can
 * tell whether a contact changed. checkIsChange compares a given version with the stored one.
 * update reads the current version from the ContactsContract RawContacts provider and REPLACEs the
 * row. clear deletes every row for a user and device. All three do nothing when userId or
 * backupDeviceId is empty; in that case checkIsChange reports no change.
 */
package com.obsavio.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.obsavio.util.FileMgr;
import com.obsavio.util.OPOTools;

/**
 * 联系人版本数据库操作
 */
public class ContactsVersionDataHandler extends SQLiteOpenHelper {

	private static final int           VERSION = 1;
	private static final String        TAG = "ContactsVersion";
	private static final String        TABLE_NAME = "contacts_version";

	private SQLiteDatabase db;
	/**
	 * Needed by update to reach the contacts ContentResolver.
	 */
	private Context context;

	public ContactsVersionDataHandler(Context context) {
		super(context, FileMgr.getContactsVersionDBPath(context), null, VERSION);
		db = this.getWritableDatabase();
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE `contacts_version` ( `contact_id` VARCHAR(64) NOT NULL, `version` interger NOT NULL,`userId` VARCHAR(64) NOT NULL,`backupDeviceId` VARCHAR(64) NOT NULL,primary key (contact_id,userId,backupDeviceId));";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * True when no row exists or the stored version differs. Example: stored 3 and given 4 gives
	 * true, while stored 4 and given 4 gives false.
	 */
	public Boolean checkIsChange(String contactId,int version,String userId,String backupDeviceId){
		Boolean result = true;
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(backupDeviceId)){
			return false;
		}
		Cursor cursor = db.query(TABLE_NAME, null,
				"contact_id = ? AND userId = ? AND backupDeviceId = ?",
				new String[] { contactId , userId , backupDeviceId }, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				int nowVersion = OPOTools.getCursorInt(cursor, "version");
				if (nowVersion == version) {
					result = false;
				}
			}
			cursor.close();
		}
		return result;
	}

	public void update(String contactId,String userId,String backupDeviceId){
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(backupDeviceId)){
			return;
		}
		int version = 0;
		ContentResolver resolver = context.getContentResolver();
		// Only the first matching raw contact is read. With no match, version stays 0.
		Cursor cursor = resolver.query(
				ContactsContract.RawContacts.CONTENT_URI,
				null,
				ContactsContract.RawContacts.CONTACT_ID + " = ?",
				new String[]{contactId}, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				version = OPOTools.getCursorInt(cursor, ContactsContract.RawContacts.VERSION);
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("contact_id",contactId);
		values.put("userId",userId);
		values.put("backupDeviceId",backupDeviceId);
		values.put("version",version);
		// Replaces on the key (contact_id, userId, backupDeviceId), so each contact keeps one row
		// per user and device.
		db.replace(TABLE_NAME,null,values);
	}

	public void clear(String userId,String backupDeviceId){
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(backupDeviceId)){
			return;
		}
		db.delete(TABLE_NAME, "userId = ? AND backupDeviceId = ?", new String[] { userId , backupDeviceId });
	}
}
