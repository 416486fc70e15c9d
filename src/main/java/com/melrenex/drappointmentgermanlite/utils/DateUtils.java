package com.melrenex.drappointmentgermanlite.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of news feeds: RFC 822 (RSS pubDate) and W3C/ISO 8601 (Atom updated, dc:date).
 */
public class DateUtils {

	// RFC 822 without the day name, which is cut off before parsing (feeds often get it wrong).
	// The zone may be a name ("GMT", "EST") or numeric ("+0200").
	private static final String[] RFC822_FORMATS = {
		"d MMM yyyy HH:mm:ss z",
		"d MMM yyyy HH:mm z"
	};

	// W3C forms after normalizing: "Z" becomes "+0000", "+02:00" becomes "+0200", fractions are
	// cut or padded to milliseconds.
	private static final String[] W3C_FORMATS = {
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mmZ",
		"yyyy-MM-dd"
	};

	/**
	 * Parses a feed date such as "Tue, 03 Jun 2008 11:05:30 GMT" or "2008-06-03T11:05:30Z".
	 * Returns null when no form fits. A date without a zone is taken as GMT.
	 */
	public static Date parseDate(String strDate) {
		if (strDate == null) {
			return null;
		}
		String s = strDate.trim();
		String[] formats;
		if (s.length() > 4 && s.charAt(4) == '-') {
			formats = W3C_FORMATS;
			s = s.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
			s = s.replaceFirst("T(\\d\\d:\\d\\d:\\d\\d)$", "T$1+0000");
			s = s.replaceFirst("\\.(\\d{1,3})\\d*", ".$100").replaceFirst("\\.(\\d{3})\\d*", ".$1");
		} else {
			formats = RFC822_FORMATS;
			s = s.substring(s.indexOf(',') + 1).trim();
			s = s.replaceFirst(" (UT|Z)$", " GMT");
		}
		for (String format : formats) {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			sdf.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = sdf.parse(s, position);
			if (date != null && position.getIndex() == s.length()) {
				return date;
			}
		}
		return null;
	}

	/**
	 * Formats a date in RFC 822 form, in English and GMT, e.g. "Tue, 03 Jun 2008 11:05:30 GMT".
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(date);
	}
}
