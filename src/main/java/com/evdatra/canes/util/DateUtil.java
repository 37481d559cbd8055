package com.evdatra.canes.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing with a pattern given by the caller, e.g. "yyyy-MM-dd HH:mm".
 */
public class DateUtil {

	/**
	 * Formats the date with the pattern.
	 */
	public static String getDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Parses the text with the pattern; null when it does not match.
	 */
	public static Date getDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
