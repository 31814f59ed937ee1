package au.com.melmeren.beans;

import java.util.Calendar;
import java.util.Date;

/**
 * Miscellaneous Date comparison methods.
 */
public class DateComparison
{
	/**
	 * Compares two dates in the default time zone with milliseconds zeroed, so 10:00:00.100 and
	 * 10:00:00.900 compare as 0.
	 */
	public static int compareIgnoringMillis(Date first, Date second)
	{
		Calendar t1 = Calendar.getInstance();
		Calendar t2 = Calendar.getInstance();
		
		t1.setTime(first);
		t2.setTime(second);

		t1.clear(Calendar.MILLISECOND);
		t2.clear(Calendar.MILLISECOND);
		
		return t1.compareTo(t2);
	}

	/**
	 * Hash of a date with milliseconds zeroed, so dates that compareIgnoringMillis finds equal
	 * hash alike.
	 */
	public static int hashIgnoringMillis(Date date)
	{
		Calendar t = Calendar.getInstance();
		t.setTime(date);
		t.clear(Calendar.MILLISECOND);
		return t.getTime().hashCode();
	}

}
