/*
 * Formats dates as year-month-day hour:minute:second text through the single Companion instance,
 * since DateUtils itself cannot be constructed.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public final class DateUtils {

    public static final Companion Companion = new Companion();

    private DateUtils() {
    }

    public static final class Companion {

        private Companion() {
        }

        // 格式化为 yyyy-MM-dd HH:mm:ss（默认时区）
        public String format(Date date) {
            // A new formatter is made on every call; Locale.US keeps the digits ASCII.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
        }
    }
}
