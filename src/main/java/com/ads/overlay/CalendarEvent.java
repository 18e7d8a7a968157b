/*
 * Turns a JSON description of a calendar event into an Intent with the event's fields as extras,
 * then starts it for result from a BrowserActivity. Every JSON key, extra name, action, MIME type
 * and date pattern comes from decode over a byte table rather than from literals. The optional
 * recurrence value is parsed by the nested Recurrence class. Its getRrule output and formatted
 * dates are added as further extras.
 */
package com.ads.overlay;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class CalendarEvent {

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void launchCalendarEvent(BrowserActivity activity, String cal)
			throws ActivityNotFoundException, Exception {
		// Each field below follows one pattern: a key that is absent or JSON null yields an empty
		// string, otherwise getString is used.
		JSONObject json = new JSONObject(cal);
		String description = json.isNull(decode(
				key + 5, encodedStrings[44], encodedStrings[152])) ? "" : json
				.getString(decode(key + 5, encodedStrings[44],
						encodedStrings[152]));
		String location = json.isNull(decode(
				encodedStrings[18], encodedStrings[25], key & 189)) ? "" : json
				.getString(decode(encodedStrings[18],
						encodedStrings[25], key & 189));
		String subject = json.isNull(decode(
				196, encodedStrings[99], -encodedStrings[17])) ? "" : json
				.getString(decode(196, encodedStrings[99],
						-encodedStrings[17]));
		String reminderMin = json
				.isNull(decode(
						242, encodedStrings[61],
						encodedStrings[61] | 42)) ? "" : json.getString(decode(242,
						encodedStrings[61],
						encodedStrings[61] | 42));
		String start_time = json.isNull(decode(
				221, 24, -encodedStrings[17])) ? "" : json
				.getString(decode(221, 24,
						-encodedStrings[17]));
		String end_time = json.isNull(decode(
				166, -encodedStrings[60], key & 184)) ? "" : json
				.getString(decode(166, -encodedStrings[60], key & 184));
		String allOb = json.isNull(decode((key & 480),
				encodedStrings[131], -encodedStrings[17])) ? "" : json
				.getString(decode(480 & key, encodedStrings[131],
						-encodedStrings[17]));
		String eventid = json
				.isNull(decode(85, encodedStrings[20], 71)) ? "" : json
				.getString(decode(85, encodedStrings[20], 71));
		String reminderOn = json.isNull(decode(
				339 - 137, encodedStrings[61], 69)) ? "" : json
				.getString(decode(339 - 137, encodedStrings[61], 69));
		String recurringOb = json.isNull(decode(-encodedStrings[148], encodedStrings[102],
				69)) ? "" : json.getString(decode(-encodedStrings[148], encodedStrings[102], 69));

		Intent intent = new Intent(decode(encodedStrings[34],
				encodedStrings[100], key & 181));
		intent.setAction(decode(key & 491, encodedStrings[36], key & 181));

		intent.putExtra(decode(key & 189, encodedStrings[44],
				encodedStrings[195]), location);
		intent.putExtra(
				decode(209, -encodedStrings[137], -encodedStrings[137] | 40), reminderMin);
		// start_time and end_time always go through parseDateToMillis, so an empty or unmatched
		// time throws ParseException out of launchCalendarEvent before any activity starts.
		intent.putExtra(decode(key & 181,
				-encodedStrings[106], encodedStrings[183]),
				parseDateToMillis(start_time));
		intent.putExtra(decode(249, encodedStrings[99],
				key & 184), parseDateToMillis(end_time));
		intent.putExtra(
				decode(232, encodedStrings[44], key & 184),
				allOb);
		intent.putExtra(decode(85, encodedStrings[20], 71),
				eventid);
		// Recurrence runs only for a non-empty value. A failure inside is logged and swallowed, so
		// any extra put before the failure stays and the launch goes on.
		if (!(recurringOb == null || recurringOb.equals(""))) {
			try {
				Recurrence rep = new Recurrence(recurringOb);
				intent.putExtra(decode(47, key & 24, 69),
						rep.getRrule());
				// The dates extra is an empty string when the recurrence JSON has no dates array.
				intent.putExtra(decode(101, encodedStrings[131],
						key & 184),
						rep.dates != null ? rep.getDate(rep.dates) : "");
			} catch (Exception e) {
				AppLogger
						.logErrorWithCause(
								decode(29, encodedStrings[72], key & 24),
								e);
			}

		}

		try {
			// When reminderOn starts with the decoded prefix, the raw string is stored. Otherwise
			// its parsed millis are stored under the same extra name, so the receiver may get
			// either a String or a long. A parse failure is only printed, and extras already added
			// are kept.
			if (!(reminderOn == null || reminderOn.equals(""))) {
				intent.putExtra(
						decode(225, encodedStrings[61],
								key & 184),
						location);
				if (reminderOn.startsWith(decode(-encodedStrings[148], key & 29, encodedStrings[34])))
					intent.putExtra(decode(-encodedStrings[17],
							encodedStrings[99], -encodedStrings[24]), reminderOn);
				else
					intent.putExtra(decode(-encodedStrings[17],
							encodedStrings[99], -encodedStrings[24]),
							parseDateToMillis(reminderOn));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.setType(decode(168, encodedStrings[34],
				encodedStrings[38]));

		intent.putExtra(decode(162, key & 24, 71),
				subject);
		intent.putExtra(decode(5 + key,
				encodedStrings[44], encodedStrings[152]), description);
		// The result reaches the activity with request code BrowserActivity.CALENDAR_REQUEST. If
		// no app handles the intent, ActivityNotFoundException propagates to the caller.
		activity.startActivityForResult(intent, BrowserActivity.CALENDAR_REQUEST);
	}

	/**
	 * Parses in the named zone: the instant, in milliseconds, whatever the device's zone.
	 */
	private static long parseDateToMillis(String s) throws Exception {
		// A new formatter is built on each call, so no formatter state is shared between calls.
		SimpleDateFormat sdf = new SimpleDateFormat(
				decode(141, encodedStrings[76], -encodedStrings[148]));
		sdf.setTimeZone(TimeZone.getTimeZone(decode(encodedStrings[25],
				-encodedStrings[60], -encodedStrings[217])));
		Date d = sdf.parse(s);
		System.out.println(d);
		return d.getTime();
	}

    private static final byte[] encodedStrings = {37, 107, -121, 12, 13, -10, 14, -3, -6, -5, -54, 59, 5, 6, -15, 9, 6, -70, 51, 2, 17, -11, 6, -1, -64, 27, 5, 5, -14, 13, 2, -1, -17, 45, 0, -3, 3, -82, 73, 5, -78, 82, -13, -2, 18, -3, 0, -13, 9, -11, 2, 0, 3, -9, -7, -5, 3, 2, 2, 5, -26, 21, 4, -8, -2, 11, -7, 9, -10, -3, 17, -19, 10, -5, -4, 5, 7, -1, -15, 14, -13, -2, 18, -3, 0, -13, 9, -11, 2, -2, -17, 13, 5, -3, -15, 17, -13, 9, -11, 22, 1, -19, 19, 1, -2, 19, -20, -3, 19, -15, 13, -10, 14, -3, -6, -5, -54, 59, 5, 6, -15, 9, 6, -70, 51, 2, 17, -11, 6, -1, -64, 23, -1, 5, 11, 1, 14, -16, 15, -9, 7, 4, -11, 6, -1, 0, 0, 0, -76, 32, 0, -32, 55, 0, -61, 45, -45, 33, 0, -14, 51, 0, -51, 57, 0, -25, -11, 11, -8, -7, 9, -10, -8, -10, -54, 51, 13, -10, 14, -3, -6, -5, -54, 53, 18, -3, 1, -4, 3, -68, 59, 11, -15, 8, -62, 54, 17, -17, 9, 6, 2, -8, 0, -12, 17, 7, -13, 8, -4, 5, -10, 1, 13, 17, -17, 9, 6, -40, 35, -12, -2, 19, -11, 6, -1, 1, -19, 17, 2, 17, -17, 9, 6, -21, 10, -5, 17, -17, 9, 6, -33, 33, -19, 19, 1, -2, 3, -12, -2, 19, -11, 6, -1, 9, -10, -16, 21, 4, -8};
    private static int key = 126;

    // Rebuilds an obfuscated string from the delta-encoded table above
    private static String decode(int start, int lengthOffset, int seed)
    {
        // The output length is 29 - lengthOffset. The first byte is seed + 45, and each later byte
        // is the previous one plus the next table entry, read from index start + 4 onward. For
        // example, lengthOffset 26 and seed 52 with entries 1 and 2 at start + 4 and start + 5
        // give the bytes 97, 98 and 100.
        int i = 29 - lengthOffset;
        byte[] data = encodedStrings;
        int j = seed + 45;
        int k = start + 4;
        byte[] out = new byte[i];
        int m = i - 1;
        int n = 0;
        int value;
        // encodedStrings is a final array set at class load, so the else branch is the one taken.
        if (data == null) {
            value = m + j;
            k++;
        }else{
        	value = j;
        }
        while (true)
        {
            // The cast keeps only the low 8 bits, so a running value past 127 wraps.
            out[n] = (byte)value;
            // The byte is written before the length check, so the length must be at least 1. A
            // lengthOffset of 29 makes an empty array and out[0] throws, and a lengthOffset above
            // 29 throws NegativeArraySizeException.
            if (n == m)
                return (new String(out, 0)).intern();
            n += 1;
            int delta = data[k];
            int next = value + delta;
            k++;
            value = next;
        }
    }
    
	/**
	 * Parses a recurrence JSON object into fields in its constructor, using key names decoded from
	 * its own byte table. getRrule then joins the fields that are set into rule text, with each
	 * part built as a decoded prefix, the value and a decoded terminator. The getDate overloads
	 * and join format the values placed in those parts.
	 */
	public static class Recurrence {

		private static final byte[] encodedStrings = { 81, 23, -122, 25, 11, 
				-8, 10, 16, 18, -32, 47, -23, 44, 9, 16, -2, 15, 16, -5,
				23, 14, -11, 21, -5, 33, -2, 12, 9, 16, -2, 6, 7, 34, -18, 22,
				-3, 22, 14, -6, 19, -1, 32, 33, -2, 12, 9, 16, -2, -1, 26, -48,
				-16, 42, 13, 1, 3, -33, -16, 12, 33, 8, -8, 10, 16, 13, 11, -8,
				7, 34, 4, -32, 47, -13, 24, 10, 16, 15, 16, -5, 23, 14, -11,
				21, 29, -11, 12, 21, 14, -1, 16, 9, -32, 39, 29, -5, 24, 33,
				-11, 7, 34, -18, 10, 10, 10, -34, 10, 33, 10, -51, 55, -35, 43,
				10, 47, 10, 16, 10, -66, 61, -41, 3, 16, -1, 13, -5, 29, 2, 3,
				19, -3, 24, 22, -3, 22, -10, 33, 10, -10, 6, 27, -4, 7, 34, -18,
				22, -8, -8, 12, 9, 16, -2, 21, -32, 47, -11, 22, 6, 27, 12, 7,
				34, 4, -32, 47, -23, 44, 9, 16, -2, -2, 10, 10, 10, -66, 42, 10,
				-22, 65, 10, 7, 34, 4, -32, 47, -11, 22, 6, 27 };
		private static int key = 104;

		
		/**
		 * Returns null when the key is absent or null. Values are narrowed to short, so
		 * 70000 becomes 4464. Non-numeric entries throw JSONException.
		 */
		private short[] parseShortArray(String json) throws NullPointerException, JSONException{
			short[] arr = null;
			JSONArray array = jsonObj.isNull(json) ? null : jsonObj
					.getJSONArray(json);
			if (array != null) {
				arr = new short[array.length()];
				for (int i = 0; i < arr.length; i++) {
					arr[i] = (short) array.getInt(i);
				}
			}
			return arr;
		}

		
		  /**
		   * Each day value is used as an index into the seven-entry keys array, so values must be
		   * 0 to 6, or the call throws ArrayIndexOutOfBoundsException. For days {1, 3}, the result
		   * is keys[1], the separator, then keys[3]. An empty array gives "".
		   */
		  public String getDate(short[] days) {
		        String date = "";
		        for(int i = 0; i < days.length; i++){
		            if(i == 0){
		                date = date + keys[days[i]];
		            }else{
		                date = date + decode(112, encodedStrings[54] - 1, encodedStrings[39]) + keys[days[i]];
		            }
		        }
		        return date;
		    }

		/**
		 * The values joined with the separator that getDate puts between days.
		 */
		private String join(short[] values) {
			// For {1, 12}, the result is "1", the separator, then "12". An empty array gives "".
			String joined = "";
			for (int i = 0; i < values.length; i++) {
				joined = joined + (i == 0 ? "" : decode(112, encodedStrings[54] - 1, encodedStrings[39])) + values[i];
			}
			return joined;
		}

		/**
		 * Each date is parsed with one decoded pattern and rewritten with another, and dates after
		 * the first are preceded by the separator. An unparseable entry throws, and an empty array
		 * gives "".
		 */
		public String getDate(String[] dates) throws Exception {
			SimpleDateFormat sdf = null;
			SimpleDateFormat sdf2 = null;
			String date = "";
			for (int i = 0; i < dates.length; i++) {
				if (i == 0) {
					sdf = new SimpleDateFormat(decode(encodedStrings[13],
							encodedStrings[13] | 68, encodedStrings[6]));
					Date d = sdf.parse(dates[i]);
					System.out.println(decode(130, encodedStrings[109] + 1, encodedStrings[7])
							+ d);
					sdf2 = new SimpleDateFormat(decode(78,
							77, encodedStrings[54] - 1));
					date = date + sdf2.format(d);
				} else {
					sdf = new SimpleDateFormat(decode(encodedStrings[13],
							encodedStrings[13] | 68, encodedStrings[6]));
					Date d = sdf.parse(dates[i]);
					System.out.println(decode(130, encodedStrings[109] + 1, encodedStrings[7])
							+ d);
					sdf2 = new SimpleDateFormat(decode(78,
							77, encodedStrings[54] - 1));
					date = date + decode(112, encodedStrings[54] - 1, encodedStrings[39])
							+ sdf2.format(d);
				}

			}
			return date;
		}

		/**
		 * Does the same conversion for a single date. getRrule uses it for until.
		 */
		public String getDate(String date) throws Exception {
			SimpleDateFormat sdf = new SimpleDateFormat(decode(encodedStrings[13],
					encodedStrings[13] | 68, encodedStrings[6]));
			Date d = sdf.parse(date);
			System.out.println(decode(130, encodedStrings[109] + 1, encodedStrings[7])
					+ d);
			sdf = new SimpleDateFormat(decode(78, 77,
					encodedStrings[54] - 1));
			return sdf.format(d);

		}

		/**
		 * Parts are added in a fixed order (freq, interval, until, days, months, weeks, years,
		 * hours), each only when set: a non-empty string, a nonzero interval or a non-null array.
		 * Each part's string is built before append runs, so a part that throws, such as an
		 * out-of-range day index, adds nothing. The parts already added are still returned.
		 */
		public String getRrule() {
			StringBuilder rRule = new StringBuilder();
			try {

				if (freq != null && !freq.equals(""))
					rRule.append(decode(-encodedStrings[50],
							encodedStrings[49], encodedStrings[16])
							+ freq
							+ decode(83, encodedStrings[16],
									encodedStrings[39]));

				if (interval != 0)
					rRule.append(decode(163, encodedStrings[83],
							encodedStrings[4])
							+ interval
							+ decode(83, encodedStrings[16],
									encodedStrings[39]));

				if (until != null && !until.equals(""))
					rRule.append(decode(59, -encodedStrings[119],
							encodedStrings[20])
							+ getDate(until)
							+ decode(83, encodedStrings[16],
									encodedStrings[39]));
										
				if (days != null)
					rRule.append(decode(83, encodedStrings[34],
							encodedStrings[20])
							+ getDate(days)
							+ decode(83, encodedStrings[16],
									encodedStrings[39]));

				if (months != null)
					rRule.append(decode(155, encodedStrings[34],
							encodedStrings[13])
							+ join(months)
							+ decode(83, encodedStrings[16],
									encodedStrings[39]));

				if (weeks != null)
					rRule.append(decode(encodedStrings[12],
							encodedStrings[34], encodedStrings[6])
							+ join(weeks)
							+ decode(83, encodedStrings[16],
									encodedStrings[39]));

				if (years != null)
					rRule.append(decode(key | 16, encodedStrings[34],
							encodedStrings[4])
							+ join(years)
							+ decode(83, encodedStrings[16],
									encodedStrings[39]));

				if (hours != null)
					rRule.append(decode(137, encodedStrings[34],
							encodedStrings[26])
							+ join(hours)
							+ decode(83, encodedStrings[16],
									encodedStrings[39]));

				StringBuilder sb = new StringBuilder();
				sb.append(decode(key | 23, (key | 23) & 166,
						encodedStrings[53])).append(rRule.toString());
				AppLogger.init();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rRule.toString();
		}

		/**
		 * keys holds seven decoded names, and getDate(short[]) looks them up by day value. An
		 * interval of 0 means no interval was given.
		 */
		String[] keys;
		JSONObject jsonObj;
		String freq;
		short interval;
		String until;
		short[] months;
		short[] days;
		short[] weeks;
		short[] years;
		short[] hours;
		String[] dates;
		final String freqKey;
		final String intervalKey;
		final String untilKey;
		final String datesKey;
		final String daysKey;
		final String monthsKey;
		final String weeksKey;
		final String yearsKey;
		final String hoursKey;

		public Recurrence(String json) throws NullPointerException,
				JSONException {

			// All key names are decoded before the JSON is read, because the reads below look up
			// fields by these names.
			keys = new String[] { decode(encodedStrings[22],
					encodedStrings[92], encodedStrings[8]),
					decode(key | 17, encodedStrings[24], encodedStrings[8]),
					decode(175, 40, encodedStrings[8]),
					decode(encodedStrings[32], encodedStrings[111],
							encodedStrings[8]),
					decode(encodedStrings[6], encodedStrings[6] << 2,
							encodedStrings[8]),
					decode(-encodedStrings[110], encodedStrings[49],
							encodedStrings[8]),
					decode(encodedStrings[24], encodedStrings[92],
							encodedStrings[8]) };
			freqKey = decode(145, 58, encodedStrings[4]);
			intervalKey = decode(key - 1, encodedStrings[118], encodedStrings[26]);
			untilKey = decode(encodedStrings[109] - 1, encodedStrings[109] + 2,
					encodedStrings[53]);
			datesKey = decode(key & 496, 57, encodedStrings[30]);
			daysKey = decode(112, 56, encodedStrings[6]);
			monthsKey = decode(encodedStrings[22] - 1,
					encodedStrings[109] + 1, encodedStrings[13]);
			weeksKey = decode(encodedStrings[54] - 1, (encodedStrings[54] - 1) | 56,
					encodedStrings[6]);
			yearsKey = decode(174, 75, encodedStrings[60]);
			hoursKey = decode(encodedStrings[41], encodedStrings[177],
					encodedStrings[60]);

			jsonObj = new JSONObject(json);
			freq = jsonObj.isNull(freqKey) ? "" : jsonObj.getString(freqKey);
			// interval is read as a string and parsed with Short.parseShort, so a non-numeric
			// value or one above 32767 throws NumberFormatException out of the constructor.
			// launchCalendarEvent catches it.
			interval = jsonObj.isNull(intervalKey) ? 0 : Short
					.parseShort(jsonObj.getString(intervalKey));
			until = jsonObj.isNull(untilKey) ? "" : jsonObj
					.getString(untilKey);

			// dates is kept as raw strings and stays null when the key is absent or null.
			JSONArray array = jsonObj.isNull(datesKey) ? null
					: jsonObj.getJSONArray(datesKey);
			if (array != null) {
				dates = new String[array.length()];
				for (int i = 0; i < dates.length; i++)
					dates[i] = array.getString(i);
			}

			// parseShortArray reads jsonObj, so these calls must stay after jsonObj is assigned.
			days = parseShortArray(daysKey);
			months = parseShortArray(monthsKey);
			weeks = parseShortArray(weeksKey);
			years = parseShortArray(yearsKey);
			this.hours = parseShortArray(hoursKey);

		}

		// Rebuilds an obfuscated string from the delta-encoded table above
		private static String decode(int start, int seed, int lengthOffset)
		{
		    // The parameter order (start, seed, lengthOffset) differs from the outer decode. The
		    // length is 20 - lengthOffset, the first byte is seed + 44, and reading starts at
		    // table index 179 - start. Each later byte adds the entry minus 10, so seed 53 and an
		    // entry of 11 give the bytes 97 and 98.
		    int i = seed + 44;
		    int j = 20 - lengthOffset;
		    int k = 179 - start;
		    byte[] data = Recurrence.encodedStrings;
		    byte[] out = new byte[j];
		    int m = j - 1;
		    int n = 0;
		    if (data == null) {
		    	
		    	i = m + i - 10;
		    	k++;
		    	
		    }
		    while (true)
		    {
		        // As in the outer decode, the write comes before the check, so a lengthOffset of
		        // 20 or more throws instead of returning an empty string.
		        out[n] = (byte)i;
		        if (n == m){
		        	return (new String(out, 0)).intern();
		        }
		        int delta = data[k];
		        i = i + delta - 10;
		        n++;
		        k++;
		    }
		}
	}
}
