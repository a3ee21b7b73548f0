/*
 * Gives each thread its own lazily built yyyyMMdd formatter, since one SimpleDateFormat must not
 * be shared across threads.
 */
package com.nortaren.android.image;

import java.text.SimpleDateFormat;

final class DateFormatThreadLocal extends ThreadLocal<SimpleDateFormat>
{

	@Override
	protected SimpleDateFormat initialValue()
	{
		return createFormatter();
	}

	protected SimpleDateFormat createFormatter()
	{
		return new SimpleDateFormat("yyyyMMdd");
	}
}
