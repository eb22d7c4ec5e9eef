/*
 * Formats millisecond durations and timestamps as text and sorts timestamps into relative buckets:
 * today, yesterday, last week, last month, this year and last year. The bucket methods share
 * static caches of labels and formats loaded from resources and of period bounds computed from the
 * current clock, where null or 0 means not yet filled. getRelativeDateLabel and getDayLabel fill
 * whatever is missing, the is* helpers fill only the bound they read, and reset clears the caches
 * so the next call recomputes against the current date and configuration.
 */
package photo.view.hd.gallery.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import photo.view.hd.gallery.R;

public class TimeFormatter {
    /**
     * formatWithPattern swaps this format's pattern on every call, so the pattern left in place is
     * the one requested last.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat defaultFormat = new SimpleDateFormat();

    private static Resources resources;

    private static Locale locale;

    private static String todayLabel;
    private static String yesterdayLabel;
    private static String lastWeekLabel;
    private static String lastMonthLabel;
    private static String thisYearLabel;
    private static String lastYearLabel;

    private static SimpleDateFormat yearFormat;
    private static SimpleDateFormat yearOnlyFormat;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat yearMonthFormat;

    /**
     * Period bounds are held in epoch milliseconds, and 0 marks a bound not yet computed, which is
     * why the readers test for 0 before comparing.
     */
    private static long todayStart;
    private static long yesterdayStart;
    private static long yearStart;
    private static long lastWeekStart;
    private static long thisWeekStart;
    private static long lastMonthStart;
    private static long thisMonthStart;
    private static long lastYearStart;
    private static long thisYearStart;

    public static String formatDuration(long d) {
        // 转换为秒
        int inSeconds = (int) (d / 1000);
        int minutes = 0;
        int seconds = 0;
        if (inSeconds >= 60) {
            minutes = inSeconds / 60;
            inSeconds = inSeconds % 60;
        }
        seconds = inSeconds;
        String duration;
        if (minutes < 10) {
            duration = "0" + minutes;
        } else {
            duration = "" + minutes;
        }
        if (seconds < 10) {
            duration += ":0" + seconds;
        } else {
            duration += ":" + seconds;
        }
        return duration;
    }

    public static String formatWithPattern(long time, String pattern) {
        defaultFormat.applyPattern(pattern);
        return defaultFormat.format(time);
    }

    /**
     * Resources, locale, bounds, labels and formats are cached on first use and stay fixed until
     * reset(), which each screen's onResume calls while loaders make labels on their own threads.
     */
    public static synchronized String getRelativeDateLabel(Context context, long dateModified) {
        if (resources == null) {
            resources = context.getResources();
        }

        if (locale == null) {
            locale = resources.getConfiguration().locale;
        }

        if (lastWeekStart == 0L || thisWeekStart == 0) {
            updateWeekBounds(locale);
        }

        if (lastMonthStart == 0L || thisMonthStart == 0L) {
            updateMonthBounds(locale);
        }

        if (yearStart == 0L) {
            yearStart = getYearStart(locale);
        }

        if (lastYearStart == 0L || thisYearStart == 0L) {
            updateYearBounds(locale);
        }

        if (yearOnlyFormat == null) {
            yearOnlyFormat =
                    new SimpleDateFormat(
                            resources.getString(R.string.date_formate_year_only), locale);
        }

        if (lastWeekLabel == null) {
            lastWeekLabel = resources.getString(R.string.last_week);
        }

        if (lastMonthLabel == null) {
            lastMonthLabel = resources.getString(R.string.last_month);
        }

        if (thisYearLabel == null) {
            thisYearLabel = resources.getString(R.string.this_year);
        }

        if (lastYearLabel == null) {
            lastYearLabel = resources.getString(R.string.last_year);
        }
        // The order of checks settles overlaps. A date in last week gets the last-week label even
        // when it also lies in last month or this year. A December date checked in January gets
        // the last-month label before the last-year check is reached. A date in the current week
        // or month that lies outside those windows falls through to the this-year label.
        if (lastWeekStart < dateModified && dateModified < thisWeekStart) {
            return lastWeekLabel;
        }

        if (lastMonthStart < dateModified && dateModified < thisMonthStart) {
            return lastMonthLabel;
        }

        // yearStart and thisYearStart both land on 1 January 00:00:00.001 of the current year,
        // though separate methods compute them. Because the comparisons are strict, that exact
        // millisecond belongs to neither the this-year nor the last-year bucket.
        if (dateModified > yearStart) {
            return thisYearLabel;
        }

        if (lastYearStart < dateModified && dateModified < thisYearStart) {
            return lastYearLabel;
        }

        // Anything older than last year, or lying exactly on a bound, is shown with the localized
        // year-only pattern.
        return yearOnlyFormat.format(new Date(dateModified));
    }

