/*
 * Converts "h:mm:ss.fff"-style strings to whole seconds, rounding the fraction, and formats
 * seconds back as mm:ss or hh:mm:ss.
 */
package android.exsdk.utils;

public class TimeUtil
{

	public static long convertTimeStringToSec(String a_sTime)
	{
		if (a_sTime == null)
		{
			return 0;
		}
		String sMSec = null;
		long lTime = 0;
		
		// Example "1:02:03.7": the fraction "7" is split off, and the fields are read right to
		// left as 3·1 + 2·60 + 1·3600 = 3723. Since 0.7 > 0.5, the result is 3724. Any non-integer
		// field returns 0.
		int nDot = a_sTime.lastIndexOf('.');
		if (nDot != -1)
		{
			sMSec = a_sTime.substring(nDot + 1, a_sTime.length());
			a_sTime = a_sTime.substring(0, nDot);
		}

		String sVal, sRem;

		for (int i = 0;; i++)
		{
			int nSem = a_sTime.lastIndexOf(':');
			if (nSem == -1)
			{
				sVal = a_sTime;
				sRem = null;
			} else
			{
				sVal = a_sTime.substring(nSem + 1);
				sRem = a_sTime.substring(0, nSem);
			}

			double dTerm = 0.0;
			try
			{
				dTerm = Integer.valueOf(sVal).intValue() * Math.pow(60, i);
			} catch (NumberFormatException e)
			{
				return 0;
			}
			lTime += (long)dTerm;
			if (sRem == null)
			{
				try
				{
					// Without a dot, "0.null" fails to parse and the exception is ignored, so
					// there is no rounding. Exactly 0.5 does not round up.
					if (Double.valueOf("0." + sMSec).doubleValue() > 0.5)
					{
						lTime++;
					}
				} catch (Exception e)
				{
				}
				return lTime;
			}
			a_sTime = sRem;
		}
	}

	public static String convertSecToTimeString(long a_lSeconds, boolean a_bKeepZeroHour)
	{
		// Example: 3725 gives 1 hour and a remainder of 125, which is 2 minutes and 5 seconds, so
		// "01:02:05". 125 with a_bKeepZeroHour false gives "02:05".
		long nHour = a_lSeconds / (60 * 60);
		long nRemain = a_lSeconds % (60 * 60);

		long nSec = nRemain % 60;
		nRemain = nRemain / 60;
		long nMin = nRemain;

		if (nHour == 0 && !a_bKeepZeroHour)
			return String.format("%02d:%02d", nMin, nSec);

		return String.format("%02d:%02d:%02d", nHour, nMin, nSec);
	}

}
