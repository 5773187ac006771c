/*
 * Converts between milliseconds and text of the form 1h2m3.5s, and shows Long cells as that text.
 * DurationEditor uses the same two methods, so display and parsing agree.
 */
package com.melsavia.mehregan.swing.sceneTab;

import java.util.concurrent.TimeUnit;

import javax.swing.table.DefaultTableCellRenderer;

public class DurationRenderer extends DefaultTableCellRenderer {

	@Override
	protected void setValue(Object value) {

		setText(getDurationString(Long.class.cast(value)));
	}

	/**
	 * Takes off whole hours, then whole minutes, and prints the rest as seconds. Zero hours or
	 * minutes are left out, but seconds always appear: 3723500 gives 1h2m3.5s, 60000 gives 1m0s
	 * and 0 gives 0s.
	 */
	protected static String getDurationString(long millis) {

		String returnVal = "";
		long hours = TimeUnit.MILLISECONDS.toHours(millis);
		millis -= TimeUnit.HOURS.toMillis(hours);
		if (hours != 0)
			returnVal += hours + "h";

		long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
		millis -= TimeUnit.MINUTES.toMillis(minutes);
		if (minutes != 0)
			returnVal += minutes + "m";

		double secondsMillis = millis / 1000.0;
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
		returnVal += (seconds == secondsMillis) ? seconds + "s" : secondsMillis + "s";

		return returnVal;
	}

	/**
	 * Reads optional h, m and s parts in that order, splitting each at its first marker, so
	 * 1h2m3.5s gives 3723500. The compound assignment truncates fractional seconds to whole
	 * millis. Leftover text, as in 3.5 without the s, throws an exception.
	 */
	protected static long getDurationMillis(String s) throws IllegalArgumentException {

		long returnVal = 0;

		String[] arr = s.split("h", 2);
		if (arr.length == 2) {
			returnVal += TimeUnit.HOURS.toMillis(Long.valueOf(arr[0].trim()));
			s = arr[1];
		}

		arr = s.split("m", 2);
		if (arr.length == 2) {
			returnVal += TimeUnit.MINUTES.toMillis(Long.valueOf(arr[0].trim()));
			s = arr[1];
		}

		arr = s.split("s", 2);
		if (arr.length == 2) {
			double secondsMillis = Double.valueOf(arr[0].trim());
			returnVal += secondsMillis * 1000;
			s = arr[1];
		}

		if (!s.isEmpty())
			throw new IllegalArgumentException("Illegal duration format");

		return returnVal;
	}
}