    public static String formatDate(long time) {
        return dateFormat.format(new Date(time));
    }

    public static synchronized String getDayLabel(Context context, long dateTaken) {
        if (context == null) {
            // A null context is replaced by the application context from the library holder, so
            // this method can run without a context from the caller.
            context = com.lb.library.AppContextHolder.getInstance().getContext();
        }

        if (resources == null) {
            resources = context.getResources();
        }

        if (locale == null) {
            locale = resources.getConfiguration().locale;
        }

        if (todayLabel == null) {
            todayLabel = resources.getString(R.string.today);
        }

        if (yesterdayLabel == null) {
            yesterdayLabel = resources.getString(R.string.yesterday);
        }

        if (todayStart == 0L) {
            todayStart = getTodayStart();
        }

        if (yesterdayStart == 0L) {
            // Yesterday starts one day earlier, 86,400,000 ms, and this product fits in an int.
            // Since todayStart keeps the current millisecond fraction, this bound keeps it too.
            yesterdayStart = todayStart - 24 * 60 * 60 * 1000;
        }

        if (yearFormat == null) {
            yearFormat = new SimpleDateFormat(resources.getString(R.string.date_format_year), locale);
        }
        // Only strict comparisons are used, so a time exactly equal to todayStart counts as
        // yesterday, and a time equal to yesterdayStart gets the dated format.
        if (dateTaken > todayStart) {
            return todayLabel;
        }

        if (dateTaken > yesterdayStart) {
            return yesterdayLabel;
        }

        return yearFormat.format(new Date(dateTaken));
    }

    /**
     * 格式化时分秒时长
     *
     * @param duration 时长（毫秒）
     * @return 返回时分秒格式
     */
    public static String formatDurationHms(long duration) {
        // 转换为秒
        int inSeconds = (int) (duration / 1000);
        int minutes = 0;
        int hours = 0;
        int seconds;
        if (inSeconds >= 60) {
            minutes = inSeconds / 60;
            inSeconds = inSeconds % 60;
        }
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        // The text is built piece by piece. Hours appear only when they are non-zero, and once a
        // leading field exists every later field is padded to two digits, zeros included. For
        // example, 3,605,000 ms is 1 h 0 min 5 s and gives "01:00:05", 65,000 ms gives "01:05",
        // 5,000 ms gives "00:05" and 60,000 ms gives "01:00".
        String hms = null;
        if (hours > 0) {
            if (hours < 10) {
                hms = "0" + hours;
            } else {
                hms = "" + hours;
            }
        }
        if (minutes > 0) {
            if (hms != null) {
                if (minutes < 10) {
                    hms = hms + ":0" + minutes;
                } else {
                    hms += ":" + minutes;
                }
            } else {
                if (minutes < 10) {
                    hms = "0" + minutes;
                } else {
                    hms = "" + minutes;
                }
            }
        } else {
            if (hms != null) {
                hms += ":00";
            }
        }
        seconds = inSeconds;
        if (seconds > 0) {
            if (hms != null) {
                if (seconds < 10) {
                    hms = hms + ":0" + seconds;
                } else {
                    hms += ":" + seconds;
                }
            } else {
                if (seconds < 10) {
                    hms = "00:0" + seconds;
                } else {
                    hms = "00:" + seconds;
                }
            }
        } else {
            if (hms != null) {
                hms += ":00";
            }
        }
        // A duration under one second leaves every field at zero and hms still null, so it is
        // reported as "00:01".
        if (hms == null) {
            hms = "00:01";
        }
        return hms;
    }


    public static String formatYearMonth(long date) {
        if (yearMonthFormat == null) {
            // The format is created lazily with the default locale, because no locale is passed to
            // it.
            yearMonthFormat = new SimpleDateFormat("yyyy.MM");
        }

        return yearMonthFormat.format(new Date(date));
    }

