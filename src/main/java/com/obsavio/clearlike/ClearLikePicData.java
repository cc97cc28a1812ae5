/*
 * Scans the device's JPEG and PNG images newest first, sorts them into bursts of photos taken
 * within 60 seconds, and drives identification of those bursts one at a time while keeping a small
 * SQLite cache of earlier results. scanLocalPicture loads the cache, opens a MediaStore cursor and
 * hands it to a background thread that feeds each existing file through addClearPicMap.
 * dealClearUpData then separates cached groups from unidentified bursts and starts doDistinguish.
 * Each IdentifyPic callback posts progress through mHandler and either starts the next burst or
 * stops and calls mergeClearUpData, which folds mapClearPicTime into the identified groups. All
 * state lives in the one instance created by init and reached through get.
 */
package com.obsavio.clearlike;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.obsavio.album.AlbumDoc;
import com.obsavio.reactevnet.IdentifySizeEvent;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 清理已识别的像片数据
 */
public class ClearLikePicData {
	/**
	 * Message code posted to mHandler after each burst is identified; handleMessage turns it into
	 * an "identified/total" progress event.
	 */
	public static final int IDENTIFY_FINISH = 0;
	private static ClearLikePicData _instance;
	private CacheDBHelper cacheDBHelper; // 缓存数据库辅助类
	private static final String TAG = ClearLikePicData.class.getSimpleName();
	/**
	 * Non-null only while a scan is reading MediaStore; the scan thread closes and nulls it at the
	 * end, so it also marks a scan in progress.
	 */
	private Cursor cursor;
	private Context context;
	/**
	 * Running count of photos in bursts whose identification finished, the numerator of the
	 * progress text.
	 */
	public int identifySize = 0;
    private boolean identifyIng = false;
    /**
     * Count of identified groups so far; doDistinguish stops starting new bursts once it reaches
     * 30.
     */
    public int currentLength = 0;
	/**
	 * 已识别且分组数大于1的所有像片
	 */
	public List<AlbumDoc> clearLikeAlbumDocs; 
	
	/** 未识别的像片,key=aboutTime */
	public Map<Integer, List<AlbumDoc>> mapClearLikePic;		
	/** 待合并的像片,key=aboutTime, identify */
	public Map<Integer, Map<Integer, List<AlbumDoc>>> mapClearPicTime;
	
	/** 需要识别的像片时间list,降序 */
	public List<Integer> listClearPicTime;
	
	/** 已识别且有分组数大于1的时间list,降序 */
	public List<Integer> listClearPicTimeIdentifyTime;
	
	/**
	 * Time in seconds of the newest photo of the burst being built; 0 means no burst yet, so the
	 * next uncached photo starts one.
	 */
	private int lastTime;
	/**
	 * Number of photos in all unidentified bursts, counted before single-photo bursts are dropped;
	 * the denominator of the progress text.
	 */
	public int totalPicSize;
	
	/** 已经识别的像片,key=aboutTime, identify */
	public Map<Integer, Map<Integer, List<AlbumDoc>>> mapClearedPicIdentify;
	
	/**
	 * 清理点击某一天后列出需要清理的数据
	 */
	public Map<Integer, Map<Integer, Map<String,AlbumDoc>>> selectClearLikeAlbums;
	
	/**
	 * 已删除的内容
	 */
	public Map<Integer, Map<Integer, Integer>> selectClearLikeDay;
	
	/** 
	 * 缓存中已识别的像片: aboutTime, identify, ignore, score
	 * key = picPath的hash
	 */
	public Map<String, List<Double>> mapClearPicTimeIdentify;

	private long startTime;
	private long endTime;
	
