package com.nortaren.android.image;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers: emptiness and format checks, the coin amount shown to the user and the day and
 * time stamps stored with tasks and questions.
 */
public class StringUtils
{
	/**
	 * SimpleDateFormat is not thread-safe, so each thread keeps its own copy.
	 */
	private static final ThreadLocal<SimpleDateFormat> dayFormat = new DateFormatThreadLocal();

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * Two decimals, no currency sign and no grouping, so that Float.valueOf reads it back.
	 */
	public static String formatCoins(float coins)
	{
		// Locale.US keeps the dot: 12.5f gives "12.50", where a comma locale would give "12,50",
		// which Float.valueOf rejects.
		return String.format(Locale.US, "%.2f", coins);
	}

	/**
	 * Today as yyyyMMdd, the day format of install_time and the openN_time columns.
	 */
	public static String getToday()
	{
		return dayFormat.get().format(new Date());
	}

	/**
	 * The current time as yyyy-MM-dd HH:mm:ss.
	 */
	public static String currentTime()
	{
		// A new formatter per call, so nothing is shared between threads; the time is in the
		// device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * An 11-digit mainland mobile number starting with 1.
	 */
	public static boolean isPhoneNumber(String s)
	{
		return s != null && PHONE.matcher(s).matches();
	}

	/**
	 * Digits only; an empty string is not numeric.
	 */
	public static boolean isNumeric(String s)
	{
		if (isEmpty(s))
		{
			return false;
		}
		for (int i = 0; i < s.length(); i++)
		{
			// isDigit also accepts non-ASCII digits such as the full-width ones.
			if (!Character.isDigit(s.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * An invite code: 8 or 9 digits, the rule of the registration form.
	 */
	public static boolean isValid(String code)
	{
		// "12345678" passes; "1234567" and "1234567890" fail.
		return isNumeric(code) && code.length() >= 8 && code.length() <= 9;
	}

	/**
	 * Cuts s to at most max characters, ending with "..." when it was cut.
	 */
	public static String ellipsize(String s, int max)
	{
		if (s == null || s.length() <= max)
		{
			return s;
		}
		// The result can be max + 3 long: ellipsize("abcdef", 4) gives "abcd...". A negative max
		// makes substring throw.
		return s.substring(0, max) + "...";
	}
}
