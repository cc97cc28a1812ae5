/*
 * Keeps a user's privacy albums in one SQLite database: an album list table per user, plus a photo
 * table and a video table per album, named from a hash of the user id and the album password.
 * onCreate builds nothing; create() and create(password) make tables on demand, and upGrade brings
 * an older photo table to the current layout. Photo rows are keyed by path, and videos (type 3)
 * also get a video row under the same path. Read methods turn rows into PrivacyAlbum, AlbumDoc or
 * AlbumMonthDoc objects, and getFindPWRequestBody packs albums with an email into a bridge map.
 */
package com.obsavio.album.privacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.album.Address;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.util.FileMgr;
import com.obsavio.util.OPOTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrivacyAlbumDataHandler extends SQLiteOpenHelper {
    private static final String TAG = PrivacyAlbumDataHandler.class.getSimpleName();

    /**
     * Schema version handed to SQLiteOpenHelper; upGrade's switch only has a case for this value.
     */
    private static final int VERSION = 2;
    //版本号
    private int currentVersion = VERSION;
    /**
     * Kept for resetPassword, which needs it to locate the album's document directory on disk.
     */
    private Context context;

    /**
     * Set only by the two-argument constructor; every table name is derived from it, and the album
     * list name calls hashCode on it directly.
     */
    private String userId;

    /**
     * Opens the helper at the given path and version without setting userId.
     */
    public PrivacyAlbumDataHandler(Context mContext, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(mContext, name, factory, version);
        this.context = mContext;
    }

    /**
     * Uses the privacy database path from FileMgr and the current VERSION, then stores userId for
     * table naming.
     */
    public PrivacyAlbumDataHandler(Context mContext, String userId) {
        this(mContext, FileMgr.getPrivacyAlbumDBPath(mContext), null, VERSION);
        this.userId = userId;
    }


    /**
     * Creates no tables: every table name depends on userId and a password, so create() and
     * create(password) build them when needed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "create a database");
    }

    /*
    所有创建表的操作应该集中管理而不应该依赖 onUpgrade 方法。
    * */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only records the new version so a later upGrade call can run the matching migration; no
        // schema change happens here.
        Log.d(TAG, "upgrade a database");
        currentVersion = newVersion;
    }

    /*
    * 创建相册列表表
    * */
    public void create(){
        // Creates the album list table for this user; "if not exists" makes repeated calls a
        // no-op.
        String tableName = getAlbumListTableName();
        String createTableSql = "create table if not exists " + tableName +
                "(_id integer primary key autoincrement," +
                "type integer," +
                "email text," +
                "time integer," +
                "name text," +
                "doc_num integer," +
                "password text);";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(createTableSql);
    }

    /**
     * Brings one password's photo table up to the version-2 layout: adds the type column if it is
     * missing and creates the video table if absent.
     */
    public void upGrade(String password){
        // Opening the database first lets SQLiteOpenHelper run onUpgrade, which sets
        // currentVersion before the switch reads it.
        SQLiteDatabase db = this.getWritableDatabase();
        switch(currentVersion){
            case 2:
                // An older photo table may lack the type column, and adding an existing column
                // makes SQLite throw, hence the check.
                boolean result = checkColumnExist(getTableName(password), "type");
                if(!result){
                    String alterType = "alter table "+getTableName(password)+" add column type integer";
                    db.execSQL(alterType);
                }
                String videoTabName = "create table if not exists " + getVideoListTableName(password) +
                        " (_id integer primary key autoincrement," +
                        "path text," +
                        "video_path text," +
                        "play_time," +
                        "mime_type text," +
                        "duration integer," +
                        "video_size integer);";
                db.execSQL(videoTabName);
                break;
            default:
                break;
        }
    }

    /**
     * Reads column names with a zero-row query: the cursor still carries the table's columns, so
     * getColumnIndex returns -1 only when the column is absent. Any exception, such as a missing
     * table, yields false.
     */
    private boolean checkColumnExist(String tablename, String colname) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            SQLiteDatabase db = getWritableDatabase();
            String sql = "SELECT * FROM " + tablename + " LIMIT 0";
            cursor = db.rawQuery(sql,null) ;
            if (cursor != null && cursor.getColumnIndex(colname) != -1 ){
                result = true ;
            }
        }catch (Exception e){
            result = false;
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result ;
    }
    /**
     * Creates the photo table and the video table for one album password; both use "if not
     * exists", so calling it on an existing album changes nothing.
     */
    public void create(String password) {
        SQLiteDatabase db = this.getWritableDatabase();
        String tablename = getTableName(password);
        String createTableSql = "create table if not exists " + tablename +
                "(_id integer primary key autoincrement," +
                "width integer," +
                "height integer," +
                "time integer," +
                "path text," +
                "lat text," +
                "lng text," +
                "addr text," +
                "degree integer, "+
                "pic_time integer,"+
                "type integer);";
        db.execSQL(createTableSql);

        String videoTab = "create table if not exists " + getVideoListTableName(password) +
                "(_id integer primary key autoincrement," +
                "path text," +
                "video_path text," +
                "play_time text," +
                "mime_type text," +
                "duration integer," +
                "video_size integer);";
        db.execSQL(videoTab);
    }

    /**
     * Example: if userId.hashCode() is -42 the name is "album_list__42"; the minus sign is swapped
     * for an underscore so the name stays a plain SQL identifier.
     */
    private String getAlbumListTableName() {
        return "album_list_" + String.valueOf(userId.hashCode()).replace("-", "_");
    }

    /**
     * Hashes userId and password together, so the same password under another user gives another
     * table; e.g. a hash of -1234 gives "privacy__1234", and 987 gives "privacy_987".
     */
    public String getTableName(String password) {
        String pwd = String.valueOf((userId + password).hashCode()).replace("-", "_");
        return "privacy_" + pwd;
    }

    /**
     * Same hash as getTableName but with prefix "privacy_video" and no separator: a hash of 987
     * gives "privacy_video987", and -1234 gives "privacy_video_1234".
     */
    public String getVideoListTableName(String password){
        String p = String.valueOf((userId + password).hashCode()).replace("-", "_");
        return "privacy_video" + p;
    }

    /**
     * With canRepeat it acts as an upsert keyed on path: it updates an existing photo row and only
     * inserts when no row matched; without it, it always inserts, so the same path can appear more
     * than once. Type 3 documents also get a row in the video table.
     */
    public void insert(String password, AlbumDoc doc, boolean canRepeat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = convertDocToCV(doc);
        String where = "path=?";
        // The path is the key that links a photo row to its video row.
        String[] whereValue = {doc.detailPic.url};
        if (canRepeat) {
            int updateRows = db.update(getTableName(password), cv, where, whereValue);
            if (updateRows == 0) {
                String sql = "insert into " + getTableName(password) + "(width," +
                                "height," +
                                "time," +
                                "path," +
                                "lat," +
                                "lng," +
                                "addr," +
                                "degree," +
                                "pic_time," +
                                "type) values" +
                                "(?,?,?,?,?,?,?,?,?,?)";
                // lat and lng go in as text, and getDayDocByCursor parses them back with
                // Double.parseDouble.
                db.execSQL(sql, new Object[]{doc.width, doc.height, doc.time, String.valueOf(doc.detailPic.url),
                        String.valueOf(doc.address.lat), String.valueOf(doc.address.lng), String.valueOf(doc.address.name),
                        doc.degree, doc.picTime, doc.type});
                // Type 3 marks a video: its video_path, play time, mime type, duration and size go
                // into the video table under the same path.
                if (doc.type == 3) {
                    String videoInsert = "insert into " + getVideoListTableName(password) + "(" +
                                    "path," +
                                    "video_path," +
                                    "play_time," +
                                    "mime_type," +
                                    "duration," +
                                    "video_size) values" +
                                    "(?,?,?,?,?,?)";
                    db.execSQL(videoInsert, new Object[]{String.valueOf(doc.detailPic.url), String.valueOf(doc.topPic.topUrl),
                            String.valueOf(doc.playTime), String.valueOf(doc.mimeType), doc.duration, doc.videoSize});
                }
            } else {
                // The photo row already existed, so the video row is updated in place, matched by
                // video_path rather than by path.
                if (doc.type == 3) {
                    String videoWhere = "video_path=?";
                    String[] videoWhereValue = {doc.topPic.topUrl};
                    db.update(getVideoListTableName(password), convertVideoDocToCV(doc), videoWhere, videoWhereValue);
                    db.update(getVideoListTableName(password), convertVideoDocToCV(doc), videoWhere, videoWhereValue);
                }
            }
        } else {
            String sql = "insert into " + getTableName(password) + "(width,height,time,path,lat,lng,addr,degree,pic_time,type) values(?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{doc.width, doc.height, doc.time, String.valueOf(doc.detailPic.url),
                    String.valueOf(doc.address.lat), String.valueOf(doc.address.lng), String.valueOf(doc.address.name),
                    doc.degree, doc.picTime, doc.type});
            if (doc.type == 3) {
                String videoInsert = "insert into " + getVideoListTableName(password) + "(" +
                                "path," +
                                "video_path," +
                                "play_time," +
                                "mime_type," +
                                "duration," +
                                "video_size) values" +
                                "(?,?,?,?,?,?)";
                db.execSQL(videoInsert, new Object[]{String.valueOf(doc.detailPic.url), String.valueOf(doc.topPic.topUrl),
                        String.valueOf(doc.playTime), String.valueOf(doc.mimeType), doc.duration, doc.videoSize});
            }
        }
    }

    /**
     * Plain insert without the update-first check.
     */
    public void insert(String password, AlbumDoc doc) {
        insert(password, doc, false);
    }

    /**
     * Upsert keyed on password: updates the album list row holding this password and inserts only
     * when none matched, so saving the same album again rewrites its row instead of adding one.
     */
    public void insert(PrivacyAlbum mPrivacyAlbum) {
        SQLiteDatabase db = this.getWritableDatabase();
        String tableName = getAlbumListTableName();
        ContentValues contentValues = convertAlbumToCV(mPrivacyAlbum);
        int row = 0;
        String where = "password=?";
        String[] whereValue = {mPrivacyAlbum.password};
        row = db.update(tableName, contentValues, where, whereValue);
        if (row == 0) {
            String s = "insert into " + tableName + "(" +
                            "type," +
                            "email," +
                            "time," +
                            "name," +
                            "doc_num," +
                            "password) values(" +
                            "?,?,?,?,?,?)";
            db.execSQL(s, new Object[]{mPrivacyAlbum.type, String.valueOf(mPrivacyAlbum.email), mPrivacyAlbum.time,
                    String.valueOf(mPrivacyAlbum.name), mPrivacyAlbum.docNum, String.valueOf(mPrivacyAlbum.password)});
        }
    }

    /**
     * @param pwd 私密相册口令
     * @return 返回查询得到的私密相册
     */
    public PrivacyAlbum searchAlbum(String pwd) {
        String tableName = getAlbumListTableName();
        Cursor c = null;
        PrivacyAlbum mPrivacyAlbum = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "select * from " + tableName + " where password=?";
            c = db.rawQuery(sql, new String[]{pwd});
            // Only the first matching row is used; the result stays null when none match or the
            // query throws, for example before the list table exists.
            if (c.getCount() > 0) {
                c.moveToFirst();
                mPrivacyAlbum = getAlbumByCursor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mPrivacyAlbum;
    }

    /**
     * Returns an empty list when the table is empty or the query fails. The type column is not
     * read, so each album keeps type 3 from the constructor.
     */
    public List<PrivacyAlbum> getAllAlbum() {
        String tableName = getAlbumListTableName();
        List<PrivacyAlbum> lstAlbum = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "select * from " + tableName;
            c = db.rawQuery(sql, null);
            if (c.getCount() > 0) {
                // Places the cursor before the first row so the loop's first moveToNext lands on
                // row 0.
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    PrivacyAlbum mPrivacyAlbum = new PrivacyAlbum();
                    mPrivacyAlbum.email = c.getString(c.getColumnIndex("email"));
                    mPrivacyAlbum.time = c.getInt(c.getColumnIndex("time"));
                    mPrivacyAlbum.name = c.getString(c.getColumnIndex("name"));
                    mPrivacyAlbum.docNum = c.getInt(c.getColumnIndex("doc_num"));
                    mPrivacyAlbum.password = c.getString(c.getColumnIndex("password"));
                    lstAlbum.add(mPrivacyAlbum);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return lstAlbum;
    }

    /**
     * Counts the rows in this user's album list; 0 when the query throws.
     */
    public int getAlbumCount(){
        int count = 0;
        String tableName = getAlbumListTableName();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "select * from " + tableName;
            c = db.rawQuery(sql, null);
            count = c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Expects the cursor already positioned on a row; unlike getAllAlbum it also reads the type
     * column.
     */
    private PrivacyAlbum getAlbumByCursor(Cursor c) {
        PrivacyAlbum mPrivacyAlbum = new PrivacyAlbum();
        mPrivacyAlbum.type = c.getInt(c.getColumnIndex("type"));
        mPrivacyAlbum.email = c.getString(c.getColumnIndex("email"));
        mPrivacyAlbum.time = c.getInt(c.getColumnIndex("time"));
        mPrivacyAlbum.name = c.getString(c.getColumnIndex("name"));
        mPrivacyAlbum.docNum = c.getInt(c.getColumnIndex("doc_num"));
        mPrivacyAlbum.password = c.getString(c.getColumnIndex("password"));
        return mPrivacyAlbum;
    }

    /**
     * Used both by the album insert and by resetPassword, so it writes every album list column,
     * password included.
     */
    private ContentValues convertAlbumToCV(PrivacyAlbum mPrivacyAlbum){
        ContentValues cv = new ContentValues();
        cv.put("type", mPrivacyAlbum.type);
        cv.put("email", mPrivacyAlbum.email);
        cv.put("time", mPrivacyAlbum.time);
        cv.put("name", mPrivacyAlbum.name);
        cv.put("doc_num", mPrivacyAlbum.docNum);
        cv.put("password", mPrivacyAlbum.password);
        return cv;
    }

    /**
     * Column set matches the photo table; used only for the update step of insert.
     */
    private ContentValues convertDocToCV(AlbumDoc doc) {

        ContentValues cv = new ContentValues();
        cv.put("width", doc.width);
        cv.put("height", doc.height);
        cv.put("time", doc.time);
        cv.put("path", doc.detailPic.url);
        cv.put("lat", doc.address.lat);
        cv.put("lng", doc.address.lng);
        cv.put("addr", doc.address.name);
        cv.put("degree", doc.degree);
        cv.put("pic_time", doc.picTime);
        cv.put("type", doc.type);
        return cv;
    }

    /**
     * Used to update a video row; path links it back to its photo row.
     */
    private ContentValues convertVideoDocToCV(AlbumDoc doc){
        ContentValues cv = new ContentValues();
        cv.put("video_path", doc.topPic.topUrl);
        cv.put("path", doc.detailPic.url);
        cv.put("play_time", doc.playTime);
        cv.put("mime_type", doc.mimeType);
        cv.put("duration", doc.duration);
        cv.put("video_size", doc.videoSize);
        return cv;
    }

    /**
     * Deletes every photo row with this path, including duplicates left by inserts made without
     * canRepeat.
     */
    public void delete(String password, String path) {
        String sql = "delete from " + getTableName(password) + " where path = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{String.valueOf(path)});
    }

    /**
     * Checks sqlite_master for the photo table derived from this password; an empty or null
     * password returns false without a query, as does any query error.
     */
    public boolean exists(String password) {
        Cursor cursor = null;
        boolean isExists = false;
        if (!TextUtils.isEmpty(password)) {
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='" + getTableName(password) + "' ";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        isExists = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isExists;
    }

    /**
     * 删除表
     */
    public void drop(String password) {
        // DROP TABLE without IF EXISTS, so SQLite throws when the table is missing.
        String sql = String.format("DROP TABLE %s", getTableName(password));
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * 修改密码
     */
    public boolean resetPassword(String oldPwd, String newPwd, PrivacyAlbum mPrivacyAlbum) {
        boolean reset;
        // Returns false when a photo table for newPwd already exists, since the rename would clash
        // with it. Otherwise the photo table, video table, album list row and document directory
        // all move to names derived from newPwd.
        if (exists(newPwd)) {
            reset = false;
        } else {
            // ALTER TABLE RENAME keeps the rows; only the hashed name changes, from the hash of
            // userId plus oldPwd to the hash of userId plus newPwd.
            String sql = String.format("ALTER TABLE %s RENAME TO %s",
                    getTableName(oldPwd), getTableName(newPwd));
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
            db.execSQL(String.format("ALTER TABLE %s RENAME TO %s",
                    getVideoListTableName(oldPwd), getVideoListTableName(newPwd)));
            // Set before convertAlbumToCV so the written row carries newPwd, while the where
            // clause still finds it by oldPwd; this also changes the caller's album object.
            mPrivacyAlbum.password = newPwd;
            String where = "password=?";
            String[] whereValue = {oldPwd};
            ContentValues cv = convertAlbumToCV(mPrivacyAlbum);
            db.update(getAlbumListTableName(), cv, where, whereValue);

            // The album's files sit in a directory derived from the password too, so it is renamed
            // to keep matching the new tables.
            File oldDocDir = new File(FileMgr.getPrivacyAlbumDocDir(context,userId,oldPwd));
            File newDocDir = new File(FileMgr.getPrivacyAlbumDocDir(context,userId,newPwd));
            oldDocDir.renameTo(newDocDir);
            reset = true;
        }
        return reset;
    }

    /**
     * 查询
     */
    public Cursor getCursor(String pwd) {
        // Returns the album's photo rows newest first by time; the caller owns the cursor and must
        // close it, and each row can be read with getDayDocByCursor or getMonthDocByCursor.
        Cursor c = this.getReadableDatabase().query(getTableName(pwd), null, null, null, null, null, "time desc");
        return c;
    }

    /**
     * Returns the video row for a photo path as a five-item list in the order video_path,
     * play_time, mime_type, duration, video_size, or an empty list when no row has that path;
     * callers read the items by these positions.
     */
    public List getVideoCursor(String pwd, String path){
        Cursor c = this.getReadableDatabase().query(getVideoListTableName(pwd), null, "path = ?", new String[]{path}, null, null, null);
        List<Object> strings = new ArrayList<>();
        if(c != null && c.moveToFirst()){
            strings.add(c.getString(c.getColumnIndex("video_path")));
            strings.add(c.getString(c.getColumnIndex("play_time")));
            strings.add(c.getString(c.getColumnIndex("mime_type")));
            strings.add(c.getLong(c.getColumnIndex("duration")));
            strings.add(c.getLong(c.getColumnIndex("video_size")));
        }
        if(c != null){
            c.close();
        }
        return strings;
    }

    /**
     * Builds an AlbumDoc from the cursor's current row; pwd selects the video table for type 3
     * rows.
     */
    public AlbumDoc getDayDocByCursor(Cursor c, String pwd) {
        AlbumDoc doc = new AlbumDoc();
        doc.time = c.getInt(c.getColumnIndex("time"));
        doc.picTime = c.getInt(c.getColumnIndex("pic_time"));

        doc.width = c.getInt(c.getColumnIndex("width"));
        doc.height = c.getInt(c.getColumnIndex("height"));

        doc.detailPic.url = c.getString(c.getColumnIndex("path"));
        doc.type = c.getInt(c.getColumnIndex("type"));
        // The document id is the decimal hash of the path, e.g. a path hash of 51234 gives docId
        // "51234", so the same path always yields the same id.
        doc.docId = String.valueOf(doc.detailPic.url.hashCode());
        doc.detailPic.fileId = doc.docId;
        doc.topPic.url = doc.detailPic.url;
        doc.topPic.fileId = doc.detailPic.fileId;
        if(doc.type == 3){
            List<Object> videoDesc = getVideoCursor(pwd, doc.detailPic.url);
            // The list has either zero or five items, so a size above one means all five are
            // present; with no video row the top fields keep AlbumDoc's defaults.
            if(videoDesc.size() > 1) {
                doc.topPic.topUrl = String.valueOf(videoDesc.get(0));
                doc.topPic.topFileId = String.valueOf(doc.topPic.topUrl.hashCode());
                doc.playTime = String.valueOf(videoDesc.get(1));
                doc.mimeType = String.valueOf(videoDesc.get(2));
                doc.duration = Long.parseLong(videoDesc.get(3).toString());
                doc.videoSize = Long.parseLong(videoDesc.get(4).toString());
            }
        }else{
            // Non-video items use the photo itself as the top image.
            doc.topPic.topUrl = doc.detailPic.url;
            doc.topPic.topFileId = doc.detailPic.fileId;
        }

        doc.address = new Address();
        doc.address.name = c.getString(c.getColumnIndex("addr"));
        // lat and lng were stored as text, so they are parsed back to numbers here.
        doc.address.lat = Double.parseDouble(c.getString(c.getColumnIndex("lat")));
        doc.address.lng = Double.parseDouble(c.getString(c.getColumnIndex("lng")));

        doc.degree = c.getInt(c.getColumnIndex("degree"));
        // Runs after the video branch, so a type 0 row has already been handled as a non-video
        // item above.
        if(doc.type == 0){
            // 兼容旧的更新，设置为图片
            doc.type = 1;
        }
        return doc;
    }

    /**
     * Builds a single-item AlbumMonthDoc (count 1) from the current row; for videos only the top
     * URL and its id come from the video table, and the id is the decimal hash of the path.
     */
    public AlbumMonthDoc getMonthDocByCursor(Cursor c, String pwd) {
        AlbumMonthDoc doc = new AlbumMonthDoc();
        doc.time = c.getInt(c.getColumnIndex("time"));
        doc.count = 1;
        doc.degree = c.getInt(c.getColumnIndex("degree"));
        doc.picture.url = c.getString(c.getColumnIndex("path"));
        doc.picture.fileId = String.valueOf(doc.picture.url.hashCode());
        doc.type = c.getInt(c.getColumnIndex("type"));
        if(doc.type == 3){
            List<Object> videoDesc = getVideoCursor(pwd, doc.picture.url);
            if(videoDesc.size() > 1) {
                doc.topPic.topUrl = String.valueOf(videoDesc.get(0));
                doc.topPic.topFileId = String.valueOf(doc.topPic.topUrl.hashCode());
            }
        }else{
            doc.topPic.topUrl = doc.picture.url;
            doc.topPic.topFileId = doc.picture.fileId;
        }
        doc.id = doc.picture.fileId;
        return doc;
    }

    /**
     * @return 相册内图片总数
     */
    public int getTotalDocCount() {
        // Sums doc_num over every album list row for this user; 0 if the query throws.
        int count = 0;
        String tableName = getAlbumListTableName();
        Cursor c = null;
        try {
            c = this.getReadableDatabase().query(tableName, null, null, null, null, null, null);
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                int byAlbumCount = c.getInt(c.getColumnIndex("doc_num"));
                count += byAlbumCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Builds the bridge map for password recovery: albums with a non-empty email are grouped by
     * email as {username: " ", emailList: [{email, albumList: [{name, password}]}]}, each password
     * passed through OPOTools.digestXOR. With no such album the map is empty.
     */
    public WritableMap getFindPWRequestBody() {
        String tableName = getAlbumListTableName();
        Cursor cursor = this.getReadableDatabase().query(tableName, null, null, null, null, null, null);
        cursor.moveToPosition(-1);

        // Used as a set of distinct emails; HashMap iteration decides the emailList order, which
        // need not match cursor order.
        Map<String, String> emailMap = new HashMap<>();
        ArrayList<PrivacyPassWord> privacyPassWords = new ArrayList<>();

        while (cursor.moveToNext()) {
            String email = cursor.getString(cursor.getColumnIndex("email"));
            String albumName = cursor.getString(cursor.getColumnIndex("name"));
            String pw = cursor.getString(cursor.getColumnIndex("password"));
            // Albums without a bound email are left out of the request.
            if (!email.isEmpty()) {
                if (!emailMap.containsKey(email)) {
                    emailMap.put(email, email);
                }
                PrivacyPassWord privacyPassWord = new PrivacyPassWord();
                privacyPassWord.email = email;
                privacyPassWord.name = albumName;
                privacyPassWord.password = pw;
                privacyPassWords.add(privacyPassWord);
            }
        }

        WritableMap root;
        if (privacyPassWords.size() == 0) {
            // 用户从未绑定过私密相册口令
            root = new WritableNativeMap();
        } else {
            cursor.close();
            Iterator iter = emailMap.entrySet().iterator();
            root = new WritableNativeMap();
            WritableArray emailList = new WritableNativeArray();

            String user_name = " ";
            root.putString("username", user_name);

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String email = (String) entry.getKey();
                WritableMap emailItem = new WritableNativeMap();
                emailItem.putString("email", email);
                WritableArray albumList = new WritableNativeArray();
                // Scans every collected album for each email, so an email's albumList keeps cursor
                // order.
                for (int i = 0; i < privacyPassWords.size(); i++) {
                    PrivacyPassWord privacyPassWord = privacyPassWords.get(i);
                    if (email.equals(privacyPassWord.email)) {
                        WritableMap album = new WritableNativeMap();
                        album.putString("name", privacyPassWord.name);
                        album.putString("password", OPOTools.digestXOR(privacyPassWord.password, 20160623));
                        albumList.pushMap(album);
                    }
                }
                emailItem.putArray("albumList", albumList);
                emailList.pushMap(emailItem);
            }
            root.putArray("emailList", emailList);
        }
        return root;
    }
}
