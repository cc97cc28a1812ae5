/*
 * Keeps, in a SQLite table named backup_doc, the set of file ids a user has backed up from a given
 * device. The constructor opens a writable database at FileMgr's backup-doc path and keeps it in
 * db for every method. Inserts use REPLACE against the composite key (backupDeviceId, userId,
 * fileId), so writing the same triple again overwrites the row instead of failing. Deletes remove
 * rows for a user and device, optionally narrowed to one file. getTotalFileList opens its own
 * instance, reads the file ids, and closes it.
 */
package com.obsavio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.util.EnumType;
import com.obsavio.util.FileMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 备份文档数据库操作
 */
public class BackupDocDataHandler extends SQLiteOpenHelper {

	/**
	 * onUpgrade has an empty body, so raising this number leaves any existing table unchanged.
	 */
	private static final int           VERSION = 1;                       //版本

	/**
	 * Opened once in the constructor and used by every method; close() on the helper ends its use.
	 */
	private SQLiteDatabase db;

	public BackupDocDataHandler(Context context) {
		super(context, FileMgr.getBackupDocDBPath(context), null, VERSION);
		// The first open of a new file calls onCreate, so the table exists before any other method
		// runs.
		db = this.getWritableDatabase();
	}

	//是否本地已备份设备文件 Boolean  BackupType  VARCHAR(64)  userId  VARCHAR(64)

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key over device, user and file is what makes the REPLACE statements below
		// overwrite rows.
		String sql = "CREATE TABLE `backup_doc` ( `backup` Boolean NOT NULL, `backupDeviceId` VARCHAR(64) NOT NULL, `backupType` VARCHAR(64) NOT NULL, `deleteFlag` Boolean NOT NULL, `fileDiskSize` interger NOT NULL, `fileId` TEXT NOT NULL, `fileType` smallint NOT NULL, `userId` VARCHAR(64) NOT NULL ,primary key (backupDeviceId,userId,fileId));";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Writes one row inside its own transaction.
	 */
	public void insert(String backupDeviceId,@EnumType.BackupType String backupType, String userId, String fileId){

		// backup is fixed at 1 and deleteFlag at 0 in the SQL. Placeholders 3 and 5 are bound
		// below to 0 for fileDiskSize and 1 for fileType, so only the ids vary.
		String sql = "replace into backup_doc(backup,backupDeviceId,backupType,deleteFlag,fileDiskSize,fileId,fileType,userId) values(1,?,?,0,?,?,?,?)";
		db.beginTransaction();

		SQLiteStatement sqLiteStatement = db.compileStatement(sql);
		sqLiteStatement.bindString(1,backupDeviceId);
		sqLiteStatement.bindString(2,backupType);
		sqLiteStatement.bindLong(3,0);
		sqLiteStatement.bindString(4,fileId);
		sqLiteStatement.bindLong(5,1);
		sqLiteStatement.bindString(6,userId);
		sqLiteStatement.executeInsert();

		// Marking the transaction successful before endTransaction is what makes it commit rather
		// than roll back.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * All ids are written in one transaction, so a long list commits once; an empty list commits
	 * nothing.
	 */
	public void insert(String backupDeviceId, @EnumType.BackupType String backupType,String userId, List<String> fileIds){
		String sql = "replace into backup_doc(backup,backupDeviceId,backupType,deleteFlag,fileDiskSize,fileId,fileType,userId) values(1,?,?,0,?,?,?,?)";
		db.beginTransaction();

		for(String fileId : fileIds) {
			SQLiteStatement sqLiteStatement = db.compileStatement(sql);
			sqLiteStatement.bindString(1, backupDeviceId);
			sqLiteStatement.bindString(2, backupType);
			sqLiteStatement.bindLong(3, 0);
			sqLiteStatement.bindString(4, fileId);
			sqLiteStatement.bindLong(5, 1);
			sqLiteStatement.bindString(6, userId);
			sqLiteStatement.executeInsert();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Removes every file row for that user and device, whatever its fileId.
	 */
	public void deleteByUserIdAndDeviceId(String userId,String deviceId){
		String sql = "delete from backup_doc where userId=? and backupDeviceId=?";
		SQLiteStatement deleteSql = db.compileStatement(sql);
		deleteSql.bindString(1,userId);
		deleteSql.bindString(2,deviceId);
		deleteSql.executeUpdateDelete();
	}

	public void deleteByUserIdAndDeviceIdAndFileId(String userId,String deviceId,String fileId){
		String sql = "delete from backup_doc where userId=? and backupDeviceId=? and fileId=?";
		SQLiteStatement deleteSql = db.compileStatement(sql);
		deleteSql.bindString(1,userId);
		deleteSql.bindString(2,deviceId);
		deleteSql.bindString(3,fileId);
		deleteSql.executeUpdateDelete();
	}

	/**
	 * Returns an open cursor; the caller reads and releases it.
	 */
	private Cursor selectByUserIdAndDeviceId(String userId,String deviceId){
		String sql = "select * from backup_doc where userId=? and backupDeviceId=?";
		return db.rawQuery(sql,new String[]{userId,deviceId});
	}

	/**
	 * The caller owns the returned cursor.
	 */
	public Cursor selectAll(){
		String sql = "select * from backup_doc";
		return db.rawQuery(sql,new String[]{});
	}


	/**
	 * A null doc yields a fresh AlbumMonthDoc with its default values. Otherwise count is 1, and
	 * both id and picture.fileId are the decimal text of the URL's String.hashCode, which can be
	 * negative. Different URLs can share the same value.
	 */
	public AlbumMonthDoc getMonthDocForAlbumDoc(AlbumDoc doc){
		AlbumMonthDoc albumMonthDoc = new AlbumMonthDoc();
		if(doc!=null){
			albumMonthDoc.time = doc.time;
			albumMonthDoc.count = 1;
			albumMonthDoc.degree = doc.degree;
			albumMonthDoc.picture.url = doc.detailPic.url;
			albumMonthDoc.picture.fileId = String.valueOf(doc.detailPic.url.hashCode());
			albumMonthDoc.id = albumMonthDoc.picture.fileId;
		}
		return albumMonthDoc;
	}

	/**
	 * Uses its own helper, and so its own database connection, and closes it before returning.
	 */
	public static List<String> getTotalFileList(Context context,String userId,String deviceId) {
		BackupDocDataHandler handler = new BackupDocDataHandler(context);
		Cursor cursor = handler.selectByUserIdAndDeviceId(userId,deviceId);
		List<String> totalFileList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			// Reads the column by name, so it does not depend on the column order of select *.
			totalFileList.add(cursor.getString(cursor.getColumnIndex("fileId")));
		}
		handler.close();
		return totalFileList;
	}

}
