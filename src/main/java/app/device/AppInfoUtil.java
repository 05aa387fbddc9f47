/*
 * Gathers app and device facts for an Android app: a persisted random device ID, install time,
 * first-seen version, days played, locale, time zone and version name, plus loose int and string
 * converters. Values that must survive restarts are stored through SharedPreferencesUtil keys,
 * while static fields keep the latest result in memory. getInstallVersion builds on
 * getVersionName, and getPlayDays builds on daysBetween, which counts calendar days in GMT+8.
 */
package app.device;

import util.DateUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.pdragon.common.SharedPreferencesUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 获取app基础自定义信息
 *
 */
public abstract class AppInfoUtil {

    /**
     * Mirrors the last ID returned by getDeviceId; the persisted preference remains the source of
     * truth.
     */
    private static String deviceId = "";
    /**
     * In-memory cache for getVersionName; an empty value means the package lookup has not yet
     * succeeded.
     */
    private static String versionName = "";
    // 初次安装版本号
    private static String installVersion = "";
    // 首次打开app的时间（毫秒）
    private static long firstPlayTimeMillis = 0;

    // 转成 int
    public static int toInt(Object object) {
        int result = 0;
        // Null, empty and the literal text "null" all map to 0 instead of failing.
        if (object == null) {
            return result;
        }
        if ("".equals(object)) {
            return result;
        }
        if ("null".equals(object)) {
            return result;
        }
        if (object instanceof String) {
            // Non-numeric text such as "12a" throws NumberFormatException here; callers wanting a
            // fallback use toIntOrDefault.
            return Integer.parseInt((String)object);
        } else if (object instanceof Number) {
            // Fractions are truncated, so 3.9 gives 3.
            return ((Number)object).intValue();
        } else {
            return Integer.parseInt(object.toString());
        }
    }

