/*
 * Keeps one process-wide album state: photo and video documents with a resolved city, the
 * selection and grouping data read by the grouping task, and the set of backed-up paths. The
 * constructor loads cached city boundaries and backup paths from an SQLite database, and loads
 * cached addresses from a JSON file. scanLocalPicture walks MediaStore images and then videos on a
 * pool thread, and puts each geotagged item into mapLocalPic. A city is matched first from
 * mapCityLatLng; on a miss the city comes from a blocking HTTP lookup and then, for coordinates
 * inside the box, from an asynchronous district-boundary search. init must run before get returns
 * an instance.
 */
package com.obsavio.album;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.obsavio.backup.entry.ContactsEntry;
import com.obsavio.location.BaiduLocationRB;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.util.FileMgr;
import com.obsavio.util.LogUtils;
import com.obsavio.util.OPOTools;
import com.obsavio.util.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemAlbumGlobalData {
    /**
     * Radius used by getCityFromLatLng for coordinates outside the isInChina box, compared with
     * DistanceUtil.getDistance against a single stored point.
     */
    private final static double DISTANCE_REF = 4000;
    public static final int DT_ALL_FUNC = 0; //主功能
    public static final int ONE_FUNC = 1; //功能一
    /**
     * Set once by init; later init calls keep the first instance and its context.
     */
    private static SystemAlbumGlobalData _instance;
    public boolean isSelectOnePic = false;
    public boolean isSelecting = false;
    public int displayType = DT_ALL_FUNC;
    /**
     * Each value is read by SystemAlbumGroupingTask as four elements: day headers, day-to-docs
     * map, month headers, month-to-docs map.
     */
    public Map<String, Object[]> mapTagDocs;
    /**
     * Geotagged documents that have a resolved city. Images are keyed by path hash and videos by
     * MediaStore _ID, and each scan swaps in a new map.
     */
    public Map<String, AlbumDoc> mapLocalPic;
    public Map<String, AlbumDoc> mapLocalPicSelect;//已选择的
    public List<GroupImage> lstGroup;
    public List<GroupImage> lstAddress;
    /**
     * Filled by readAddressAlbumDisk(null) and keyed by the string concatenation of lat, a comma
     * and lng, e.g. "39.9,116.4".
     */
    public Map<String, Address> mapLatLngAddr;
    public List<AlbumDoc> backupList;
    public List<ContactsEntry> contactsEntryList;
    /**
     * In-memory copy of the backup table; presence of a key is the only thing checked.
     */
    public Map<String, Boolean> mapBackUpList;
    public List<AlbumDoc> folderBackUpList;
    private ContentResolver cr;
    private CacheDBHelper cacheDBHelper;
    /**
     * City name to points. A city outside the isInChina box holds one point. A city inside it
     * holds the seed coordinate, followed by the boundary once the district search answers; a city
     * loaded from the database holds the stored list.
     */
    private Map<String, List<LatLng>> mapCityLatLng;
    private Context context;
    private String addressCachePath;
    private DistrictSearch districtSearch;
    private long startTime;
    private long endTime;
    /**
     * Shared image cursor; non-null while a scan is running, which makes a second scanLocalPicture
     * return at once.
     */
    private Cursor cursor;
    private static final String TAG = SystemAlbumGlobalData.class.getSimpleName();

    private SystemAlbumGlobalData(Context context) {
        addressCachePath= FileMgr.getSystemAlbumAddressConfig(context);
        this.context = context;
        districtSearch = DistrictSearch.newInstance();
        cr = context.getContentResolver();
        cacheDBHelper = new CacheDBHelper();
        // Boundary answers arrive on the search's own thread while the scan reads these two.
        mapCityLatLng = new ConcurrentHashMap<>();
        mapTagDocs = new HashMap<>();
        mapLocalPic = new ConcurrentHashMap<>();
        mapLocalPicSelect = new HashMap<>();
        lstGroup = new ArrayList<>();
        lstAddress = new ArrayList<>();
        mapLatLngAddr = new HashMap<>();
        // Each table is created before it is queried, so the loading steps never read a missing
        // table.
        cacheDBHelper.createTable();
        cacheDBHelper.query();

        backupList = new ArrayList<>();
        contactsEntryList = new ArrayList<>();
        mapBackUpList = new HashMap<>();
        folderBackUpList = new ArrayList<>();

        cacheDBHelper.createBackupTable();
        cacheDBHelper.queryBackupData();

        // Passing null stores the cached addresses in mapLatLngAddr rather than in a caller's
        // list.
        readAddressAlbumDisk(null);
    }

    public static void init(Context context) {
        // Not synchronized; concurrent first calls could each build an instance.
        if (_instance == null) {
            _instance = new SystemAlbumGlobalData(context);
        }
    }

    public static SystemAlbumGlobalData get() {
        // Returns null until init has been called.
        return _instance;
    }

    /**
     * Walks all cached cities and returns the first key that matches in map iteration order.
     * Returns null when none matches or nothing is cached.
     */
    public String getCityFromLatLng(LatLng ll) {
        String city = null;
        Iterator<String> itr = mapCityLatLng.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            List<LatLng> lstPolyLine = mapCityLatLng.get(key);
            // In-box points match only lists with more than one point, by polygon containment.
            // Other points match only one-point lists within DISTANCE_REF. E.g. (39.9, 116.4) uses
            // the polygon test, and (48.8, 2.3) uses the distance test.
            if (isInChina(ll.latitude, ll.longitude)) {
                if (lstPolyLine.size() > 1 && SpatialRelationUtil.isPolygonContainsPoint(lstPolyLine, ll)) {
                    city = key;
                    break;
                }
            } else {
                if (lstPolyLine.size() == 1 && DistanceUtil.getDistance(ll, lstPolyLine.get(0)) <= DISTANCE_REF) {
                    city = key;
                    break;
                }
            }
        }
        return city;
    }

    public String getCityFromLatLng(double lat, double lng) {
        LatLng ll = new LatLng(lat, lng);
        return getCityFromLatLng(ll);
    }

    /**
     * 用来判断当前经度纬度是否在国内
     */
    public boolean isInChina(double latitude, double longitude) {
        // Strict rectangle test: latitude 4 to 53 and longitude 73 to 135, bounds excluded. E.g.
        // (53.0, 100) is outside.
        if (latitude > 4 && latitude < 53 && longitude > 73 && longitude < 135) {
            return true;
        }
        // Logs only when the point is outside and not the (0,0) value that means no location.
        if (latitude != 0 || longitude != 0) {
            Log.d(TAG, String.format("lat:%f, lng:%f", latitude, longitude));
        }

        return false;
    }

    public void scanLocalPicture() {
        Log.i(TAG, "scanLocalPicture:   onStartCommand  size== " + mapBackUpList.size());

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the whole scan, videos included, when no SD card is present or a scan
                // already holds the cursor.
                if (!FileMgr.isExistSDCard() || cursor != null)
                    return;
                startTime = System.currentTimeMillis();
                ContentResolver cr = context.getContentResolver();
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DATE_TAKEN,
                                MediaStore.Images.Media.LATITUDE,
                                MediaStore.Images.Media.LONGITUDE,
                                MediaStore.Images.Media.ORIENTATION,


                        },
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                cursor.moveToPosition(-1);
                // Callers holding the old map keep the old contents; new results fill this map,
                // both from the scan and from later district-search answers.
                mapLocalPic = new ConcurrentHashMap<>(cursor.getCount());
                try {
                    recursionScan();
                } finally {
                    // A scan that threw still frees the cursor, so later scans can start.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                // Videos run after images on the same pool thread and add to the same new map.
                scanVideoData();

            }
        });


    }

    /**
     * 根据坐标反查地址，再查询城市边界
     * @param doc
     */
    private void locationAndSearch(AlbumDoc doc){
        // Runs on the scan thread, and the HTTP request blocks it. The doc is added to mapLocalPic
        // only when the request succeeds and failReason is empty, and for in-box points only
        // later, in search.
        final double lat=doc.address.lat;
        final double lng=doc.address.lng;
        BaiduLocationRB request = new BaiduLocationRB(context, lat, lng);

        try {
            Response response = OkHttpUtils.getInstance().sendRequest(request);
            if (response.isSuccessful()) {
                String json = response.body().string();
                request.unpack(json);
                // On a non-empty failReason, an unsuccessful response or an exception, the doc is
                // dropped from this scan.
                if (TextUtils.isEmpty(request.failReason)) {
                    doc.address.city = request.city;
                    doc.address.district = request.district;
                    doc.address.province = request.province;
                    doc.address.name = request.address;
                    if (isInChina(lat, lng)) {
                        //  地图数据查询

                        List<LatLng> pointsList = new ArrayList<>();
                        // 把当前坐标纳入集合
                        pointsList.add(new LatLng(lat, lng));
                        // One-point placeholder that search extends. Until then in-box points do
                        // not match it, because getCityFromLatLng needs more than one point for
                        // them, so they trigger their own requests.
                        mapCityLatLng.put(request.city, pointsList);
                        search(doc);
                    } else {

                        List<LatLng> pointsList = new ArrayList<>();
                        pointsList.add(new LatLng(lat, lng));
                        Log.i(TAG, "locationAndSearch:  put ");

                        // Outside the box the single point is both cached and persisted, so later
                        // items within DISTANCE_REF resolve without a request.
                        mapCityLatLng.put(request.city, pointsList);
                        cacheDBHelper.insert(request.city, pointsList);
                        mapLocalPic.put(doc.docId,doc);

                    }
                }
            }
            // Reached only when no exception was thrown before it.
            response.close();

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

    }

    private void scanVideoData() {
        // Projection null reads every column. Rows whose file no longer exists are skipped.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

            if (!new File(path).exists())
                continue;

            String type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
            long dateModify = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN));
            long oriPhoto = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));

            AlbumDoc doc = new AlbumDoc();
            doc.type = 3;
            doc.topPic.topUrl = path;
            // DATE_TAKEN is in milliseconds and time in seconds, e.g. 1500000000000 becomes
            // 1500000000.
            doc.time = (int) (dateModify / 1000);
            doc.mimeType = type;
            doc.duration = duration;
            // SIZE in bytes turned into kilobytes plus one, e.g. 2048 becomes 3 and 0 becomes 1.
            doc.videoSize = (int) (oriPhoto / 1024) + 1;
            doc.picTime = doc.time;
            doc.address.lng = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
            doc.address.lat = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
            String videoImgName = path + doc.time;
            LogUtils.d("path ===== " + path);
            // Thumbnail cache file named by the hash of path plus time, so a changed time gives a
            // new file name.
            String cachePath = FileMgr.getDiskFileCacheDir(context, "video_img_cache") + File.separator + videoImgName.hashCode();
            doc.detailPic.url = cachePath;
            doc.detailPic.fileId = id;
            doc.playTime = OPOTools.getPlayerTime(duration);
            doc.docId = id;

            // Items with a zero latitude or longitude never enter mapLocalPic.
            if (doc.address.lat != 0 && doc.address.lng != 0) {
                String city = getCityFromLatLng(doc.address.lat, doc.address.lng);
                if (city != null) {
                    doc.address.city = city;
                    mapLocalPic.put(doc.docId, doc);
                } else {
                    locationAndSearch(doc);

                }
            }

            LogUtils.d(path);
        }

        if (cursor != null)
            cursor.close();
    }

    /**
     * 根据城市名搜索行政区边界
     *
     * @param doc
     */
    private void search(final AlbumDoc doc) {
        // The doc's city must have a placeholder in mapCityLatLng, as set by locationAndSearch,
        // because the answer copies that list.
        final String city = doc.address.city;
        DistrictSearchOption districtSearchOption = new DistrictSearchOption().cityName(city);
        // One search object per city, so each answer reaches the listener of its own city.
        DistrictSearch districtSearch = DistrictSearch.newInstance();
        districtSearch.setOnDistrictSearchListener(new OnGetDistricSearchResultListener() {
            @Override
            public void onGetDistrictResult(DistrictResult districtResult) {
                // 成功找到
                if (districtResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<List<LatLng>> lstPointsList = districtResult.getPolylines();
                    // On an error or empty result nothing is stored, and the doc stays out of
                    // mapLocalPic.
                    if (lstPointsList != null && lstPointsList.size() > 0) {
                        Log.i(TAG, "search:  put ");

                        // Replaces the placeholder list put by locationAndSearch under the same
                        // city key with a copy that has the boundary appended, so a scan reading
                        // the old list is not disturbed. After this the list has more than one
                        // point, so polygon matching applies.
                        List<LatLng> boundary = new ArrayList<>(mapCityLatLng.get(city));
                        boundary.addAll(lstPointsList.get(0));
                        mapCityLatLng.put(city, boundary);
                        // The database gets only the first polyline without the seed point, so
                        // after a reload the city's list is the bare boundary.
                        cacheDBHelper.insert(city, lstPointsList.get(0));
                        mapLocalPic.put(doc.docId, doc);
                    }
                }
            }
        });
        districtSearch.searchDistrict(districtSearchOption);
    }

    private void recursionScan() {
        String path;
        while (cursor.moveToNext()) {
            // Same per-row rules as scanVideoData, but reads the shared cursor opened by
            // scanLocalPicture.
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if (!new File(path).exists())
                continue;
            double lng = 0;
            double lat = 0;
            try {
                // Coordinates that cannot be read stay 0, so the item is not geotagged.
                lat = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                lng = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
            } catch (Exception e) {
            }

            AlbumDoc albumPicPoi = new AlbumDoc();
            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
            albumPicPoi.degree = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
            // Id derives from the path, so the same file keeps its id across scans; ids of videos
            // come from MediaStore instead.
            albumPicPoi.docId = String.valueOf(path.hashCode());
            albumPicPoi.time = (int) (dateTaken / 1000);
            albumPicPoi.picTime = albumPicPoi.time;
            albumPicPoi.address.lng = lng;
            albumPicPoi.address.lat = lat;
            albumPicPoi.detailPic.url = path;
            albumPicPoi.detailPic.fileId = albumPicPoi.docId;

            if (lat != 0 && lng != 0) {
                String city = getCityFromLatLng(lat, lng);
                if (city != null) {
                    albumPicPoi.address.city = city;
                    mapLocalPic.put(albumPicPoi.docId, albumPicPoi);
                } else {
                    locationAndSearch(albumPicPoi);

                }
            }
        }
        // Nulling here lets the finally block in scanLocalPicture skip a second close.
        cursor.close();
        cursor = null;
        endTime = System.currentTimeMillis();
        Log.d(TAG, "耗时, time(毫秒):" + (endTime - startTime));
    }

    /**
     * 插入备份数据
     *
     * @param path
     * @return 是否新插入
     */
    public boolean insertBackupData(String path) {
        boolean isInsert = false;
        // The map check keeps the table from getting duplicate rows through this method; true
        // means a row was written.
        if (!mapBackUpList.containsKey(path)) {
            mapBackUpList.put(path, true);
            cacheDBHelper.insertBackupData(path);
            isInsert = true;
        }
        return isInsert;
    }

    /**
     * 删除备份数据
     *
     * @param path
     */
    public void deleteBackupData(String path) {
        // Removes from memory and database together, unlike deleteBackupRecord.
        mapBackUpList.remove(path);
        cacheDBHelper.deleteBackupData(path);
    }

    /**
     * 只删除数据库中的备份记录，不改动内存中的备份列表
     *
     * @param path
     */
    public void deleteBackupRecord(String path) {
        // The path stays in mapBackUpList, so a later insertBackupData for it returns false and
        // writes no row.
        cacheDBHelper.deleteBackupData(path);
    }

    /**
     * When newPath is not recorded yet, oldPath is dropped and its rows are renamed to newPath.
     * When it is, nothing changes.
     */
    public void updateBackupPath(String oldPath, String newPath) {
        // 测试新路径是否已存在
        boolean isNewPathExist = mapBackUpList.containsKey(newPath);
        if (!isNewPathExist) {
            mapBackUpList.remove(oldPath);
            mapBackUpList.put(newPath, true);
            cacheDBHelper.updateBackupData(oldPath, newPath);
        }

    }

    public void clearBackupData() {
        // Empties both copies, so later inserts of any path succeed.
        mapBackUpList.clear();
        cacheDBHelper.clearBackupData();
    }

    /**
     * 清除选择的图片数据
     */
    public void clearSelectorData() {
        // Also empties mapTagDocs, which the grouping task reads by key.
        mapLocalPicSelect.clear();
        lstAddress.clear();
        lstGroup.clear();
        mapTagDocs.clear();
    }

    /**
     * Inner class that writes straight into the outer mapCityLatLng and mapBackUpList while
     * loading.
     */
    private class CacheDBHelper extends SQLiteOpenHelper {
        private static final String TABLE_NAME = "city_polygon_list";//表名
        private static final String BACK_UP_TABLE_NAME = "back_up_list";//表名

        private static final int VERSION = 1;

        public CacheDBHelper() {
            super(context, FileMgr.getAddressLatLngDataDBPath(context), null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are not created here; createTable and createBackupTable make them with "if
            // not exists" on every start.
            Log.d(TAG, "create address_lat_lng.db");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, String.format("upgrade address_lat_lng.db, oldVersion:%d, newVersion:%d", oldVersion, newVersion));
        }

        private void createTable() {
            String TABLE_CREATE = "create table if not exists " + TABLE_NAME + "(" +
                    "_id " + "integer primary key autoincrement," +
                    "city " + "text," +
                    "list " + "text);";
            getWritableDatabase().execSQL(TABLE_CREATE);
        }

        private void query() {
            Cursor cursor = null;
            // Each row's list is "lat,lng" pairs joined by semicolons. A malformed pair ends the
            // whole load, and cities read before it are kept.
            try {
                cursor = getReadableDatabase().rawQuery("select * from " + TABLE_NAME, null);
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String city = cursor.getString(cursor.getColumnIndex("city"));
                    Log.d(TAG, "query: put");

                    // A fresh list per row, so for duplicate city rows the last one wins.
                    mapCityLatLng.put(city, new ArrayList<LatLng>());
                    String list = cursor.getString(cursor.getColumnIndex("list"));
                    String[] lstLatLng = list.split(";");
                    for (int i = 0; i < lstLatLng.length; i++) {
                        String sLatLng = lstLatLng[i];
                        String[] splitStr = sLatLng.split(",");
                        double lat = Double.parseDouble(splitStr[0]);
                        double lng = Double.parseDouble(splitStr[1]);
                        LatLng ll = new LatLng(lat, lng);
                        mapCityLatLng.get(city).add(ll);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        /**
         * 保存城市边界坐标，已存在则更新
         */
        private void insert(final String city, final List<LatLng> polyLine) {
            try {
                // The database is opened on the caller's thread, and the string building and write
                // run later on the pool, so the caller never waits for the write.
                final SQLiteDatabase db = getWritableDatabase();
                ThreadPoolUtil.addExecute(new Runnable() {
                    @Override
                    public void run() {
                        ContentValues cv = new ContentValues();
                        cv.put("city", city);
                        String list = "";
                        for (int i = 0; i < polyLine.size(); i++) {
                            LatLng ll = polyLine.get(i);
                            if (i < polyLine.size() - 1) {
                                // Locale.US keeps a dot decimal separator that query can parse
                                // back. E.g. two points give
                                // "39.900000,116.400000;40.000000,116.500000", with no trailing
                                // semicolon.
                                list += String.format(Locale.US, "%f,%f;", ll.latitude, ll.longitude);
                            } else {
                                list += String.format(Locale.US, "%f,%f", ll.latitude, ll.longitude);
                            }
                        }
                        cv.put("list", list);
                        // Update first and insert only when no row matched, so this method keeps
                        // one row per city.
                        int nRow = db.update(TABLE_NAME, cv, "city=?", new String[]{city});
                        if (nRow == 0) {
                            String sql = String.format("insert into %s(city,list) values(?,?)", TABLE_NAME);
                            db.execSQL(sql, new Object[]{city, list});
                        }

                    }
                });

            } catch (Exception e) {
            }
        }

        /**
         * 创建备份表
         */
        private void createBackupTable() {
            // No unique constraint on path; duplicates are avoided only by the check in
            // insertBackupData.
            String TABLE_CREATE = "create table if not exists " + BACK_UP_TABLE_NAME + "(" +
                    "_id " + "integer primary key autoincrement," +
                    "path " + "text);";
            getWritableDatabase().execSQL(TABLE_CREATE);
        }

        /**
         * 插入备份list数据
         *
         * @param filePath
         */
        private void insertBackupData(final String filePath) {
            String sql = String.format("insert into %s(path) values(?)", BACK_UP_TABLE_NAME);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql, new Object[]{filePath});
        }

        /**
         * 删除备份list数据
         *
         * @param filePath
         */
        private void deleteBackupData(final String filePath) {
            String sql = String.format("delete from %s where path = ?", BACK_UP_TABLE_NAME);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql, new Object[]{filePath});
        }

        /**
         * 更新备份list数据的路径
         */
        private void updateBackupData(String oldPath, String newPath) {
            String sql = String.format("update %s set path = ? where path = ?", BACK_UP_TABLE_NAME);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql, new Object[]{newPath, oldPath});
        }

        /**
         * 清除备份表数据
         */
        private void clearBackupData() {
            String sql = String.format("delete from %s", BACK_UP_TABLE_NAME);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);
        }

        /**
         * 查询所有备份表的list
         */
        private void queryBackupData() {
            Cursor cursor = null;
            try {
                cursor = getReadableDatabase().rawQuery("select * from " + BACK_UP_TABLE_NAME, null);
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    mapBackUpList.put(path, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * 读取硬盘数据缓存
     */
    public void readAddressAlbumDisk(List<Address> addressList) {
        // A missing or empty file changes nothing. A parse error stops reading, and the addresses
        // already read are kept.
        byte[] bytes = FileMgr.readFile(addressCachePath);
        String strJsonAll = "";
        if (bytes != null) {
            strJsonAll = new String(bytes);
        }
        try {
            if (!TextUtils.isEmpty(strJsonAll)) {
                JSONArray jsonAll = new JSONArray(strJsonAll);
                for (int i = 0; i < jsonAll.length(); i++) {
                    JSONObject jo = jsonAll.getJSONObject(i);
                    Address address = new Address();
                    address.set(jo);
                    if (addressList !=
                            null) {
                        addressList.add(address);
                    }else
                    {
                        // Duplicate coordinates overwrite earlier entries, so the last one in the
                        // file is kept.
                        mapLatLngAddr.put(address.lat+","+address.lng,address);
                    }


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
