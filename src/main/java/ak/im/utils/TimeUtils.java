/*
 * Formats and parses dates through SimpleDateFormat instances cached per thread, and builds
 * display strings for chat, notice and call times. Chat and notice times are compared against the
 * application's corrected time, not the raw system clock. initTimeRecorder reads the internet time
 * from AppConfigManager, adds the milliseconds spent since sampling and hands it to the
 * application through setInternetTime. getRightTime and isInternetTimeRight read that state back.
 * Parse failures print a stack trace and return a method-specific fallback: the input string,
 * null, -1, 0 or the current date.
 */
package ak.im.utils;

import ak.application.AKApplication;
import ak.im.sdk.manager.AppConfigManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import app.res.AppContextHolder;
import app.res.ArrayRes;
import app.res.StringIds;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {

	/**
	 * Each thread keeps one Date that sharedDate reuses and resets to the current time on every
	 * call, so no new Date is allocated.
	 */
	private static volatile ThreadLocal<Date> sharedDateHolder = new ThreadLocal<Date>();

	/**
	 * SimpleDateFormat keeps mutable state, so each thread gets its own cache. Entries are keyed
	 * by the pattern's hashCode rather than by the pattern string.
	 */
	private static ThreadLocal<SparseArray<SimpleDateFormat>> dateFormatCache = new ThreadLocal<SparseArray<SimpleDateFormat>>();

	private static Calendar currentCalendar() {
		return Calendar.getInstance();
	}

	/**
	 * 获取可共享的Date对象
	 */
	private static Date sharedDate() {
		Date date = sharedDateHolder.get();
		if (date == null) {
			date = new Date();
			sharedDateHolder.set(date);
		}
		date.setTime(System.currentTimeMillis());
		return date;
	}

	/**
	 * 清除格式化对象
	 */
	public static void clearLocal() {
		// After this, the next getDateFormat call on this thread builds a fresh cache and new
		// formatters.
		dateFormatCache.remove();
	}

	/**
	 * 获取当前时间的字符串
	 * 
	 * @param date
	 *            为null时返回null
	 * @return yyyy-MM-dd HH:mm:ss SSS
	 */
	public static String date2Str(Calendar date) {
		return date2Str(date, null);
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss SSS格式的时间转成毫秒数字符串，解析失败时返回原字符串
	 * 
	 * @param dateStr
	 *            yyyy-MM-dd HH:mm:ss SSS
	 * @return 毫秒数字符串
	 */
	public static String dateToStr(String dateStr) {
		// On success the result is epoch milliseconds as a decimal string, which depends on the
		// default time zone. On a ParseException the input is returned unchanged.
		DateFormat format = TimeUtils
				.getDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		long time;
		try {
			time = format.parse(dateStr).getTime();
			dateStr = "" + time;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss SSS格式的时间戳转成yyyy/MM/dd HH:mm
	 * 
	 * @param timeStamp
	 *            输入的时间格式
	 * @return yyyy/MM/dd HH:mm
	 */

	public static String format2ymFormat(String timeStamp) {
		// Returns null when parsing or formatting throws anything.
		DateFormat format = getDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		String ymStr = null;
		try {
			Date date = format.parse(timeStamp);
			ymStr = date2Str(date, "yyyy/MM/dd HH:mm");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ymStr;
	}

	public static long formatStr2Long(String timeStamp, String format) {
		DateFormat fmt = getDateFormat(format);
		// Stays -1 when parsing fails.
		long ret = -1;
		try {
			Date date = fmt.parse(timeStamp);
			ret = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 语音时间格式化
	 * 
	 * @param dur
	 *            时长
	 * @return 格式化后的时间
	 */
	public static String getAudioDur(int dur) {
		String audioDur;
		int min;
		int second;
		// Exactly 60 falls through to the seconds-only branch and gives 60''. 75 gives 1'15''.
		// 3725 gives hour 1, then 125 left gives 2 min 5 s, so 1:2'5''.
		if (dur > 60 && dur < 3600) {
			min = (dur / 60);
			second = (dur - min * 60);
			audioDur = "" + min + "'" + second + "''";
		} else if (dur >= 3600) {
			int hour;
			hour = (dur / 3600);
			dur = dur - hour * 3600;
			min = (dur / 60);
			second = (dur - min * 60);
			audioDur = "" + hour + ":" + min + "'" + second + "''";
		} else {
			audioDur = "" + dur + "''";
		}
		return audioDur;
	}

	/**
	 * 用于秒数转化成小时分钟秒
	 * 
	 * @param duration
	 *            秒数
	 * @return "00:00:00"
	 */
	public static String getCallDurHms(long duration) {
		// Below one hour only minutes and seconds are shown. At 3600 or more, zero-padded hours
		// are added, e.g. 3725 gives 01:02:05.
		if (duration >= 3600) {
			// Hours, minutes and seconds are computed from the count of seconds.
			return String.format(Locale.US, "%02d:%02d:%02d", duration / 3600,
					duration % 3600 / 60, duration % 60);
		} else {
			// The seconds are scaled to milliseconds and formatted as a point in time, so the
			// output follows the default time zone. For example, 75 gives 01:15.
			return getDateFormat("mm:ss").format(duration * 1000);
		}
	}

	public static long getCurDateLong() {
		return currentCalendar().getTimeInMillis();
	}

	/**
	 * 获取当前的日期
	 * 
	 * @return yyyy-MM-dd HH:mm:ss SSS
	 */
	public static String getCurDateStr() {
		return date2Str(currentCalendar());
	}

	/**
	 * 获取当前的日期
	 * 
	 * @return 指定格式的日期，格式为空时为yyyy-MM-dd HH:mm:ss SSS
	 */
	public static String getCurDateStr(String pattern) {
		return date2Str(currentCalendar(), pattern);
	}

	public static String getDate(long date) {
		return TimeUtils.getDate(date, "yyyy-MM-dd HH:mm:ss SSS");
	}

	public static String getDate(long date, String format) {
		DateFormat dateFormat = TimeUtils.getDateFormat(format);
		return dateFormat.format(date);
	}

	/**
	 * The returned formatter is shared with later calls on the same thread for that pattern.
	 * Callers must not change its settings or pass it to another thread. It is created lazily on
	 * first use.
	 */
	public static SimpleDateFormat getDateFormat(String format) {
		SparseArray<SimpleDateFormat> formatSparseArray = dateFormatCache
				.get();
		SimpleDateFormat dateFormat;
		if (formatSparseArray == null) {
			formatSparseArray = new SparseArray<SimpleDateFormat>();
			dateFormatCache.set(formatSparseArray);
		}
		dateFormat = formatSparseArray.get(format.hashCode());
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat(format);
			formatSparseArray.put(format.hashCode(), dateFormat);
		}
		return dateFormat;
	}

	// 格式化为yyyy-MM-dd
	public static String getDay(long date) {
		return TimeUtils.getDate(date, "yyyy-MM-dd");
	}

	// 格式化为yyyy.MM.dd
	public static String getDay2(long date) {
		return TimeUtils.getDate(date, "yyyy.MM.dd");
	}

	public static int getDayIndexInWeek(String dayTime) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		try {
			// On a parse failure the calendar keeps the current date, so the result is today's
			// weekday.
			cal.setTime(TimeUtils.getDateFormat("yyyy-MM-dd").parse(dayTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, whatever first day of week is set.
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public static String getDayOfWeek(String dayTime, Context context) {
		int day = TimeUtils.getDayIndexInWeek(dayTime);
		// Shifts 1..7 to 0..6, so index 0 of the week_day array is read for Sunday.
		day -= 1;
		String[] ws = context.getResources().getStringArray(
				ArrayRes.week_day);
		return ws[day];
	}

	/**
	 * Long.parseLong throws NumberFormatException for non-numeric input.
	 */
	public static String getDisplayTime(Context mContext, String mTime) {
		// 当时时间
		long messageTime = Long.parseLong(mTime);
		// 获取标准时间
		long currentTime = TimeUtils.getRightTime();
		// Both times are formatted with the same resource pattern. getWeekIndex later parses that
		// text as yyyy-MM-dd, and its first '-' field is compared as the year, so the pattern must
		// yield that layout.
		String dateStr = TimeUtils.getFormatedTime(currentTime,
				ResourceUtils.getString(mContext, StringIds.sesstion_date_format_for_calc));
		String messageTimeFormat = TimeUtils.getFormatedTime(messageTime,
				ResourceUtils.getString(mContext, StringIds.sesstion_date_format_for_calc));
		String messageDate;
		// Cases run from nearest to farthest. The same formatted day gives HH:mm. The same week
		// and year gives the weekday name. The same year gives month-day. Otherwise the full date
		// is shown.
		if (dateStr.equals(messageTimeFormat)) {// 当天
			messageDate = TimeUtils.getFormatedTime(messageTime, "HH:mm");
		} else {
			int weekIndex = TimeUtils.getWeekIndex(messageTimeFormat);
			int weekIndex2 = TimeUtils.getWeekIndex(dateStr);
			String[] messageDates = messageTimeFormat.split("-");
			String[] dates = dateStr.split("-");
			// Week numbers come from WEEK_OF_YEAR with Monday as first day, and the year check
			// stops the same week number in different years from matching.
			if (weekIndex == weekIndex2
					&& messageDates[0].equals(dates[0])) {
				messageDate = TimeUtils.getDayOfWeek(messageTimeFormat,
						mContext);
			} else if (messageDates[0].equals(dates[0])) {
				messageDate = TimeUtils
						.getFormatedTime(messageTime,
								ResourceUtils.getString(mContext,StringIds.mm_dd));
			} else {
				messageDate = TimeUtils.getyyyyMMdd(mContext, messageTime);
			}
		}
		return messageDate;
	}

	public static String getFormatedTime(long date, String pattern) {
		return TimeUtils.getDate(date, pattern);
	}

	public static String getFormatedTopicTime(Context context, long date) {
		DateFormat dateFormat = TimeUtils.getDateFormat(ResourceUtils.getString(
				context,
				StringIds.topic_export_time_foramt));
		return dateFormat.format(date);
	}

	public static String getFullDate(long date) {
		return TimeUtils.getDate(date, "yyyy-MM-dd HH:mm:ss SSS ZZZ");
	}

	public static String getHM(long date) {
		return TimeUtils.getDate(date, "HH:mm");
	}

	public static long getInternetTimeLong() {
		long it = AppConfigManager.getInstance().getInternetTime();
		// The config reports -1 when no internet time is known. That is mapped to 0, which
		// initTimeRecorder treats as unavailable.
		return it == -1 ? 0 : it;
	}

	public static String getMDHM(long date) {
		DateFormat dateFormat = TimeUtils.getDateFormat(ResourceUtils.getString(
				AKApplication.getResourceForString(),
				StringIds.date_format));
		return dateFormat.format(date);
	}

	public static String getMillon(long date) {
		return TimeUtils.getDate(date, "yyyy-MM-dd-HH-mm-ss");
	}

	/**
	 * 比如12月对应 DEC
	 * <p/>
	 * Get the month abbreviation of the given month in US English
	 * </p>
	 * <p/>
	 * e.g: JAN, FEB, MAR,..., DEC
	 * </p>
	 *
	 * @param month Month number starting a 0 for January to 11 for December
	 */
	public static String getMonthAbbreviation(int month) {
		// Months are zero-based, matching Calendar.MONTH: 0 is January and 11 is December.
		if (month < 0 || month > 11) {
			throw new IllegalArgumentException("Invalid month: " + month);
		}

		DateFormatSymbols dfs = new DateFormatSymbols(Locale.US);
		return dfs.getShortMonths()[month];
	}

	/**
	 * 获取通知展示时间
	 * 
	 * @param mTime
	 *            time
	 * @return 当天为HH:mm，否则为MM-dd HH:mm
	 */
	public static String getNoticeDisplayTime(long mTime) {
		// 当时时间
		String time = TimeUtils.getDateFormat("yyyy-MM-dd").format(mTime);
		// 标准时间
		long currentTime = TimeUtils.getRightTime();
		// Uses the corrected time, so a wrong device clock doesn't change the "today" decision.
		String curTime = TimeUtils.getDateFormat("yyyy-MM-dd").format(
				currentTime);
		if (time.equals(curTime)) {// 当天
			time = TimeUtils.getDateFormat("HH:mm").format(mTime);
		} else {
			time = TimeUtils.getDateFormat("MM-dd HH:mm").format(mTime);
		}
		return time;
	}

	/**
	 * 获取正确的系统时间
	 * 
	 * @return 标准时间的毫秒数
	 */
	public static long getRightTime() {
        AKApplication app = (AKApplication) AppContextHolder.get();
        return app.getRightTime();
	}

	/**
	 * 计算两个时间的差值，按时、分、秒格式化（不含天数）
	 * 
	 * @param timeStart
	 *            开始时间
	 * @param timeEnd
	 *            结束时间
	 */
	public static String getTimeDifference(Date timeStart, Date timeEnd) {
		// Days are dropped: 90061 seconds (1 day 1 h 1 min 1 s) gives hours 1, minutes 1, seconds
		// 1. Zero parts are omitted, so a difference under one second returns an empty string.
		long millseconds = timeEnd.getTime() - timeStart.getTime();
		long seconds = millseconds / 1000;
		long minutes = seconds % (60 * 60) / 60;
		long hours = seconds % (60 * 60 * 24) / (60 * 60);
		long seconds60 = seconds % 60;
		StringBuffer sb = new StringBuffer();
		if (hours != 0) {
			sb.append(String.format(Locale.getDefault(),
					ResourceUtils.getString(AppContextHolder.getResource(), StringIds.ylt_time_hours),
					hours));
		}
		if (minutes != 0) {
			sb.append(String.format(Locale.getDefault(),
					ResourceUtils.getString(AppContextHolder.getResource(), StringIds.ylt_time_minutes),
					minutes));
		}
		if (seconds60 != 0) {
			sb.append(String.format(Locale.getDefault(),
					ResourceUtils.getString(AppContextHolder.getResource(), StringIds.ylt_time_seconds),
					seconds60));
		}
		return sb.toString();
	}

	public static int getWeekIndex(String dayTime) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		try {
			cal.setTime(TimeUtils.getDateFormat("yyyy-MM-dd").parse(dayTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	// 得到时间的年
	public static int getYear(long date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new Date(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return calendar.get(Calendar.YEAR);
	}

	public static int[] getYearMonthDayHour(long datetime) {
		int year, month, day, hour, dayCount;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(datetime);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Number of days in that month, e.g. 29 for February of a leap year. The month value is
		// zero-based.
		dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int[] calenderData = { year, month, day, hour, dayCount };
		return calenderData;
	}

	public static String getyyyyMMdd(Context mContext, long date) {
		DateFormat dateFormat = TimeUtils.getDateFormat(ResourceUtils.getString(mContext,
				StringIds.yyyy_mm_dd));
		return dateFormat.format(date);
	}

	/**
	 * The time elapsed since sampling is added so the stored value matches the moment it is handed
	 * over. If the first read is 0, this sleeps 500 ms, blocking the caller, and tries once more.
	 * It stores 0 if the time is still unavailable.
	 */
	public static void initTimeRecorder() throws InterruptedException {
		long sysTime = System.currentTimeMillis();
		long internetTime = TimeUtils.getInternetTimeLong();
		if (0 == internetTime) {
			Thread.sleep(500);
			long sysTime1 = System.currentTimeMillis();
			long internetTime1 = TimeUtils.getInternetTimeLong();
			if (0 == internetTime1) {
				TimeUtils.setInternetTime(0);
			} else {
				internetTime1 += System.currentTimeMillis() - sysTime1;
				TimeUtils.setInternetTime(internetTime1);
			}
		} else {
			// 设置标准时间
			internetTime += System.currentTimeMillis() - sysTime;
			TimeUtils.setInternetTime(internetTime);
		}
	}

	/**
	 * 判断时间是否准确
	 * 
	 * @return true准确，false不准确
	 */
	public synchronized static boolean isInternetTimeRight() {
        AKApplication app = (AKApplication) AppContextHolder.get();
        return app.isInternetTimeRight();
	}

	/**
	 * All fields are read in the default time zone, so two instants on the same UTC day can differ
	 * here.
	 */
	public static boolean isTheSameDay(long date1, long date2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(new Date(date1));
		cal2.setTime(new Date(date2));
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE);
	}

	/**
	 * 将毫秒数转化成yyyy/MM/dd HH:mm时间格式
	 *
	 * @param timeMillis 毫秒数
	 */
	public static String long2ymFormat(long timeMillis) {
		String ymStr = null;
		try {
			ymStr = date2Str(new Date(timeMillis), "yyyy/MM/dd HH:mm");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ymStr;
	}

	/**
	 * 设置标准时间
	 * 
	 * @param it
	 *            internet timestamp
	 */
	public synchronized static void setInternetTime(long it) {
        AKApplication app = (AKApplication) AppContextHolder.get();
        app.initInternetTime(it);
	}

	public static Date str2Date(String source) {
		return str2Date(source, null);
	}

	/**
	 * 将日期字符串转化成毫秒数
	 * 
	 * @param source
	 *            日期字符串，格式为空时按yyyy-MM-dd HH:mm:ss SSS解析
	 */
	public static long str2Long(String source, String format) {
		// Returns 0 for null, empty or unparsable input, because str2Date yields null for all
		// three.
		Date date = TimeUtils.str2Date(source, format);
		if (date == null) {
			return 0;
		}
		Calendar calendar = currentCalendar();
		calendar.setTime(date);
		return calendar.getTimeInMillis();
	}

	public static String date2Str(Calendar date, String format) {
		if (date == null) {
			return null;
		}
		return date2Str(date.getTime(), format);
	}

	public static Date str2Date(String source, String format) {
		// Null or empty input returns null before any formatter is touched. An empty format falls
		// back to the default pattern.
		if (source == null || source.length() == 0) {
            return null;
        }
		if (format == null || format.length() == 0) {
            format = "yyyy-MM-dd HH:mm:ss SSS";
        }
		Date date = null;
		try {
			date = TimeUtils.getDateFormat(format).parse(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String date2Str(Date date, String format) {
		if (date == null) {
			return null;
		}
		// A null or empty format uses yyyy-MM-dd HH:mm:ss SSS, the pattern the single-argument
		// overloads rely on.
		if (format == null || format.length() == 0)
			format = "yyyy-MM-dd HH:mm:ss SSS";
		return getDateFormat(format).format(date);
	}
}
