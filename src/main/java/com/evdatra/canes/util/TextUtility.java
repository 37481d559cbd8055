/*
 * Converts between Dates, yyyyMMdd integers and "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" strings. It
 * also holds small text helpers: an eleven-digit mobile number check, percent formatting, removing
 * one parameter from a URL and a blank test. The formatters are static fields shared by every
 * caller and use the default time zone and locale.
 */
package com.evdatra.canes.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtility {
	private static SimpleDateFormat ymdInt = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat ymInt = new SimpleDateFormat("yyyyMM");
	private static SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat ymd = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static SimpleDateFormat ymdhms = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static int dateToInt(Date date) {
		String ys = ymdInt.format(date);
		return Integer.parseInt(ys);
	}

	public static int dateToIntByYearMonth(Date date) {
		String ys = ymInt.format(date);
		return Integer.parseInt(ys);
	}

	public static String dateToString(Date date) {
		return ymd.format(date);
	}

	public static String dateToHM(Date date) {
		return hm.format(date);
	}

	/**
	 * Expects an eight-digit yyyyMMdd value; fewer digits make substring throw. Calendar months
	 * are zero-based, hence month - 1. The time of day stays the current one from getInstance.
	 */
	public static Calendar intToCalender(int i) {
		String ds = Integer.toString(i);
		// 取出字符串中的年
		int year = Integer.parseInt(ds.substring(0, 4));
		// 取出字符串中的月
		int month = Integer.parseInt(ds.substring(4, 6));
		// 取出字符串中的日
		int date = Integer.parseInt(ds.substring(6, 8));
		// 定义一个Calendar方便使用
		Calendar cldr = Calendar.getInstance();
		// 直接设置
		cldr.set(year, month - 1, date);
		return cldr;
	}

	/**
	 * Parses like intToCalender, then steps back ((DAY_OF_WEEK + 5) % 7) days. DAY_OF_WEEK runs
	 * from Sunday = 1 to Saturday = 7, so the step is 0 for Monday, 1 for Tuesday, 5 for Saturday
	 * and 6 for Sunday. The result is that Monday as a yyyyMMdd int.
	 */
	public static int getMondayToInt(int i) {
		String ds = Integer.toString(i);
		// 取出字符串中的年
		int year = Integer.parseInt(ds.substring(0, 4));
		// 取出字符串中的月
		int month = Integer.parseInt(ds.substring(4, 6));
		// 取出字符串中的日
		int date = Integer.parseInt(ds.substring(6, 8));
		// 定义一个Calendar方便使用
		Calendar cldr = Calendar.getInstance();
		// 直接设置
		cldr.set(year, month - 1, date);
		// 退回到这一周的周一（周日属于它前面的那个周一）
		cldr.add(Calendar.DAY_OF_MONTH, -((cldr.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return dateToInt(cldr.getTime());
	}

	public static Date strToDateYMD(String str) {
		Date date = null;
		try {
			// On a ParseException the error is logged and null is returned. parse reads only a
			// leading date, so trailing text is ignored.
			date = ymd.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static Date strToDateYMDHMS(String str) {
		Date date = null;
		try {
			date = ymdhms.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String dateToStrYMD(Date date) {
		return ymd.format(date);
	}

	public static String dateToStrYMDHMS(Date date) {
		return ymdhms.format(date);
	}

	public static boolean isMobilePhone(String str) {
		// Matches exactly eleven digits whose first three are 13x, 15x, 17x or 18x.
		Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");  
	    Matcher m = p.matcher(str);  
	    return m.matches();  
	}
	
	public static String PrecentToString(double d) {
		// "0%" multiplies by 100 and rounds to a whole number: 0.256 gives "26%".
		DecimalFormat df = new DecimalFormat("0%");
		return df.format(d);
	}
	
	public static String getYMDDateString(String dateString) {
		return dateString.substring(0, 4) + '-' + dateString.substring(4, 6) + '-' + dateString.substring(6, 8);
	}
	
	public static String filterUrlToken(String url) {
		return filterUrl(url, "&token=");
	}
	
	public static String filterUrlE(String url) {
		return filterUrl(url, "&e=");
	}
	
	/**
	 * Removes the first occurrence of pattern up to, but not including, the next '&', or up to the
	 * end: "p=1&token=abc&q=2" becomes "p=1&q=2", and "p=1&token=abc" becomes "p=1". A parameter
	 * right after '?' does not match the leading '&'.
	 */
	public static String filterUrl(String url, String pattern) {
		int tokenIndex = url.indexOf(pattern);
		if (tokenIndex != -1) {
			int endToken = url.length();
			for (int i = tokenIndex + pattern.length(); i < url.length(); i++) {
				if (url.charAt(i) == '&') {
					endToken = i;
					break;
				}
			}
			
			url = url.substring(0, tokenIndex) + url.substring(endToken, url.length());
		}
		return url;
	}
	
	public static boolean isEmpty(String str) {
		// Null and whitespace-only strings both count as empty.
		if (str == null || str.equals("") || str.trim() == null || str.trim().equals("")) {
			return true;
		}
		return false;
	}
}