    // 转成 int，失败时返回默认值
    public static int toIntOrDefault(Object object, int defaultValue) {
        if (object == null) {
            return defaultValue;
        } else {
            // Catches any exception from toInt, for example a parse failure, and turns it into the
            // default value.
            try {
                if ("".equals(object)) {
                    return defaultValue;
                } else if ("null".equals(object)) {
                    return defaultValue;
                } else {
                    return toInt(object);
                }
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    // 转成 String
    public static String toStringValue(Object object) {
        if(object == null) {
            return null;
        }

        if(object instanceof String) {
            return (String)object;
        }
        // Dates are formatted by DateUtils; every other non-string value falls back to its
        // toString().
        if(object instanceof Date) {
            return DateUtils.Companion.format((Date)object);
        }
        return object.toString();
    }

    public static String getPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }

    /**
     * 设备ID
     */
    public static String getDeviceId(Context context) {
        // A stored ID takes priority, so the same value is returned on every later call until the
        // app's preferences are cleared.
        String deviceId = SharedPreferencesUtil.getInstance().getString(context, "NDS_DBT_DEVICE_ID", "");

        if(!TextUtils.isEmpty(deviceId)) {
            AppInfoUtil.deviceId = deviceId;
            return deviceId;
        }

        if(TextUtils.isEmpty(deviceId)) {
            // Only reached on first use; a random UUID is created and then persisted below.
            deviceId = UUID.randomUUID().toString();
        }

        AppInfoUtil.deviceId = deviceId;
        SharedPreferencesUtil.getInstance().putString(context, "NDS_DBT_DEVICE_ID", deviceId);
        return deviceId;
    }

    /**
     * 安装(首次)时间
     */
    public static long getFirstInstallTime(Context context) {
        long time = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            time = packageInfo.firstInstallTime;
            // 时间戳有效性校验
            String checkStr = "1586346885710";// 基准值：时间戳北京时间2020-04-08
            // Length and sign check on the reported install timestamp; any exception from the
            // lookup leaves 0 as the result.
            if(String.valueOf(time).length() > checkStr.length() || time <= 0) {
                Throwable addInfo = new Throwable("获取获取首次安装时间异常：" + time);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 初次安装版本号
     */
    public static String getInstallVersion(Context context) {
        String installVersion = SharedPreferencesUtil.getInstance().getString(context, "NDS_APP_INSTALL_VERSION", "");

        // The first call records the version running at that moment, and later calls return that
        // stored value even after upgrades.
        if(TextUtils.isEmpty(installVersion)) {
            AppInfoUtil.installVersion = getVersionName(context);
            SharedPreferencesUtil.getInstance().putString(context, "NDS_APP_INSTALL_VERSION", AppInfoUtil.installVersion);
        }else {
            AppInfoUtil.installVersion = installVersion;
        }

        return AppInfoUtil.installVersion;
    }

    /**
     * 计算两个日期之间的天数
     */
    public static int daysBetween(long smdate, long bdate) {

        long time1 = smdate;
        long time2 = bdate;
        // Orders the arguments so the result is never negative.
        if (smdate > bdate) {
            time1 = bdate;
            time2 = smdate;
        }
        // 转换为标准时间
        Date date1 = new Date(time1);
        Date date2 = new Date(time2);
        // 转换为北京时间
        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
        cal2.setTime(date2);
        // 获取日期对应的年中日
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        // 获取日期对应的年份
        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);

        // 不同年
        if (year1 != year2) {
            int timeDistance = 0;
            // 累加相隔年份的天数（区分闰年）
            for (int i = year1; i < year2; i++) {
                // Gregorian leap rule: 2000 adds 366 days, 1900 adds 365.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    timeDistance += 366;
                } else {
                    timeDistance += 365;
                }
            }

            // Example: day 365 of a 365-day year to day 2 of the next year gives 365 + (2 - 365) =
            // 2.
            return timeDistance + (day2 - day1);
        } else {
            // 同年
            System.out.println("判断day2 - day1 : " + (day2 - day1));
            return day2 - day1;
        }
    }

    // 开始玩的天数(本地保存)
    public static int getPlayDays(Context context) {
        // The first-play time is kept in seconds as an int; 0 means it has not been recorded yet.
        long firstPlayTime = SharedPreferencesUtil.getInstance().getInt(context, "user_firstPlayTime", 0);
        if (firstPlayTime == 0) {// 首次：记录当前时间（秒）
            firstPlayTime = System.currentTimeMillis() / 1000;
            SharedPreferencesUtil.getInstance().putInt(context, "user_firstPlayTime", (int) firstPlayTime);
        }

        firstPlayTimeMillis = firstPlayTime * 1000;
        long currentTime = System.currentTimeMillis();

        if (firstPlayTimeMillis == 0)
            return 1;
        else if (firstPlayTimeMillis > 0)
            return daysBetween(firstPlayTimeMillis, currentTime) + 1;
        else
            return 0;
    }

    public static Locale getLocale(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, the first entry of the default locale list is the user's
            // preferred locale.
            locale = LocaleList.getDefault().get(0);
        }else {
            locale = Locale.getDefault();
        }

        return locale;
    }

    /**
     * APP语言代码
     */
    public static String getLanguageTag(Context context) {
        return getLocale(context).toLanguageTag();
    }

    /**
     * 获取时区名称
     */
    public static String getTimeZoneName(Context context) {
        // The short, non-daylight display name of the device's default zone.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 获取当前时区时差(小时)
     */
    public static float getTimeZoneOffsetHours() {
        TimeZone tz = TimeZone.getDefault();
        // Uses the raw offset, which ignores daylight saving; for example, 19,800,000 ms becomes
        // 330 minutes and then 5.5 hours.
        return TimeUnit.MINUTES.convert(tz.getRawOffset(), TimeUnit.MILLISECONDS) * 1.0f/60;
    }

    /**
     * 获取app版本号
     */
    public static String getVersionName(Context context) {

        // The lookup runs only while the cache is empty, so after a failed or null result it is
        // tried again on the next call.
        if(TextUtils.isEmpty(versionName)) {

            String versionName = "";

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;

            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            AppInfoUtil.versionName = versionName;
        }

        return AppInfoUtil.versionName;
    }

}
