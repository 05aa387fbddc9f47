/*
 * Runs AppInfoUtil under Robolectric and pins down its behaviour: number and text conversion,
 * package, device and install data, calendar-day counting in Beijing time, and locale and
 * time-zone reporting. Each test starts from the shadow package manager's PackageInfo with
 * versionName 1.0 and an emptied static version cache, so cached results do not carry from test to
 * test. Tests that change the default time zone rely on tearDown to restore the zone captured when
 * the test instance was built. Stored values are read and planted through SharedPreferencesUtil
 * under the keys AppInfoUtil is expected to use.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.os.LocaleList;

import com.pdragon.common.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilTest {

    /**
     * 86,400,000 ms; divided by 1000 it gives the 86,400 seconds per day used with the stored play
     * time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    // 2024-01-01 00:00 in Beijing (UTC+8)
    private static final long BEIJING_2024 = 1704038400000L;

    /**
     * Captured per test instance, before any test changes the default, so tearDown can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context context;
    private PackageInfo packageInfo;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This is the object the shadow package manager hands out, so later edits to its fields
        // reach AppInfoUtil.
        packageInfo = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        packageInfo.versionName = "1.0";
        clearCachedVersionName();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    // A new app process starts with empty static caches.
    private static void clearCachedVersionName() throws Exception {
        Field field = AppInfoUtil.class.getDeclaredField("versionName");
        field.setAccessible(true);
        // setAccessible lets reflection write the private static field.
        field.set(null, "");
    }

    @Test
    public void toIntReadsTextAndNumbersAndThrowsOnBadText() {
        assertEquals(12, AppInfoUtil.toInt("12"));
        // Doubles are truncated toward zero, not rounded.
        assertEquals(3, AppInfoUtil.toInt(3.9));
        assertEquals(0, AppInfoUtil.toInt(null));
        assertEquals(0, AppInfoUtil.toInt(""));
        // The literal text null counts as empty, while other non-numeric text throws below.
        assertEquals(0, AppInfoUtil.toInt("null"));
        assertThrows(NumberFormatException.class, () -> AppInfoUtil.toInt("abc"));
    }

    @Test
    public void toIntOrDefaultGivesDefaultForEmptyAndBadText() {
        assertEquals(12, AppInfoUtil.toIntOrDefault("12", 7));
        assertEquals(7, AppInfoUtil.toIntOrDefault(null, 7));
        assertEquals(7, AppInfoUtil.toIntOrDefault("null", 7));
        assertEquals(7, AppInfoUtil.toIntOrDefault("abc", 7));
    }

    @Test
    public void toStringValueFormatsDates() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertNull(AppInfoUtil.toStringValue(null));
        assertEquals("a", AppInfoUtil.toStringValue("a"));
        // 11,045,000 ms is 3 h 4 min 5 s, added to one day past the epoch; the UTC default above
        // fixes the text.
        assertEquals("1970-01-02 03:04:05", AppInfoUtil.toStringValue(new Date(DAY + 11045000L)));
        assertEquals("42", AppInfoUtil.toStringValue(42L));
    }

    @Test
    public void getPackageNameGivesTheAppsPackage() {
        assertEquals("org.robolectric.default", AppInfoUtil.getPackageName(context));
    }

    @Test
    public void getDeviceIdIsMadeOnceAndStored() {
        String id = AppInfoUtil.getDeviceId(context);
        // Throws if the id is not UUID text, which fails the test.
        UUID.fromString(id);
        assertEquals(id, SharedPreferencesUtil.getInstance().getString(context, "NDS_DBT_DEVICE_ID", ""));
        assertEquals(id, AppInfoUtil.getDeviceId(context));
    }

    @Test
    public void getFirstInstallTimeReadsPackageInfoAndGivesZeroWhenUnknown() {
        packageInfo.firstInstallTime = 1700000000000L;
        assertEquals(1700000000000L, AppInfoUtil.getFirstInstallTime(context));

        // The package manager knows no such package, so the lookup fails and 0 is expected.
        Context unknown = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "not.installed";
            }
        };
        assertEquals(0, AppInfoUtil.getFirstInstallTime(unknown));
    }

    @Test
    public void getInstallVersionKeepsTheFirstVersionAfterAnUpgrade() throws Exception {
        assertEquals("1.0", AppInfoUtil.getInstallVersion(context));

        packageInfo.versionName = "2.0";
        // Without clearing, getVersionName would keep answering 1.0 from its cache.
        clearCachedVersionName();
        assertEquals("2.0", AppInfoUtil.getVersionName(context));
        assertEquals("1.0", AppInfoUtil.getInstallVersion(context));
    }

    @Test
    public void daysBetweenCountsBeijingCalendarDays() {
        // The last millisecond of the same Beijing day still counts as zero days.
        assertEquals(0, AppInfoUtil.daysBetween(BEIJING_2024, BEIJING_2024 + DAY - 1));
        // 23:59 on 2023-12-31 to 00:00 on 2024-01-01, either order
        assertEquals(1, AppInfoUtil.daysBetween(BEIJING_2024 - 60000, BEIJING_2024));
        assertEquals(1, AppInfoUtil.daysBetween(BEIJING_2024, BEIJING_2024 - 60000));
        // 2024 is a leap year, 2023 is not
        assertEquals(366, AppInfoUtil.daysBetween(BEIJING_2024, BEIJING_2024 + 366 * DAY));
        // 2023-01-01 to 2024-01-01 is 365 days, then 366 to 2025-01-01, then 2 more to 2025-01-03.
        assertEquals(365 + 366 + 2, AppInfoUtil.daysBetween(BEIJING_2024 - 365 * DAY, BEIJING_2024 + 368 * DAY));
    }

    @Test
    public void getPlayDaysStartsAtOneAndCountsFromTheStoredDay() {
        // Seconds, matching the int stored under user_firstPlayTime; the delta of 5 below allows
        // for the clock moving during the call.
        long before = System.currentTimeMillis() / 1000;
        assertEquals(1, AppInfoUtil.getPlayDays(context));
        int stored = SharedPreferencesUtil.getInstance().getInt(context, "user_firstPlayTime", 0);
        assertEquals(before, stored, 5);

        // Moves the stored start back 172,800 seconds, two days, so the count becomes 3 with the
        // first day counted as 1.
        SharedPreferencesUtil.getInstance().putInt(context, "user_firstPlayTime", (int) (stored - 2 * DAY / 1000));
        assertEquals(3, AppInfoUtil.getPlayDays(context));
    }

    @Test
    public void getLocaleTakesTheFirstPreferredLocale() {
        LocaleList.setDefault(new LocaleList(Locale.forLanguageTag("pt-BR"), Locale.US));
        assertEquals(new Locale("pt", "BR"), AppInfoUtil.getLocale(context));
        assertEquals("pt-BR", AppInfoUtil.getLanguageTag(context));
    }

    @Test
    public void timeZoneNameAndOffsetInHours() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("IST", AppInfoUtil.getTimeZoneName(context));
        // Kolkata is UTC+5:30; 5.5 is exact in float, so a zero delta works.
        assertEquals(5.5f, AppInfoUtil.getTimeZoneOffsetHours(), 0f);
    }

    @Test
    public void getVersionNameIsCachedOnceFound() {
        assertEquals("1.0", AppInfoUtil.getVersionName(context));
        packageInfo.versionName = "2.0";
        // No cache clear here, so the changed PackageInfo is not read again.
        assertEquals("1.0", AppInfoUtil.getVersionName(context));
    }
}
