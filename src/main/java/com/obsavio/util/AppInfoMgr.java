/*
 * Process-wide cache of device and app facts. init builds one instance from a context, reading
 * screen metrics, the channel code from the installed APK, the package version and the push token;
 * get returns it, or null before init. The instance methods then answer network, IP, storage,
 * sizing and month queries from the stored context and cached density values.
 */
package com.obsavio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ixraro.kangaroo.R;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppInfoMgr {

    private final String TAG = AppInfoMgr.class.getSimpleName();

    /**
     * Palette cycled by getPicLoadingColor, indexed by position modulo its length.
     */
    private final int[] PIC_LOADING_COLORS = { R.color.pic_loading_1, R.color.pic_loading_2, R.color.pic_loading_3,
            R.color.pic_loading_4, R.color.pic_loading_5, R.color.pic_loading_6 };

    private static AppInfoMgr _instance;

    public int screenWidth;
    public int screenHeight;
    public int densityDpi;
    public float density;

    /**
     * Display size from getSize on API 13 and up, otherwise 0.
     */
    public int ratioWidth;
    public int ratioHeight;
    private Context mContext;
    private DisplayMetrics mDisplayMetrics;

    private PackageManager mPackMgr;
    private PackageInfo mPackInfo;

    public String versionName = "";
    public int versionCode;
    public String phoneNum = "";
    public String imsi = "";
    public String imei = "";
    public String appName = "";

    public String pushToken = ""; //推送身份标识

    private int globalThemeVerCode = 0;
	/**
	 * cid keeps its default. The constructor replaces fid with the channel code.
	 */
	public String cid = "1"; // 默认为1
	public String fid = "0";

    @SuppressLint("NewApi")
    private AppInfoMgr(Context pContext) {
        mContext = pContext;


        mDisplayMetrics = pContext.getResources().getDisplayMetrics();

        globalThemeVerCode = 102;

        WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);

        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;

        densityDpi = mDisplayMetrics.densityDpi;
        density = mDisplayMetrics.density;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point screenSize = new Point();
            wm.getDefaultDisplay().getSize(screenSize);

            ratioWidth = screenSize.x;
            ratioHeight = screenSize.y;
        } else {
            ratioWidth = 0;
            ratioHeight = 0;
        }

        // getChannelFM reads mContext, which is assigned above, so this call must stay after that
        // assignment.
        fid = getChannelFM();
        Log.d(TAG, "fid:" + fid);
        Log.d(TAG, "screenWidth:" + screenWidth + ",screenHeight:" + screenHeight);
        
        // If the lookup fails, versionName keeps its default and versionCode stays 0.
        try {
            mPackMgr = pContext.getPackageManager();
            mPackInfo = mPackMgr.getPackageInfo(pContext.getPackageName(), 0);
            versionName = mPackInfo.versionName;
            versionCode = mPackInfo.versionCode;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        pushToken = XGPushConfig.getToken(pContext);

    }

    public int getGlobalThemeVerCode() {
        return globalThemeVerCode;
    }

    // 从安装包 META-INF/mtchannel_xxx 条目中读取渠道号，没有则为"0"
	private String getChannelFM() {
        String channelCode = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(mContext.getApplicationInfo().sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/mtchannel")) {
                    channelCode = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // IO errors are only logged and fall through to the "0" result.
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An entry such as META-INF/mtchannel_abc yields "abc". With more underscores only the
        // second piece is returned. With no match, or a name without an underscore, the split
        // gives a single element and "0" comes back.
        String[] arr = channelCode.split("_");
        if (arr != null && arr.length >= 2) {
            return arr[1];
        }
		return "0";
    }

    public static void init(Context pContext) {
        // Only the first context is kept; later init calls are ignored.
        if (_instance == null)
            _instance = new AppInfoMgr(pContext);
    }

    public static AppInfoMgr get() {
        return _instance;
    }

    public static boolean isScreenChange(Context context) {
        // Only landscape returns true; portrait, square or undefined orientation all return false.
        boolean mIsScreenChange = false;
        Configuration mConfiguration = context.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            mIsScreenChange = true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            mIsScreenChange = false;
        }
        return mIsScreenChange;
    }

    public int convertDip2Px(int dip) {
        // Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dip * density + 0.5f);
    }

    public int convertPx2Dip(int px) {
        // Integer arithmetic truncates: 100 px at 240 dpi gives 16000 / 240 = 66.
        return px * 160 / densityDpi;
    }

    /**
     * 检测当前网络状态
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectMgr != null) {
                NetworkInfo info = connectMgr.getActiveNetworkInfo();
                if ((info != null) && (info.isConnected()) && (info.getState() == NetworkInfo.State.CONNECTED)) {
                    connected = true;
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and leave the result false.
            e.printStackTrace();
        }

        return connected;
    }

    public boolean isCanConnected(Context context) {
        boolean netstate = false;
        // context is only null-checked; the service comes from the stored mContext. Mobile is
        // consulted when Wi-Fi is absent or not available.
        if (null != context) {
            ConnectivityManager connectMgr = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                netstate = mWiFiNetworkInfo.isAvailable();
            }
            if (!netstate) {
                NetworkInfo mMobileNewWorkInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mMobileNewWorkInfo != null)
                    netstate = mMobileNewWorkInfo.isAvailable();
            }
        }

        return netstate;
    }

    private String intToIp(int i) {
        // Reads the low byte first, e.g. 0x04030201 gives 1.2.3.4. Because & binds looser than >>,
        // each shift is masked to one byte, which removes sign extension.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public String getIP() {
        String ip = null;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Returns null when Wi-Fi is switched off.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiinfo.getIpAddress();
            ip = intToIp(ipAddress);
        }

        return ip;
    }

    public int getPicLoadingColor(int pos) {
        // pos must be non-negative, since Java's % keeps the sign. For example, pos 7 maps to
        // index 1.
        int colorId = PIC_LOADING_COLORS[pos % PIC_LOADING_COLORS.length];
        return mContext.getResources().getColor(colorId);
    }

    public Point getLifeAlbumCoverSize() {
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.home_album_padding);

        // E.g. a screen width of 1080 and padding of 30 give a width of 1020 and a height of 1020
        // / 2.06 = 495 after truncation.
        int width = AppInfoMgr.get().screenWidth - padding * 2;
        int height = (int) (width / 2.06f);

        return new Point(width, height);
    }

    public Point getGroupAlbumCoverSize() {
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.home_album_padding);

        // Two covers share a row with three paddings: (1080 - 90) / 2 = 495 wide, and 495 / 1.19 =
        // 415 high after truncation.
        int width = (AppInfoMgr.get().screenWidth - padding * 3) / 2;
        int height = (int) (width / 1.19);

        return new Point(width, height);
    }

    /**
     * 获取手机名称
     */
    public String getPhoneName() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取sdcard 总内存，可用内存
     */
    public String[] getMemoryInfo() {
        File path = null;
        // Falls back to the data partition when external storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory();
        }

        if (path == null) {
            path = Environment.getDataDirectory();
        }

        StatFs stat = new StatFs(path.getPath());
        // Counts and size are held as long, so the byte products below are computed in long
        // arithmetic.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        String sTotalMemory = Formatter.formatFileSize(mContext, totalBlocks * blockSize);

        String sAvailableMemory = Formatter.formatFileSize(mContext, availableBlocks * blockSize);

        // Index 0 holds the total and index 1 the available space, both as human-readable strings.
        String[] memoryInfos = new String[] { sTotalMemory, sAvailableMemory };

        return memoryInfos;
    }

	public int[] getLastMonthTime(int dataTime) {
		// dataTime is in seconds. The long cast comes before the multiply so the millisecond value
		// cannot overflow int.
		long data = (long) dataTime * 1000;
		Date date = new Date(data);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar rolls the year back too, so a January time yields the previous year and month
		// 12. The default time zone applies.
		calendar.add(Calendar.MONTH, -1);
		int[] time = new int[2];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String year = sdf.format(calendar.getTime());
		sdf = new SimpleDateFormat("MM");
		String month = sdf.format(calendar.getTime());
		// The two-digit "MM" text parses to an int from 1 to 12.
		time[0] = Integer.parseInt(year);
		time[1] = Integer.parseInt(month);
		return time;
	}
	
	/**
	 * Same as getLastMonthTime without the month shift: returns {year, month} for the given
	 * seconds.
	 */
	public int[] getCurrentMonthTime(int dataTime) {
		long data = (long) dataTime * 1000;
		Date date = new Date(data);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int[] time = new int[2];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String year = sdf.format(calendar.getTime());
		sdf = new SimpleDateFormat("MM");
		String month = sdf.format(calendar.getTime());
		time[0] = Integer.parseInt(year);
		time[1] = Integer.parseInt(month);
		return time;
	}

}
