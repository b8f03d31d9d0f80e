/*
 * Static date helpers and shared date formats built on Calendar and SimpleDateFormat with
 * Locale.US, plus a per-install device id. Parse failures are printed and turned into 0 or an
 * empty string rather than thrown.
 */
package com.lannelix.facehr.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * 公共数据: 登录状态、日期格式和日期计算
 */
public class CommonData {

	public enum LOGIN_STATUS {
		OFF, ON
	}

	public static final SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	public static final SimpleDateFormat MonthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
	public static final SimpleDateFormat TimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

	private static final String[] WEEK_DAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	/**
	 * 两个 "yyyy-MM-dd HH:mm" 时间之差(结束减开始), 毫秒
	 */
	public static long CalTimeDiff(String startTime, String endTime) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			// On the same day, 09:00 to 17:30 gives 30600000; if either string fails to parse, the
			// result is 0.
			return format.parse(endTime).getTime() - format.parse(startTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 今天是本月的第几天
	 */
	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 某年某月的天数, month 从 1 开始
	 */
	public static int getDaysByYearMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear removes the current time fields so that only the given year and month count. month
		// - 1 is needed because Calendar months start at 0, so month 2 of a leap year gives 29.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * "yyyy-MM-dd" 是星期几: Sun, Mon, ...
	 */
	public static String getDayOfWeekByDate(String date) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the - 1.
			return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 终端唯一标识, 第一次生成后保存 (退出登录时不清除)
	 */
	public static synchronized String getDeviceUUID(Context context) {
		// Kept in its own "device" file, separate from face_attendance. The method is synchronized
		// so that concurrent first calls cannot create two ids. The id is a random UUID with its
		// hyphens removed, which leaves 32 hex characters.
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String uuid = sp.getString("DEVICE_UUID", "");
		if (uuid.isEmpty()) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("DEVICE_UUID", uuid).commit();
		}
		return uuid;
	}
}
