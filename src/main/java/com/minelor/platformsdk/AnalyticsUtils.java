/*
 * Gathers device, app, locale, memory, storage, screen and CPU details into static fields and
 * exposes them through static getters, plus a few standalone helpers: AES encryption, byte-size
 * formatting, an MD5-based device id, a stored first-open date and a day-window user check.
 * init(Activity) must run first, through sharedInstance(), because it stores the Activity and
 * system services that the init steps and most live queries read. Before init, those methods
 * either fall into their catch blocks or throw NullPointerException. The Google and Huawei
 * advertising ids are fetched on background threads, so their getters return "" until those
 * threads finish.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.appsflyer.AppsFlyerLib;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * All state lives in static fields. The single instance only gives init and the instance-level
 * init helpers something to be called on.
 */
public class AnalyticsUtils {
    private static final String CLASS_NAME = "AnalyticsUtils";

    /**
     * Created eagerly when the class loads, so sharedInstance() always returns the same non-null
     * object.
     */
    private static final AnalyticsUtils sharedInstance = new AnalyticsUtils();

    private static Handler deviceHandler = new Handler();

    /**
     * Set only by init. Every getter backed by a live system query goes through this Activity.
     */
    private static Activity mActivity = null;
    private static ActivityManager activityManager = null;
    private static ConnectivityManager connectManager = null;

    /**
     * Width, in whole days, of the window used by both isRegularUser overloads.
     */
    private static final int DATE_INTERVAL = 15;
    public static final String SHAREDPREFERENCES_NAME="gl_sp";

    /**
     * Generated once when the class loads, so every call returns the same id for the life of the
     * loaded class.
     */
    private static final String sessionID = UUID.randomUUID().toString();

    private static String osVersion = "";
    private static String deviceVersion = "";
    private static long cpuMaxFreq = 0;
    private static String cpuVendor = "";
    private static String cpuArchitecture = "";
    private static String cpuModelName = "";
    private static String adid = "";
    private static String deviceid = "";

    /**
     * Filled by initMemInfo from MemoryInfo.totalMem, converted from bytes to megabytes.
     */
    private static double totalMemoryMB = 0.0f;
    private static int heapSize = 0;
    /**
     * Copied from MemoryInfo.threshold in bytes; unlike available memory, it is not refreshed
     * after init.
     */
    private static long threshold = 0;

    private static double availableSpaceMB = 0.0f;
    private static double totalSpaceMB = 0.f;

    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * Both scales stay 1.0 until initScreenInfo divides the real screen size by a reference
     * resolution.
     */
    private static float heightScale = 1.0f;
    private static float widthScale = 1.0f;

    private static String language = "";
    private static String country = "";
    private static String timeZone = "";

    private static String versionName = "";
    private static int versionCode = 0;
    private static String appName = "";

    private static String docPath = "";
    private static String appPath = "";
    private static String cachePath = "";
    private static String homePath = "";
    private static String tempPath = "";

    /**
     * Written from an AsyncTask while holding the class lock; getGoogleAid is static synchronized
     * and so reads it under the same lock.
     */
    private static String googleAid = "";

    private static String hwOAID = "";

    private static String phone = "";

    private static String gpuVendor = "";
    private static String gpuModel = "";

    private static final String TAG = "AnalyticsUtils";
    private static String fullName = "";

    public static String APP_SUB_PATH = "";
    public static String DOC_SUB_PATH = "";
    public static String AUTOUP_SUB_PATH = "";