	/** 缓存中已识别像片的时间 key=aboutTime */
	public HashMap<Integer, Integer> listClearPicTimeIdentify;
	
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * calls init, and the progress event is sent from that thread; any exception is swallowed.
	 */
	public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case IDENTIFY_FINISH:
                	// Sends for example "12/40" when 12 of 40 counted photos have gone through
                	// identification.
                	IdentifySizeEvent.sendEventContext(context, identifySize + "/" + totalPicSize);
                break;
                }
            } catch (Exception ex) {
            }
        }

    };
    
    /**
     * 私有函数
     */
    private ClearLikePicData(Context context) {
        this.context = context;
        initClearUpData();
        cacheDBHelper = new CacheDBHelper();
        // The table is created once here, so each later scan only needs queryClearPicData.
        cacheDBHelper.createClearPicTable();
    }
    
    /**
     * Only the first call creates the instance and later contexts are ignored; get returns null
     * until this has run.
     */
    public static void init(Context context) {
        if (_instance == null) {
            _instance = new ClearLikePicData(context);
        }
    }

    public static ClearLikePicData get() {
        return  _instance;
    }

    public void setIdentifyIng(boolean identify) {
        this.identifyIng = identify;
    }

    public boolean isIdentifyIng() {
        return this.identifyIng;
    }
    
    /**
     * Replaces every collection with a new empty one rather than clearing it, so lists handed out
     * earlier keep their contents.
     */
    public void initClearUpData() {
    	mapClearPicTime = new HashMap<Integer, Map<Integer, List<AlbumDoc>>>();
    	listClearPicTime = new ArrayList<Integer>();
    	mapClearedPicIdentify = new HashMap<Integer, Map<Integer, List<AlbumDoc>>>();
    	clearLikeAlbumDocs = new ArrayList<AlbumDoc>();
    	selectClearLikeAlbums = new HashMap<Integer, Map<Integer,Map<String,AlbumDoc>>>();
    	selectClearLikeDay = new HashMap<Integer, Map<Integer,Integer>>();
    	mapClearPicTimeIdentify = new HashMap<String, List<Double>>();
    	listClearPicTimeIdentify = new HashMap<Integer, Integer>();
    	mapClearLikePic = new HashMap<Integer, List<AlbumDoc>>();
    	listClearPicTimeIdentifyTime = new ArrayList<Integer>();
    	// Each scan groups its bursts from its own newest photo.
    	lastTime = 0;
    }
    
    /**
     * 扫描文件
     */
    public void scanLocalPicture() {
    	// Nothing is rescanned while identification or an earlier scan is running, because a
    	// rescan would replace the maps they are filling.
    	if (!identifyIng && cursor == null) {
    	initClearUpData();
        // The cache must be loaded before scanning because addClearPicMap chooses each photo's
        // group from mapClearPicTimeIdentify and listClearPicTimeIdentify.
        cacheDBHelper.queryClearPicData();
    	LogUtils.d("scanLocalPicture");
    	// Without external storage the scan ends here, leaving the freshly cleared maps empty.
    	if(!FileMgr.isExistSDCard())
    	{
    		return;
    	}
    	if (cursor != null)
    	{
    		return;
    	}
    	startTime = System.currentTimeMillis();
        ContentResolver cr = context.getContentResolver();
        // 查询图片
        cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { 
        		MediaStore.Images.Media.DATA,
        		MediaStore.Images.ImageColumns._ID,
        		MediaStore.Images.Media.DATE_TAKEN,
        		MediaStore.Images.Media.LATITUDE,
        		MediaStore.Images.Media.LONGITUDE,
        		MediaStore.Images.Media.ORIENTATION }, "mime_type=? or mime_type=?",
        		new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_TAKEN+" DESC");
        // The DATE_TAKEN DESC order is what the 60-second grouping in addClearPicMap relies on:
        // each photo is compared with the newest photo of the current burst.
        cursor.moveToPosition(-1);
        recursionScan();
    }
    }
    
    /**
     * Runs the whole cursor on a new thread so scanLocalPicture returns at once; grouping,
     * dealClearUpData and the first doDistinguish all run on that thread.
     */
    private void recursionScan() {
		totalPicSize = 0;
		try {
			Thread thread = new Thread() {
				public void run() {
					if (cursor != null) {
						while (cursor.moveToNext()) {
							String uri = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							// Rows whose file no longer exists are skipped, so they neither join a
							// burst nor count toward totalPicSize.
							if (!new File(uri).exists()) {
								continue;
							}
							double latitude = cursor.getDouble(cursor
									.getColumnIndex(MediaStore.Images.Media.LATITUDE));
							double longitude = cursor.getDouble(cursor
									.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
							AlbumDoc doc = new AlbumDoc();
							long modifyDate = cursor.getLong(cursor
									.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
							doc.degree = cursor.getInt(cursor
									.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
							// The docId is the hash of the path, the same key the cache table
							// keeps in its path column.
							doc.docId = String.valueOf(uri.hashCode());
							// DATE_TAKEN is in milliseconds; dividing gives seconds, the unit of
							// the 60-second windows.
							doc.time = (int) (modifyDate / 1000);
							doc.picTime = doc.time;
							doc.address.lng = longitude;
							doc.address.lat = latitude;

							doc.detailPic.url = uri;
							doc.detailPic.fileId = doc.docId;
							addClearPicMap(doc); // 放进时间的map
						}
						cursor.close();
						// Nulling the cursor is what lets scanLocalPicture start another scan.
						cursor = null;
						endTime = System.currentTimeMillis(); // 获取结束时间
						dealClearUpData();
						Log.d(TAG, "耗时, time(毫秒):" + (endTime - startTime));
					}
				}
			};
			thread.start();
		} catch (Exception e) {
		}
	}
    
    /**
     * Photos absent from the cache go to mapClearLikePic; cached ones with ignore 0 rejoin either
     * an unidentified burst at their cached time or the identified group
     * mapClearedPicIdentify[aboutTime][identifyType]; cached ones with a non-zero ignore are
     * dropped.
     */
    private void addClearPicMap(AlbumDoc doc) {
    	String url_hash = String.valueOf(doc.detailPic.url.hashCode());
    	if (!mapClearPicTimeIdentify.containsKey(url_hash)) {
    		boolean isDispose = true;
    		// An uncached photo within 60 seconds of a cached burst time joins that burst; the
    		// loop does not stop at a match, so the photo is added under every such time and
    		// aboutTime keeps the last key visited.
    		for (Integer integers : listClearPicTimeIdentify.keySet()) {
    			int timeIdentifyTime = integers;
    			if(Math.abs(doc.time - timeIdentifyTime) <= 60) {
        			isDispose = false;
        			doc.aboutTime = timeIdentifyTime;
        			if (mapClearLikePic.containsKey(timeIdentifyTime)) {
        				mapClearLikePic.get(timeIdentifyTime).add(doc);
        			} else {
        				List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
                		albumDocs.add(doc);
                		mapClearLikePic.put(timeIdentifyTime, albumDocs);
        			}
        		}
			}
    		if (isDispose) {
    			// Because photos arrive newest first, lastTime - doc.time is the gap to the
    			// burst's newest photo: with times 1000, 980, 950, 930, the first three share
    			// aboutTime 1000 (gaps 0, 20, 50) and 930 starts a new burst since its gap is 70.
    			if (lastTime - doc.time > 60 || 0 == lastTime) {
    				lastTime = doc.time;
    			} 
    			doc.aboutTime = lastTime;
				if (mapClearLikePic.containsKey(doc.aboutTime)) {
    				mapClearLikePic.get(doc.aboutTime).add(doc);
    			} else {
    				List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
            		albumDocs.add(doc);
            		mapClearLikePic.put(doc.aboutTime, albumDocs);
    			}
    		}
		} else {
			// Cached values come back as the list built in queryClearPicData: index 0 aboutTime, 1
			// identify, 2 ignore, 3 score.
			int aboutTime = (int) mapClearPicTimeIdentify.get(url_hash).get(0).doubleValue();
			int identifyType = (int) mapClearPicTimeIdentify.get(url_hash).get(1).doubleValue();
			
			int ignore = (int) mapClearPicTimeIdentify.get(url_hash).get(2).doubleValue();
			if (ignore == 0) {
				doc.aboutTime = aboutTime;
				doc.identifyType = identifyType;
    		
				doc.score = mapClearPicTimeIdentify.get(url_hash).get(3).doubleValue();
				// When its burst is being rebuilt as unidentified in this scan, the photo joins it
				// and its cache row is deleted, so the burst is identified again as a whole.
				if (mapClearLikePic.containsKey(aboutTime)) {
					mapClearLikePic.get(aboutTime).add(doc);
					cacheDBHelper.deleteClearPicData(doc.detailPic.url);
				} else if (mapClearedPicIdentify.containsKey(aboutTime)) {
					if (mapClearedPicIdentify.get(aboutTime).containsKey(identifyType)) {
						mapClearedPicIdentify.get(aboutTime).get(identifyType).add(doc);
					} else {
						List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
		    			albumDocs.add(doc);
		    			mapClearedPicIdentify.get(aboutTime).put(identifyType, albumDocs);
					}
				} else {
					Map<Integer, List<AlbumDoc>> map = new HashMap<Integer, List<AlbumDoc>>();
	    			List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
	    			albumDocs.add(doc);
	    			map.put(identifyType, albumDocs);
	    			mapClearedPicIdentify.put(aboutTime, map);
				}
			}
		}
    }
    
    private void dealClearUpData() {
    	totalPicSize = 0;
    	// The cached burst times were only needed while grouping, so they are cleared here.
    	listClearPicTimeIdentify.clear();
    	listClearPicTime.clear();
    	//对分类后的个数小于2的数据单独删除
    	Iterator<Map.Entry<Integer, Map<Integer, List<AlbumDoc>>>> clearIt = mapClearedPicIdentify.entrySet().iterator();
    	while (clearIt.hasNext()) {
    		Map.Entry<Integer, Map<Integer, List<AlbumDoc>>> entry = clearIt.next();
    		Iterator<Map.Entry<Integer, List<AlbumDoc>>> itemIterator = entry.getValue().entrySet().iterator();
    		while(itemIterator.hasNext())
    		{
    			java.util.Map.Entry<Integer, List<AlbumDoc>> itemEntry = itemIterator.next();
    			// An identified group of one photo has nothing to compare and is dropped; the
    			// outer time entry stays even when all its groups go.
    			if(itemEntry.getValue().size() <= 1)
    			{
    				itemIterator.remove();
    				continue;
    			}
    		}
    	}
    	dealIdentifyData();
    	// 对未识别的像片进行判断
    	Iterator<Map.Entry<Integer, List<AlbumDoc>>> it = mapClearLikePic.entrySet().iterator();
		while (it.hasNext()) {
			java.util.Map.Entry<Integer, List<AlbumDoc>> entry = it.next();
			// Every unidentified burst counts toward the total, including single photos removed
			// just below.
			totalPicSize = totalPicSize + entry.getValue().size();
			if (entry.getValue().size() > 1) {
				listClearPicTime.add(entry.getKey());
			}
			 else {
				 for (AlbumDoc albumDoc : entry.getValue()) {
					 // A lone photo is cached with ignore 0 under its own time, so the next scan
					 // takes it from the cache instead of regrouping it; its identify value is
					 // whatever the AlbumDoc holds.
					 cacheDBHelper.insertClearPicData(albumDoc.time, albumDoc.identifyType, albumDoc.detailPic.url, 0, 0);
				 }
		    	it.remove();
	        }
		}    	
		
    	// Newest burst first, so doDistinguish always takes index 0, the newest pending burst.
    	Collections.sort(listClearPicTime, new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs.intValue() > rhs.intValue() ? -1 :1;
			}
		});
    	doDistinguish();
    }
    
    /**
     * A time is listed if any of its groups has two or more photos, times run newest first, and
     * every group under a listed time adds its photos to clearLikeAlbumDocs and one to
     * currentLength; a time with groups of 3 and 2 photos adds 5 docs and 2.
     */
    public void dealIdentifyData() {
    	currentLength = 0;
    	listClearPicTimeIdentifyTime.clear();
    	clearLikeAlbumDocs.clear();
    	Iterator<Map.Entry<Integer, Map<Integer, List<AlbumDoc>>>> it = mapClearedPicIdentify.entrySet().iterator();
    	while (it.hasNext()) {
			java.util.Map.Entry<Integer, Map<Integer, List<AlbumDoc>>> entry = it.next();
			Iterator<Map.Entry<Integer, List<AlbumDoc>>> itemIterator = entry.getValue().entrySet().iterator();
    		while(itemIterator.hasNext()) {
    			java.util.Map.Entry<Integer, List<AlbumDoc>> itemEntry = itemIterator.next();
    			if(itemEntry.getValue().size() > 1) {
    				listClearPicTimeIdentifyTime.add(entry.getKey());
    				break;
    			}
    		}
    	}
    	Collections.sort(listClearPicTimeIdentifyTime, new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs.intValue() > rhs.intValue() ? -1 :1;
			}
		});
    	for (Integer integer : listClearPicTimeIdentifyTime) {
    		for (Map.Entry<Integer, List<AlbumDoc>> integerListEntry : mapClearedPicIdentify.get(integer).entrySet()) {
    			currentLength++;
    			for (AlbumDoc albumDoc: integerListEntry.getValue()) {
    				clearLikeAlbumDocs.add(albumDoc);
				}
        	}
		}
    }
    
    /**
	 * 循环处理像片
	 */
    public void doDistinguish() {
    	Log.i(TAG, "finish:    6666 === " + mapClearLikePic.size());
    	// Three cases stop without identifying: nothing pending; 30 or more groups already with
    	// more than one burst pending; or identified times exist, more than one burst is pending
    	// and even the oldest pending burst is newer than the newest identified time. Otherwise
    	// the newest pending burst goes to IdentifyPic.
    	if (listClearPicTime.size() == 0) {
    		GlobalXUtil.get().setIdentify(false);
    		identifyIng = false;
		} else if(currentLength >= 30 && listClearPicTime.size() != 1) {
			GlobalXUtil.get().setIdentify(false);
			identifyIng = false;
			
		} else if (listClearPicTimeIdentifyTime.size() > 0 && listClearPicTime.size() > 1 && listClearPicTime.get(listClearPicTime.size() -1) > listClearPicTimeIdentifyTime.get(0)) {
			GlobalXUtil.get().setIdentify(false);
			identifyIng = false;
		} else {
    	identifyIng = true;
    	GlobalXUtil.get().setIdentify(true);
		Integer time = listClearPicTime.get(0);
		// IdentifyPic receives the burst's aboutTime; its finish callback reports the number of
		// groups found, and -1 leaves everything as it was, flags included.
		new IdentifyPic(time){

			@Override
			public void finish(int length, int identifyTime) {
				if (length != -1) {
					if (listClearPicTime.size() != 0) {
						// The head is the burst just passed to IdentifyPic, so it leaves the
						// pending list.
						listClearPicTime.remove(0);		
					}
					if (mapClearLikePic.containsKey(identifyTime)) {
						identifySize += mapClearLikePic.get(identifyTime).size();
						mapClearLikePic.remove(identifyTime);
					}
					Message msg = new Message();
					msg.what = IDENTIFY_FINISH;
			        mHandler.sendMessage(msg);
					currentLength += length;
					// The loop continues by calling doDistinguish again from the callback while
					// under 30 groups and bursts remain; otherwise the flags are cleared and the
					// results folded in.
					if (currentLength < 30 && listClearPicTime.size() != 0 && mapClearLikePic.size() != 0) {
						doDistinguish();
					} else {
						GlobalXUtil.get().setIdentify(false);
						identifyIng = false;
						mergeClearUpData();
					}
				}
			}
			
		};
		}
	}
    
    /**
     * Copies each time's groups from mapClearPicTime into mapClearedPicIdentify, replacing any
     * existing entry for that time, using copied lists so later changes to the source lists do not
     * reach the identified groups; dealIdentifyData then refreshes the flat list and counts.
     */
    public void mergeClearUpData() {
    	Iterator<Map.Entry<Integer, Map<Integer, List<AlbumDoc>>>> it = mapClearPicTime.entrySet().iterator();
    	while (it.hasNext()) {
    		java.util.Map.Entry<Integer, Map<Integer, List<AlbumDoc>>> entry = it.next();
    		Map<Integer, List<AlbumDoc>> map = new HashMap<Integer, List<AlbumDoc>>();
    		Iterator<Map.Entry<Integer, List<AlbumDoc>>> itemIterator = entry.getValue().entrySet().iterator();
    		while(itemIterator.hasNext())
    		{
    			java.util.Map.Entry<Integer, List<AlbumDoc>> itemEntry = itemIterator.next();
    			 List<AlbumDoc> albumDocs = new ArrayList<AlbumDoc>();
    			for (AlbumDoc albumDoc : itemEntry.getValue()) {
    				 albumDocs.add(albumDoc);
	        	 }
    			 map.put(itemEntry.getKey(), albumDocs);
    		}
    		mapClearedPicIdentify.put(entry.getKey(), map);
    	}
    	mapClearPicTime.clear();
    	dealIdentifyData();
    }
    
    public void insertClearPicData(int aboutTime, int identifyType, String pathName, double score) {
    	// Stored with ignore 0, so the row counts as a normal cached result on the next scan.
    	cacheDBHelper.insertClearPicData(aboutTime, identifyType, pathName, score, 0);
    }
    
    public void deleteClearPicData(String pathName) {
    	cacheDBHelper.deleteClearPicData(pathName);
    }
    
    public void updateClearPicData(String pathName){
    	// Sets ignore to 1 for the path, and addClearPicMap then drops that photo on every later
    	// scan.
    	cacheDBHelper.upClearPicData(pathName);
    }
    
    /**
	 * 缓存数据库辅助类，创建数据库
	 */
	private class CacheDBHelper extends SQLiteOpenHelper {

		private static final String CLEAR_PIC_TABLE_NAME = "clear_pic"; 
		private static final int VERSION = 1;

		public CacheDBHelper() {
			// onCreate and onUpgrade only log, so the table is made by createClearPicTable
			// instead.
			super(context, FileMgr.getAddressLatLngDataDBPath(context), null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase sqliteDatabase) {
			Log.d(TAG, "create address_lat_lng.db");

		}

		@Override
		public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
			Log.d(TAG, String.format("upgrade address_lat_lng.db, oldVersion:%d, newVersion:%d",
					oldVersion, newVersion));
		}
		
		/**
		 * 创建缓存表
		 */		
		private void createClearPicTable() {
			String sql = "create table if not exists " + CLEAR_PIC_TABLE_NAME
					+ "(_id integer primary key autoincrement,"
					+ "about_time integer,"    // 相机拍的像片时间
					+ "identify integer," 		// 识别后的类型
					+ "path text,"
					+ "score double,"
					+ "ignore integer);";
			getWritableDatabase().execSQL(sql);
		}
		
		/**
		 * 插入一个缓存节点
		 */
		private void insertClearPicData(int aboutTime, int identify, String path, double score, int ignore) {
			// Only the hash of the path is stored, matching the key addClearPicMap looks up; two
			// paths with the same hash share rows.
			path = String.valueOf(path.hashCode());
			// The values go as parameters, so the score is stored whole in any locale.
			String sql = String.format("insert into %s(about_time,identify,path,score,ignore) values(?,?,?,?,?)",
					CLEAR_PIC_TABLE_NAME);
			SQLiteDatabase database = getWritableDatabase();
			database.execSQL(sql, new Object[]{aboutTime, identify, path, score, ignore});
		}
		
		/**
		 * 删除缓存节点
		 */
		private void deleteClearPicData(String path) {
			// Hashed the same way as in insertClearPicData, so the delete matches the rows it
			// wrote.
			path = String.valueOf(path.hashCode());
			String sql = String.format("delete from %s where path = '%s'",
					CLEAR_PIC_TABLE_NAME, path);
			SQLiteDatabase database = getWritableDatabase();
			database.execSQL(sql);
		}
		
		/**
		 * 更新缓存节点
		 */
		private void upClearPicData(String path) {
			path = String.valueOf(path.hashCode());
			String sql = String.format("update %s set ignore = '%d' where path = '%s'",
					CLEAR_PIC_TABLE_NAME, 1, path);
			SQLiteDatabase database = getWritableDatabase();
			database.execSQL(sql);
		}
		
		/**
		 * 查询数据内容
		 */
		private void queryClearPicData() {
			// Fills mapClearPicTimeIdentify keyed by stored path hash and records each distinct
			// about_time in listClearPicTimeIdentify; a later row with the same hash replaces the
			// earlier entry, and an error is printed, keeping whatever was read so far.
			Cursor cursor = null;
			try {
				SQLiteDatabase database = getReadableDatabase();
				cursor = database.rawQuery("select * from " + CLEAR_PIC_TABLE_NAME, null);
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex("path"));
				Integer aboutTime = cursor.getInt(cursor.getColumnIndex("about_time"));
				Integer identify = cursor.getInt(cursor.getColumnIndex("identify"));
				double score = cursor.getDouble(cursor.getColumnIndex("score"));
				Integer ignore = cursor.getInt(cursor.getColumnIndex("ignore"));
				Map<Integer, Integer> docMap = new HashMap<Integer,Integer>();
				docMap.put(aboutTime, identify);
				List<Double> integers = new ArrayList<Double>();
				integers.add((double) aboutTime);
				integers.add((double) identify);
				integers.add((double) ignore);
				integers.add(score);
				mapClearPicTimeIdentify.put(path, integers);
				if (!listClearPicTimeIdentify.containsKey(aboutTime)) {
					listClearPicTimeIdentify.put(aboutTime, aboutTime);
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
	}
}
