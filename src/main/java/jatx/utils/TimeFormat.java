/*
 * Turns a count of seconds into a clock-style string and chooses word endings for seconds, minutes
 * and hours from the number they follow. format splits the count with the three getters and pads
 * minutes and seconds to two digits where needed. The three suffix methods share one last-digit
 * rule.
 */
package jatx.utils;

public class TimeFormat {
	
	public static int getSeconds(int sec) { return (sec % 60); }
	public static int getMinutes(int sec) { return (sec / 60) % 60; }
	/**
	 * Hours are not wrapped at a day, so 90000 seconds gives 25.
	 */
	public static int getHours(int sec) { return (sec / 3600); }

	/**
	 * Hours appear only when they are non-zero, and minutes are zero-padded only then. For
	 * example, 3725 gives 1:02:05, 65 gives 1:05 and 0 gives 0:00.
	 */
	public static String format(int sec) {
		
		StringBuilder result = new StringBuilder();
		int h = getHours(sec);
		int m = getMinutes(sec);
		int s = getSeconds(sec);
		
		if (h > 0) {
			result.append(Integer.valueOf(h).toString());
			result.append(":");
		}
		if ((m < 10) && (h != 0)) {
			result.append("0");
			result.append(Integer.valueOf(m).toString());
			result.append(":");
		} else {
			result.append(Integer.valueOf(m).toString());
			result.append(":");
		}
		if (s >= 10) {
			result.append(Integer.valueOf(s).toString());
		} else {
			result.append("0");
			result.append(Integer.valueOf(s).toString());
		}
		
		return result.toString();
	}
	
	/**
	 * A negative count gives negative remainders, which match neither test, so it always takes the
	 * third form.
	 */
	public static String getSecondSuffix(long sec) {
		String ending = "";
		
		// The ending depends on the last digit, with sec / 10 % 10 == 1 picking out 11–19 of each
		// hundred. So 1 and 21 take the first form, 2–4 and 22 the second, and 5, 11–14, 111 and
		// 20 the third.
		if ((sec % 10 == 1) && (sec / 10 % 10 != 1)) {
			ending = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		} else if (((sec % 10 == 2) || (sec %10 == 3) || (sec % 10 == 4))
				&& (sec / 10 % 10 != 1)) {
			ending = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		} else {
			ending = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		}
		
		return ending;
	}
	
	/**
	 * Uses the same three-way choice as getSecondSuffix, applied to a count of minutes.
	 */
	public static String getMinuteSuffix(long min) {
		String ending = "";
		
		if ((min % 10 == 1) && (min / 10 % 10 != 1)) {
			ending = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		} else if (((min % 10 == 2) || (min %10 == 3) || (min % 10 == 4))
				&& (min / 10 % 10 != 1)) {
			ending = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		} else {
			ending = "\ufffd\ufffd\ufffd\ufffd\ufffd";
		}
		
		return ending;
	}
	
	/**
	 * Uses the same three-way choice, applied to a count of hours.
	 */
	public static String getHourSuffix(long hours) {
		String ending = "";
		
		if ((hours % 10 == 1) && (hours / 10 % 10 != 1)) {
			ending = "\ufffd\ufffd\ufffd";
		} else if (((hours % 10 == 2) || (hours %10 == 3) || (hours % 10 == 4))
				&& (hours / 10 % 10 != 1)) {
			ending = "\ufffd\ufffd\ufffd\ufffd";
		} else {
			ending = "\ufffd\ufffd\ufffd\ufffd\ufffd";
		}
		
		return ending;
	}
}