    /**
     * Only asks PackageManager whether this package already holds the permission; it never
     * requests one.
     */
    private static boolean checkPermission(Context context, String permissionName) {
        PackageManager pm = context.getPackageManager();

        if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permissionName, context.getPackageName())) {
            return true;
        }

        return false;
    }

    /**
     * The Build and /proc/cpuinfo reads run synchronously on the caller's thread. The
     * advertising-id lookup blocks, so it goes to a separate thread and adid is filled in later.
     */
    private static void initPhoneInfo() {
        try {
            osVersion = Build.VERSION.RELEASE;
            // Joins three Build fields with underscores, giving "BRAND_MODEL_PRODUCT".
            deviceVersion = String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
            cpuMaxFreq = getCpuMaxFrequence();
            cpuVendor = getCPUValueByKey("Hardware");
            cpuArchitecture = getCPUValueByKey("CPU architecture");
            // Takes the first /proc/cpuinfo line containing either "Processor" or "model name",
            // covering both label spellings with one scan.
            cpuModelName = getCPUValueByKey("Processor", "model name");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    adid = googlePlayAdvertisingId(mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        // Pipe-separated "MANUFACTURER|MODEL", returned by getDeviceFullName.
        fullName = Build.MANUFACTURER + "|" + Build.MODEL;

    }

    /**
     * Measures the volume behind the external storage directory. Any exception leaves both sizes
     * at their previous values.
     */
    private static void initSpaceInfo() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The block product is computed in long and only then divided as double. Example:
            // 1,000,000 available blocks × 4096 bytes = 4,096,000,000 bytes, which is about
            // 3906.25 MB.
            availableSpaceMB = stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024.0 / 1024.0;
            totalSpaceMB = stat.getBlockCountLong() * stat.getBlockSizeLong() / 1024.0 / 1024.0;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    // The same password always gives the same key (a seeded SecureRandom does not).
    private static SecretKeySpec aesKey(String password) throws Exception {
        return new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes("utf-8")), 16), "AES");
    }

    /**
     * Encodes the text as UTF-8 and encrypts it with the transformation named only "AES", so mode
     * and padding are the provider's defaults. aesDecryptByBytes must use the same password to
     * recover it.
     */
    public static byte[] aesEncryptToBytes(String content, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(password));
        return cipher.doFinal(content.getBytes("utf-8"));
    }

    /**
     * Reverses aesEncryptToBytes. A wrong password or altered bytes make doFinal throw, and the
     * exception goes to the caller.
     */
    public static String aesDecryptByBytes(byte[] encryptBytes, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(password));
        byte[] decryptBytes = cipher.doFinal(encryptBytes);
        return new String(decryptBytes);
    }

    /**
     * Builds a new formatter on each call. Etc/GMT+0 has a zero offset, so the result is a UTC
     * timestamp with milliseconds, such as "yyyy-MM-dd HH:mm:ss.SSS".
     */
    public static String getCurrentDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
        Date curDate = new Date();
        String currentDate = formatter.format(curDate);
        return  currentDate;
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted, when init has not run, or when the lookup
     * throws.
     */
    public static String getIMSI() {
        try {
            TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

            if ((!checkPermission(mActivity, "android.permission.READ_PHONE_STATE")))
                return null;

            return tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getIMEI() {
        try {
            checkPermission(mActivity, "android.permission.READ_PHONE_STATE");

            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports true if an su binary exists at either of the two fixed system paths; any other
     * location is not checked.
     */
    public static boolean isRoot() {
        boolean isRoot = false;
        try {
            File rootFilesPath1 = new File("/system/bin/su");
            File rootFilesPath2 = new File("/system/xbin/su");
            if((rootFilesPath1.exists()) || (rootFilesPath2.exists())){isRoot = true;}
        } catch(Exception e) {e.printStackTrace();}
        return isRoot;
    }

    public static String getIpAddress(){
        return "";
    }

    /**
     * Reads the Settings.Secure "android_id" value. Returns null if the lookup throws, for example
     * before init sets mActivity.
     */
    public static String getAndroidId(){
        String adid = null;
        try {
            adid = Settings.Secure.getString(mActivity.getContentResolver(), "android_id");
            Log.d(TAG, "getAndroidId: android id is :  " + adid);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return adid;
    }

    public static String getMacAddress() {
        return "";
    }

    /**
     * Converts block size to KB with integer division before multiplying. Example: 4096-byte
     * blocks give 4, times the block count, in kilobytes.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        int blockSize = stat.getBlockSize();
        int totalBlocks = stat.getBlockCount();
        return (blockSize / 1024) * totalBlocks;
    }

    /**
     * Single-key form; passes a null second key, which the two-key version skips.
     */
    private static String getCPUValueByKey(String key) {
        return getCPUValueByKey(key, null);
    }

    /**
     * Scans /proc/cpuinfo line by line and stops at the first line containing either key. It
     * returns everything after that line's first colon, leading whitespace included; for example,
     * "Hardware\t: X" gives " X". A missing file gives "".
     */
    private static String getCPUValueByKey(String key1, String key2) {
        String ret = "";
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                while ((ret = br.readLine()) != null) {
                    if (ret.contains(key1) || (key2 != null && ret.contains(key2))) {
                        ret = ret.split(":", 2)[1];
                        break;
                    }
                }

                br.close();
            } catch (Exception e) {
            }
        }

        // No matching line leaves ret null at the end of the file.
        return ret == null ? "" : ret;
    }

    /**
     * Runs cat on cpu0's cpuinfo_max_freq sysfs file and parses its text as a long, which is in
     * kHz by kernel convention. Returns 0 if the process fails, the output is empty or the text is
     * not a number.
     */
    private static long getCpuMaxFrequence() {
        ProcessBuilder cmd;
        String result="";
        try{
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            // Each chunk is appended as the whole 24-byte buffer, unused zero bytes included.
            // trim() later strips them, since NUL sorts below space; for example, "1804800\n" plus
            // zeros trims to "1804800".
            while(in.read(re) != -1){
                result = result + new String(re);
            }
            in.close();
        }
        catch(Exception e){
            e.printStackTrace();
            result = "";
        }

        if (result.equals(""))
            return 0;

        try {
            return Long.valueOf(result.trim());
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }

        return 0;
    }

    /**
     * True only when an active network exists and its type is Wi-Fi. No connection at all gives
     * false.
     */
    public static boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        return false;
    }

    /**
     * Two-decimal form; see the two-argument overload for the unit steps.
     */
    public static String formatSize(long bytes){
        return formatSize(bytes, false);
    }

    /**
     * Divides by 1024 while the value exceeds 900, stepping B→KB→MB→GB→TB→PB, so a result is never
     * shown above 900 of a unit. Example: 1,500,000 bytes → 1464.84 KB → 1.43 MB, formatted
     * "1.43MB", or "1.4MB" with onlyOne. Example: 950 bytes → "0.93KB".
     */
    public static String formatSize(long bytes, boolean onlyOne)
    {
        float size = bytes;
        String unit = "B";

        if (size > 900)
        {
            size /= 1024.0f;
            unit = "KB";
        }

        if (size > 900)
        {
            size /= 1024.0f;
            unit = "MB";
        }

        if (size > 900)
        {
            size /= 1024.0f;
            unit = "GB";
        }

        if (size > 900)
        {
            size /= 1024.0f;
            unit = "TB";
        }
        if (size > 900)
        {
            size /= 1024.0f;
            unit = "PB";
        }
        String result = "";
        // Fewer decimals are kept as the number grows. onlyOne trims values from 1 to 100 to one
        // and zero decimals; values from 100 upward always get none.
        if (size < 1)
        {
            result = String.format(Locale.ENGLISH, "%.2f", size);
        }
        else if (size < 10)
        {
            result = String.format(Locale.ENGLISH, onlyOne ? "%.1f" : "%.2f", size);
        }
        else if (size < 100)
        {
            result = String.format(Locale.ENGLISH, onlyOne ? "%.0f" : "%.2f", size);
        }
        else
        {
            result = String.format(Locale.ENGLISH, "%.0f", size);
        }
        result += unit;
        return result;
    }

    /**
     * Hashes the string with MD5 and returns 32 uppercase hex characters, or "" if the MD5 digest
     * cannot be obtained.
     */
    private static String md5Encode(String str)
    {
        MessageDigest md = null;

        try
        {
            md = MessageDigest.getInstance("MD5");
        }
        catch (Exception exp)
        {
            AnalyticsLogger.ELog(CLASS_NAME + exp.getLocalizedMessage());
            return "";
        }

        char[] cs = str.toCharArray();
        byte[] bs = new byte[cs.length];
        for (int i = 0; i < cs.length; i++)
        {
            // Each char is cast to a byte, keeping only its low 8 bits, so characters above U+00FF
            // hash differently than under a real UTF-8 encoding.
            bs[i] = (byte) cs[i];
        }

        byte[] result = md.digest(bs);
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < result.length; i++)
        {
            // The mask turns the signed byte into 0–255, and the padding keeps two digits per
            // byte. Example: byte 0x0A gives "a", padded to "0a", later uppercased to "0A".
            int hex = result[i] & 0xFF;
            if (hex < 16)
            {
                hexString.append("0");
            }

            hexString.append(Integer.toHexString(hex));
        }

        return hexString.toString().toUpperCase();
    }

    /**
     * Copies each entry with its value's toString(). Entries whose value is null are dropped
     * rather than mapped to "null".
     */
    public static HashMap<String, String> convertToStringMap(HashMap<String, Object> data)
    {
        HashMap<String, String> newData = new HashMap<String, String>();

        Iterator<Map.Entry<String, Object>> iter = data.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, Object> entry = iter.next();

            Object object = entry.getValue();
            String key = entry.getKey();
            if (object != null) {
                newData.put(key, object.toString());
            }
        }

        return newData;
    }

    public static String getPlatform() {
        return "Android";
    }

    /**
     * Reads Build.SERIAL through reflection, falling back to "" if that fails. It then MD5-hashes
     * the Android id followed by the serial. If getAndroidId returns null, string concatenation
     * inserts the text "null".
     */
    public static String getUDID() {
        String serial = "";
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        String udid = md5Encode(getAndroidId() + serial);

        return udid;
    }

    /**
     * Counts entries under /sys/devices/system/cpu whose whole name is "cpu" plus one digit, so
     * cpu0–cpu9 count and cpu10 does not. Any exception, such as listFiles returning null, yields
     * 1.
     */
    public static int getNumCores() {
        // Filters the directory listing down to CPU devices
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Needs activityManager, which init assigns just before calling this. getMemoryClass is the
     * per-app heap limit in MB, and totalMem is converted from bytes to MB.
     */
    private void initMemInfo() {
        heapSize = activityManager.getMemoryClass();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);

         totalMemoryMB = info.totalMem / (1024.0 * 1024.0);
         threshold = info.threshold;

    }

    /**
     * Picks a reference resolution from the long-to-short side ratio and derives per-axis scales
     * from it. Example: a 1920×1080 landscape screen has ratio 1.78, which is above the first
     * bound, so the reference is 1136×640. widthScale is then 1920/1136 ≈ 1.69 and heightScale
     * 1080/640 ≈ 1.69.
     */
    private void initScreenInfo() {
        Display display;
        display = mActivity.getWindowManager().getDefaultDisplay();
        boolean isLandscape = (display.getWidth() > display.getHeight());

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        float value = isLandscape ? 1.0f * screenWidth / screenHeight : 1.0f * screenHeight / screenWidth;

        float standardWidth = 640.0f;
        float standardHeight = 960.0f;

        if (value > 1.6388888f) {
            standardWidth = isLandscape ? 1136.0f : 640.0f;
            standardHeight = isLandscape ? 640.0f : 1136.0f;
        } else if (value < 17.0f / 12.0f) {
            standardWidth = isLandscape ? 1024.0f : 768.0f;
            standardHeight = isLandscape ? 768.0f : 1024.0f;
        } else {
            standardWidth = isLandscape ? 960.0f : 640.0f;
            standardHeight = isLandscape ? 640.0f : 960.0f;
        }

        widthScale = screenWidth / standardWidth;
        heightScale = screenHeight / standardHeight;

    }

    /**
     * language is the locale's display name, such as "English", whereas getLocaleLanguage returns
     * the ISO code. Both are read once here.
     */
    private void initSysInfo() {
        language = java.util.Locale.getDefault().getDisplayLanguage();
        country = java.util.Locale.getDefault().getCountry();
        timeZone = TimeZone.getDefault().getID();
    }

    /**
     * Reads the version and label of this app's own package. On NameNotFoundException, all three
     * fields keep their previous values.
     */
    private void initAppInfo() {
        String pckName = getPackageName();
        PackageManager pm = mActivity.getPackageManager();

        try {
            PackageInfo info = pm.getPackageInfo(pckName, 0);
            ApplicationInfo mInfo = pm.getApplicationInfo(pckName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            appName = pm.getApplicationLabel(mInfo).toString();
        } catch (PackageManager.NameNotFoundException exp) {
            exp.printStackTrace();
        }
    }

    public static ActivityManager getActivityManager() {
        return activityManager;
    }

    public static ConnectivityManager getConnectManager() {
        return connectManager;
    }

    public static String getSessionID() {
        return sessionID;
    }

    public static long getCpuMaxFreq() {
        return cpuMaxFreq;
    }

    public static String getCpuVendor() {
        return cpuVendor;
    }

    public static String getCpuArchitecture() {
        return cpuArchitecture;
    }

    public static String getCpuModelName() {
        return cpuModelName;
    }

    public static int getCpuProcessorCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Pipe-joined with a trailing separator: "phone|gpuVendor|gpuModel|".
     */
    public static String getPhoneInfo() {
        return phone + "|" + gpuVendor + "|" + gpuModel + "|";
    }

    public static int getHeapSize() {
        return heapSize;
    }

    /**
     * Finds the running process whose name equals the package name and converts its total private
     * dirty memory from KB to MB. For example, 51,200 KB gives 50.0. Returns 0 when no process
     * matches.
     */
    public static double getRunningAppMemoryMB() {
        double ret = 0.0f;

        try {
            List<ActivityManager.RunningAppProcessInfo> appProcess = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : appProcess) {
                if (process.processName.equals(getPackageName())) {
                    android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{process.pid});
                    ret = memoryInfo[0].getTotalPrivateDirty() / 1024.0;
                }
            }

        } catch (Exception exp) {
            // keep the last value read
        }

        return ret;
    }

    /**
     * Queried live on each call, unlike the total memory cached at init. Converts bytes to MB.
     */
    public static double getAvailableMemoryMB() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info.availMem / (1024.0 * 1024.0);
    }

    public static double getTotalMemoryMB() {
        return totalMemoryMB;
    }

    public static long getThreshold() {
        return threshold;
    }

    public static double getAvailableSpaceMB() {
        return availableSpaceMB;
    }

    public static double getTotalSpaceMB() {
        return totalSpaceMB;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getDeviceFullName(){
        return fullName;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getCountry() {
        return country;
    }

    public static String getTimeZone() {
        return timeZone;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getDeviceVersion() {
        return deviceVersion;
    }

    /**
     * Maps the telephony network type code to a label. Any code not listed gives "New type of
     * network", and any exception, such as missing init, gives "error".
     */
    public static String getNetworkType() {
        String typeName = "";

        try {
            TelephonyManager telManager = (TelephonyManager) mActivity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int type = telManager.getNetworkType();

            switch (type) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    typeName = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    typeName = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    typeName = "eHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    typeName = "EVDO rev. 0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    typeName = "EVDO rev. A";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    typeName = "EVDO rev. B";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    typeName = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    typeName = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    typeName = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    typeName = "HSPA+";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    typeName = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    typeName = "iDen";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    typeName = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    typeName = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    typeName = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    // Telephony reports unknown when there is no cellular data network, so this
                    // falls back to checking whether the active network is Wi-Fi.
                    typeName = isWifi() ? "Wifi" : "Unknown";
                    break;

                default:
                    typeName = "New type of network";
                    break;
            }
        } catch (Exception e) {
            typeName = "error";
        }

        return typeName;
    }

    public static String getGpuVendor() {
        return gpuVendor;
    }

    public static String getGpuModel() {
        return gpuModel;
    }

    /**
     * In this class, the GPU fields are set only through these two setters; until then they stay
     * "".
     */
    public static void setGpuVendor(String vender) {
        AnalyticsLogger.DLog("AnalyticsUtils.setGpuVender:" + vender);
        gpuVendor = vender;
    }

    public static void setGpuModel(String model) {
        AnalyticsLogger.DLog("AnalyticsUtils.setGpuModel:" + model);
        gpuModel = model;
    }

    /**
     * Read from the current default Locale on each call, so locale changes after init show up here
     * but not in getCountry.
     */
    public static String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceSerial() {
        String serial = android.os.Build.SERIAL;
        return serial;
    }

    public static String getPackageName() {
        return mActivity.getPackageName();
    }

    /**
     * Returns the byte length of the installed APK at sourceDir, or 0 if the lookup fails.
     */
    public static long getPackageSize() {
        long size = 0;

        try {
            String appFile = mActivity.getPackageManager().getApplicationInfo(getPackageName(), 0).sourceDir;
            size = new File(appFile).length();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return size;
    }

    /**
     * Play Services availability returns 0 on success. The helper also returns 1 when the
     * reflective call fails, which yields "Unknown".
     */
    public static String getMarketType() {
        int playServicesAvailable = googlePlayServicesAvailable(mActivity);
        if (playServicesAvailable == 0)
            return "Google Play";
        else
            return "Unknown";
    }

    public static String getDocPath() {
        return docPath;
    }

    public static String getCachePath() {
        return cachePath;
    }

    public static String getAppPath() {
        return appPath;
    }

    public static String getHomePath() {
        return homePath;
    }

    public static String getTempPath() {
        return tempPath;
    }

    public static float getWidthScale() {
        return widthScale;
    }

    public static float getHeightScale() {
        return heightScale;
    }

    /**
     * Smaller of the two axis scales; with the 1920×1080 example, it is the height scale, ≈1.6875
     * against ≈1.690.
     */
    public static float getMinScale() {
        return widthScale > heightScale ? heightScale : widthScale;
    }

    public static float getMaxScale() {
        return widthScale > heightScale ? widthScale : heightScale;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static AnalyticsUtils sharedInstance() {
        return sharedInstance;
    }

    /**
     * Sets the Activity and services first, because initMemInfo reads activityManager and the
     * later steps read mActivity. The two advertising-id steps return at once and finish in the
     * background.
     */
    public void init(Activity activity) {
        mActivity = activity;
        activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        connectManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        initMemInfo();
        initScreenInfo();
        initSysInfo();
        initAppInfo();
        initPhoneInfo();
        initSpaceInfo();
        initGoogleAID();
        InitOAID();
    }

    /**
     * Runs on an AsyncTask thread because the Google advertising-id lookup blocks. The id is
     * stored only when Play Services reports success, and failures leave googleAid at "".
     */
    private static void initGoogleAID() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String googleAid = "";

                try {
                    int code = googlePlayServicesAvailable(mActivity);
                    if (code == 0) { // ConnectionResult.SUCCESS
                        googleAid = googlePlayAdvertisingId(mActivity);
                        synchronized (AnalyticsUtils.class) {
                            AnalyticsUtils.googleAid = googleAid;
                        }
                        AnalyticsLogger.DLog(CLASS_NAME + " acquired google advertising id:" + AnalyticsUtils.googleAid);
                    } else {
                        AnalyticsLogger.DLog(CLASS_NAME + " failed to get google advertising id, code " + code);
                    }

                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                return googleAid;
            }
        }.execute();
    }

    public static synchronized String getGoogleAid() {
        return googleAid;
    }

    /**
     * Asks the Huawei ads identifier client for the OAID. Returns "" when it gives no info or
     * throws IOException; any other exception reaches the caller, whose catch block handles it.
     */
    private static String HWAdvertisingOAID(final Context mContext) {
        AdvertisingIdClient.Info advertisingIdInfo = null;
        try {
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            if (null != advertisingIdInfo) {
                return advertisingIdInfo.getId();
            } else {
                Log.e(TAG, "can not get HW OAID");
            }
        } catch (IOException e) {
            Log.e(TAG, "getAdvertisingIdInfo IOException");
        }
        return "";
    }

    /**
     * Turns on OAID collection in AppsFlyer, then fetches the Huawei OAID on an AsyncTask thread.
     * The field is assigned under the class lock that getHWOAID also holds.
     */
    private static void InitOAID() {
        AppsFlyerLib.getInstance().setCollectOaid(true);

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String initOAID = "";

                try {
                    initOAID = HWAdvertisingOAID(mActivity);
                    synchronized (AnalyticsUtils.class) {
                        AnalyticsUtils.hwOAID = initOAID;
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                Log.e(TAG, "initOAID " + AnalyticsUtils.hwOAID);
                return initOAID;
            }
        }.execute();
    }

    public static synchronized String getHWOAID() {
        return hwOAID;
    }

    /**
     * Returns the first-open date stored under "appFirstOpenDate" in the "setting" preferences. On
     * first call it computes the current UTC time, saves it with the synchronous commit() and
     * returns it, so later calls return the same string.
     */
    public static String getAppFirstOpenDate() {

        Log.d(TAG, "getAppFirstOpenDate: ");

        SharedPreferences pref = mActivity.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        String appFirstOpenDate = pref.getString("appFirstOpenDate", "");

        if (appFirstOpenDate != null && !"".equals(appFirstOpenDate)) {
            Log.d(TAG, "getAppFirstOpenDate: app first open date is " + appFirstOpenDate);
            return appFirstOpenDate;
        } else {
            Calendar calendar = Calendar.getInstance();
            int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
            int dstOffset = calendar.get(Calendar.DST_OFFSET);
            // Subtracting the zone and DST offsets and then formatting in the default zone prints
            // UTC wall-clock time. Example: at UTC+8, 16:00 local minus 28,800,000 ms formats as
            // 08:00.
            calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
            calendar.setTimeInMillis(calendar.getTimeInMillis());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String dateString = sdf.format(calendar.getTime());

            Log.d(TAG, "getAppFirstOpenDate: utc date string is " + dateString);

            SharedPreferences.Editor edit = pref.edit();
            edit.putString("appFirstOpenDate", dateString);
            edit.commit();
            Log.d(TAG, "getAppFirstOpenDate: get app first open date by local time : " + dateString);
            return dateString;
        }

    }

    /**
     * Defaults to true and returns false only when the two dates lie within DATE_INTERVAL days of
     * each other, in either order. An empty first-open date falls back to comparing against now.
     * Unparseable dates keep the result true.
     */
    public static boolean isRegularUser(String accountCreateDate, String appFirstOpenDate) {
        boolean isRegularUser = true;
        if(accountCreateDate == null || accountCreateDate.equals("")) {
            Log.d(TAG, "isRegularUser: registerDate should not be null or empty.");
            return isRegularUser;
        }
        if(appFirstOpenDate == null || appFirstOpenDate.equals("")) {
            return isRegularUser(accountCreateDate);
        }
        else {

            Log.d(TAG, "isRegularUser: \n register date is : " + accountCreateDate + "\n app first open date is " + appFirstOpenDate + "\n");

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date registerDatePd = format.parse(accountCreateDate);
                Date firstOpenDatePd = format.parse(appFirstOpenDate);

                long diff = registerDatePd.getTime() - firstOpenDatePd.getTime();


                // The long division truncates to whole days before abs. Example: 15 days 23 hours
                // gives 15, which is not over 15, so false; 16 days gives true.
                double dateDiff = Math.abs(diff / (1000 * 60 * 60 * 24));
                if (dateDiff <= DATE_INTERVAL) {
                    isRegularUser = false;
                }

            } catch (ParseException e) {
                e.printStackTrace();

            }

            return isRegularUser;
        }
    }

    /**
     * Compares the register date with the current UTC time, built the same way as in
     * getAppFirstOpenDate, using the same 15-day window.
     */
    public static boolean isRegularUser(String registerDate) {

        Log.d(TAG, "isRegularUser: ");
        boolean isRegularUser = true;
        if(registerDate == null || registerDate.equals("")) {
            Log.d(TAG, "isRegularUser: registerDate should not be null or empty.");
            return isRegularUser;
        }
        else {
            Calendar calendar = Calendar.getInstance();
            int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
            int dstOffset = calendar.get(Calendar.DST_OFFSET);
            calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
            calendar.setTimeInMillis(calendar.getTimeInMillis());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String dateString = sdf.format(calendar.getTime());
            Date curDate = null;
            try {
                // Formatting and reparsing with a seconds-only pattern drops milliseconds, so both
                // sides of the difference have the same precision.
                curDate = sdf.parse(dateString);
            } catch (android.net.ParseException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                Date registerDatePd = sdf.parse(registerDate);

                long diff = curDate.getTime() - registerDatePd.getTime();


                double dateDiff = Math.abs(diff/(1000*60*60*24));
                if (dateDiff <= DATE_INTERVAL) {
                    isRegularUser = false;
                }

            } catch (ParseException e) {
                e.printStackTrace();

            }

            return isRegularUser;
        }
    }

    /**
     * Uses reflection so Play Services is not needed at compile time. Returns 1 when the class is
     * missing or any reflective step fails; otherwise it returns the availability code, where 0
     * means success.
     */
    private static int googlePlayServicesAvailable(Context context) {
        int ret = 1;

        try {
            Class googleApiClass = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            Method getInstance = googleApiClass.getMethod("getInstance");

            Object googleApiObject = getInstance.invoke(null);

            Method isGooglePlayServicesAvailable = googleApiClass.getMethod("isGooglePlayServicesAvailable", Context.class);

            ret = (int) isGooglePlayServicesAvailable.invoke(googleApiObject, context);
        } catch (Exception exp) {
        }

        return ret;
    }

    /**
     * Looks up the Google advertising id reflectively and returns "" on any failure or a null id.
     * The call blocks, so the callers here run it on a thread or AsyncTask.
     */
    private static String googlePlayAdvertisingId(Context context) {
        String ret = "";

        try {
            Class googleApClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = googleApClass.getMethod("getAdvertisingIdInfo", Context.class);

            Object infoObject = getAdvertisingIdInfo.invoke(null, context);

            Class infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Method getId = infoClass.getMethod("getId");

            String gid = (String) getId.invoke(infoObject);
            if (gid != null) {
                ret = gid;
            }

        } catch (Exception exp) {

        }

        return ret;
    }

}