    public static void updateMonthBounds(Locale locale) {
        // Calendar month starts at 0.
        Calendar startCalendar = Calendar.getInstance(locale != null ? locale : Locale.getDefault());
        startCalendar.setTimeInMillis(System.currentTimeMillis());
        startCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 1);
        thisMonthStart = startCalendar.getTimeInMillis();
        int month = startCalendar.get(Calendar.MONTH);
        if (month == Calendar.JANUARY) {
            startCalendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR) - 1);
            startCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        } else {
            startCalendar.set(Calendar.MONTH, month - 1);
        }
        lastMonthStart = startCalendar.getTimeInMillis();
    }

    public static void updateWeekBounds(Locale locale) {
        // thisWeekStart is midnight today moved back to the locale's first day of the week, which
        // is Sunday or Monday depending on the locale. Last week starts exactly 7 × 86,400,000 =
        // 604,800,000 ms earlier, a value that still fits in an int.
        Calendar weekStart = Calendar.getInstance(locale != null ? locale : Locale.getDefault());
        weekStart.set(Calendar.HOUR_OF_DAY, 0);
        weekStart.clear(Calendar.MINUTE);
        weekStart.clear(Calendar.SECOND);
        weekStart.clear(Calendar.MILLISECOND);
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
        thisWeekStart = weekStart.getTimeInMillis();
        lastWeekStart = thisWeekStart - 24 * 60 * 60 * 1000 * 7;
    }

    public static void updateYearBounds(Locale locale) {
        // Calendar month starts at 0.
        Calendar startCalendar = Calendar.getInstance(locale != null ? locale : Locale.getDefault());
        startCalendar.setTimeInMillis(System.currentTimeMillis());
        startCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        startCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 1);
        thisYearStart = startCalendar.getTimeInMillis();
        startCalendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR) - 1);
        lastYearStart = startCalendar.getTimeInMillis();
    }

    public static long getTodayStart() {
        // Subtracts the elapsed hours, minutes and seconds in the default time zone but keeps the
        // millisecond part. At 14:30:15.250 it removes 52,215 s and returns 00:00:00.250 of today.
        long timeMillis = System.currentTimeMillis();
        Date now = new Date(timeMillis);
        return timeMillis - (now.getHours() * 60 * 60 + now.getMinutes() * 60 + now.getSeconds()) * 1000;
    }

    public static long getYearStart(Locale locale) {
        // Gives the same instant as thisYearStart from updateYearBounds and is used to fill
        // yearStart.
        Calendar startCalendar = Calendar.getInstance(locale != null ? locale : Locale.getDefault());
        startCalendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar month starts at 0.
        startCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        startCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 1);
        return startCalendar.getTimeInMillis();
    }

    public static boolean isAfterLastYearStart(long dateTaken) {
        // These checks fill only the bound they compare against and pass the cached locale. That
        // locale may still be null if no labeling call has run yet, and the update methods then
        // use the default locale.
        if (lastYearStart == 0L) {
            updateYearBounds(locale);
        }
        return lastYearStart < dateTaken;
    }

    public static boolean isInLastMonth(long dateModified) {
        if (lastMonthStart == 0L || thisMonthStart == 0L) {
            updateMonthBounds(locale);
        }
        return lastMonthStart < dateModified && dateModified < thisMonthStart;
    }

    public static boolean isInLastWeek(long dateModified) {
        if (lastWeekStart == 0L || thisWeekStart == 0L) {
            updateWeekBounds(locale);
        }
        return lastWeekStart < dateModified && dateModified < thisWeekStart;
    }

    public static boolean isInLastYear(long dateModified) {
        if (lastYearStart == 0L || thisYearStart == 0L) {
            updateYearBounds(locale);
        }
        return lastYearStart < dateModified && dateModified < thisYearStart;
    }

    public static boolean isInThisYear(long dateTaken) {
        if (yearStart == 0L) {
            yearStart = getYearStart(locale);
        }
        return dateTaken > yearStart;
    }

    /**
     * 在500ms内重复点击
     */
    public static boolean isRecentClick() {
        // Every call stores the current time as the last click, so a run of calls each within 500
        // ms of the one before keeps returning true. For example, with a stored time of 1,000 and
        // a current time of 1,400 the gap is 400 ms and the result is true.
        long l_time = AppSettings.getInstance().getMultiClick();
        long c_time = System.currentTimeMillis();
        AppSettings.getInstance().setMultiClick(c_time);
        return c_time - l_time <= 500;
    }

    public static synchronized void reset() {
        // yearOnlyFormat and yearMonthFormat are kept across reset.
        resources = null;
        locale = null;
        todayLabel = null;
        yesterdayLabel = null;
        lastWeekLabel = null;
        lastMonthLabel = null;
        thisYearLabel = null;
        lastYearLabel = null;

        todayStart = 0L;
        yesterdayStart = 0L;
        yearStart = 0L;
        lastWeekStart = 0L;
        thisWeekStart = 0L;
        lastMonthStart = 0L;
        thisMonthStart = 0L;
        lastYearStart = 0L;
        thisYearStart = 0L;
        yearFormat = null;
    }

}
