/*
 * Tracks the time of day in one chosen time zone as shared static state. updateOffset turns the
 * zone into a millisecond offset, adding daylight saving only when it applies on the synced date.
 * tick stores the current epoch time plus that offset, and the getters split it into hour, minute,
 * second and millisecond. Callers must sync the date, update the offset, then tick, in that order,
 * for the reading to be current. It also lists the zone IDs as labels showing each zone's GMT
 * offset.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeKeeper {

	private static TimeZone timeZone; 
	private static int zoneOffset;
	private static long currentMillis;
	private static Date currentDate;

	public TimeKeeper() {
		// Get default world time zone
		timeZone = TimeZone.getDefault();
		// Get current date
		syncDate(Calendar.getInstance(timeZone));
		// Setup initial time zone offset
		updateOffset();
	}

	public static void syncDate(Calendar cal) {
		currentDate = cal.getTime();
	}

	/**
	 * DST savings are added only when the zone observes DST, the app setting allows it and the
	 * synced date falls in DST; otherwise the raw offset is used.
	 */
	public static void updateOffset() {
		zoneOffset = timeZone.getRawOffset(); // get initial time zone offset
      	if (timeZone.useDaylightTime()) { 
      		if (App.daylightSavingEnabled && (currentDate != null) && timeZone.inDaylightTime(currentDate))
      			zoneOffset += timeZone.getDSTSavings(); 
      	}
	}

	public static void tick() {
		// get current time millis
		currentMillis = System.currentTimeMillis() + zoneOffset; // apply zone offset
	}
	
	public static TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * Works on the zone-adjusted epoch time. Example: 90,061,000 ms gives 90,061 s, 1,501 min and
	 * 25 h, so hour 1, minute 1, second 1.
	 */
	public int getHour() {
		return (int)(currentMillis / 1000 / 60 / 60) % 24;
	}
	public int getHourOf(long millis) {
		return (int)(millis / 1000 / 60 / 60) % 24;
	}

	public int getMinute() {
		return (int)(currentMillis / 1000 / 60) % 60;
	}
	public int getMinuteOf(long millis) {
		return (int)(millis / 1000 / 60) % 60;
	}

	public int getSecond() {
		return (int)(currentMillis / 1000) % 60;
	}

	public int getMillis() {
		return (int)(currentMillis % 1000);
	}

	public String[] getAvailableZoneIds() {
		return TimeZone.getAvailableIDs();
	}
	
	/**
	 * For -12,600,000 ms the hour is -3 and the minute -30, shown as 30, giving "(GMT -3:30)".
	 * +19,800,000 ms gives "(GMT +5:30)" and 0 gives "(GMT 0:00)".
	 */
	public String[] listZoneLabels() {
		Locale loc = Locale.getDefault();
		timeZone.getDisplayName(loc);
		String[] ids = getAvailableZoneIds();
		
		String[] labels = new String[ids.length];
		
		int index = 0;
		for (String item : ids) {
			TimeZone tz = TimeZone.getTimeZone(item);
			int gmtHour = getHourOf(tz.getRawOffset());
			int gmtMin = Math.abs(getMinuteOf(tz.getRawOffset()));
			
			if (gmtHour > 0)
				labels[index] = String.format(loc, "(GMT +%d:%02d) %s", gmtHour, gmtMin, tz.getID());
			else
				labels[index] = String.format(loc, "(GMT %d:%02d) %s", gmtHour, gmtMin, tz.getID());
			
			index++;
		}
		
		return labels;
	}
	
	public String getZoneId() {
		return timeZone.getID();
	}
	
	/**
	 * Changing the zone recomputes the offset right away, but the new time appears only after the
	 * next tick.
	 */
	public void setZoneId(String id) {
		// Get time zone from id
		timeZone = TimeZone.getTimeZone(id);
		// Setup time zone offset
		updateOffset();
	}

	public void setZone(TimeZone zone) {
		timeZone = zone;
		// Setup time zone offset
		updateOffset();
	}

}
