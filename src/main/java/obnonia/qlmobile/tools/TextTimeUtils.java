package obnonia.qlmobile.tools;

import android.text.format.Time;

import obnonia.qlmobile.net.ByteCodec;

/**
 * Low-level text, byte, numeric, and time-packing helpers.
 */
public final class TextTimeUtils {

	/**
	 * Worked case: input "a=1;b=2", prefix "b", valueDelimiter '=', fieldDelimiter ';' finds "b" at 4,
	 * sees ';' before it and '=' after it, and returns "2".
	 */
	public static final String extractField(String input, String prefix, char valueDelimiter, char fieldDelimiter) {
		// Return the value after prefix and valueDelimiter, where prefix starts the input or follows fieldDelimiter,
		// and the value ends at fieldDelimiter or the end of the input.
		if (input == null) {
			return "";
		}

		final int prefixLength = prefix.length();
		// Only the first occurrence of prefix is tried, so the result is "" when that one is not
		// at the start or after fieldDelimiter, even if a later occurrence would qualify.
		final int markerStart = input.indexOf(prefix);
		if (markerStart < 0) {
			return "";
		}

		if (markerStart > 0 && input.charAt(markerStart - 1) != fieldDelimiter) {
			return "";
		}

		final int valueStart = markerStart + prefixLength;
		if (input.charAt(valueStart) != valueDelimiter) {
			return "";
		}

		final int payloadStart = valueStart + 1;
		final int length = input.length();
		int valueEnd = payloadStart;
		while (valueEnd < length && input.charAt(valueEnd) != fieldDelimiter) {
			++valueEnd;
		}

		// An empty value and a missing field both give "", so callers cannot tell them apart.
		if (valueEnd > payloadStart) {
			return input.substring(payloadStart, valueEnd);
		}
		return "";
	}

	public static final int extractInt(String input, String prefix, char valueDelimiter, char fieldDelimiter) {
		// Return the numeric value found by extractField or zero for malformed input.
		final String value = extractField(input, prefix, valueDelimiter, fieldDelimiter);
		try {
			// An empty or missing field makes parseInt throw, so it yields zero just like a
			// literal "0".
			return Integer.parseInt(value);
		} catch (NumberFormatException error) {
			return 0;
		}
	}

	/**
	 * The NUL char is used as the terminator, so a zero char in the input also ends the value.
	 */
	public static final String extractLine(String input, int lineNumber, char separator) {
		// Return one line value split by separator with a default line terminator.
		return extractLine(input, lineNumber, separator, (char) 0);
	}

	/**
	 * lineNumber counts fields from 1, and 1 or less returns the first field. For example, " 7| 12
	 * |x" with separator '|' and lineNumber 2 returns "12". The input must not be null.
	 */
	public static final String extractLine(String input, int lineNumber, char separator, char terminator) {
		// Return one separator-delimited value from a concatenated response line.
		int start = 0;
		final int length = input.length();
		int currentLineNumber = lineNumber;
		// A newline or terminator reached while skipping ends the skip with start just past it, so
		// the value then read is the first field of the text that follows.
		while (currentLineNumber > 1 && start < length) {
			final char current = input.charAt(start++);
			if (current == '\n' || current == terminator) {
				break;
			}
			if (current == separator) {
				--currentLineNumber;
			}
		}

		int end = start;
		while (end < length) {
			final char current = input.charAt(end);
			if (current == '\n' || current == terminator || current == separator) {
				break;
			}
			++end;
		}

		int valueStart = start;
		// Only spaces are trimmed, so tabs and other whitespace stay in the value.
		while (valueStart < end && input.charAt(valueStart) == ' ') {
			++valueStart;
		}

		int valueEnd = end;
		while (valueEnd > valueStart && input.charAt(valueEnd - 1) == ' ') {
			--valueEnd;
		}

		if (valueStart < valueEnd) {
			return input.substring(valueStart, valueEnd);
		}
		return "";
	}

	public static final int extractLineInt(String input, int lineNumber, char separator) {
		// Return the integer value for a separator-delimited line.
		return extractLineInt(input, lineNumber, separator, (char) 0);
	}

	public static final int extractLineInt(String input, int lineNumber, char separator, char terminator) {
		// Return the integer value for a separator-delimited line or zero when parsing fails.
		try {
			// extractLine has already trimmed surrounding spaces, so " 12 " parses as 12.
			return Integer.parseInt(extractLine(input, lineNumber, separator, terminator));
		} catch (NumberFormatException error) {
			return 0;
		}
	}

	public static final int extractLineIntOr(String input, int lineNumber, char separator, int fallback) {
		// Return the integer value for a line or fallback when parsing fails.
		return extractLineIntOr(input, lineNumber, separator, (char) 0, fallback);
	}

	public static final int extractLineIntOr(String input, int lineNumber, char separator, char terminator, int fallback) {
		// Return the integer value for a separator-delimited line or fallback when parsing fails.
		try {
			// A fallback outside the valid range tells a missing or non-numeric field apart from a
			// real zero.
			return Integer.parseInt(extractLine(input, lineNumber, separator, terminator));
		} catch (NumberFormatException error) {
			return fallback;
		}
	}

	/**
	 * Adding 100 forces two digits. For 125, "102" becomes "02", then "02105", and the char at
	 * index 2 turns into ':' to give "02:05". Only 0 to 5999 give this shape.
	 */
	public static final String formatMinutesSeconds(int totalSeconds) {
		// Format the value split by 60 as two two-digit fields separated by a colon.
		final StringBuffer out = new StringBuffer();
		out.append(totalSeconds / 60 + 100);
		out.deleteCharAt(0);
		out.append(totalSeconds % 60 + 100);
		out.setCharAt(2, ':');
		return out.toString();
	}

	/**
	 * Each char takes two bytes of src, starting at srcPos + 2i. A zero char is still stored in
	 * data but is not counted, and the count never exceeds the room left in data.
	 */
	public static int readChars(char[] data, int offset, byte[] src, int srcPos, int n) {
		// Decode up to n two-byte chars from src, stopping at a zero char; returns the count read.
		final int max = Math.min(data.length - offset, n);
		for (int i = 0; i < max; i++) {
			char c = ByteCodec.readChar(src, srcPos + (i << 1));
			data[offset + i] = c;
			if (c == '\0') {
				return i;
			}
		}
		return max;
	}

	public static String readString(byte[] src, int srcPos, int n) {
		// n is a char count, so up to 2n bytes of src are read.
		final char[] data = new char[n];
		final int len = readChars(data, 0, src, srcPos, n);
		return new String(data, 0, len);
	}

	public static int copyBytes(byte[] dest, int destPos, byte[] src, int srcPos, int n) {
		// Copy at most n bytes, up to and including a zero byte; returns the zero's index or the
		// count copied.
		final int max = Math.min(n, Math.min(src.length - srcPos, dest.length - destPos));
		for (int i = 0; i < max; i++) {
			dest[destPos + i] = src[srcPos + i];
			if (src[srcPos + i] == '\0') {
				return i;
			}
		}
		return max;
	}

	public static int compareBytes(byte[] left, byte[] right, int n) {
		// Compare up to n bytes, stopping after a zero byte.
		for (int i = 0; i < n; i++) {
			// Bytes are signed, so 0x80 and above compare lower than 0x00 to 0x7F. Both arrays
			// need n bytes unless a shared zero byte ends the loop first.
			final int diff = left[i] - right[i];
			if (diff < 0) {
				return -1;
			}
			if (diff > 0) {
				return 1;
			}
			// This is reached only when both bytes are equal, so a zero here ends both strings and
			// they compare equal whatever follows.
			if (left[i] == 0) {
				break;
			}
		}
		return 0;
	}

	public static int compareStringAt(String input, String other, int offset, int n) {
		// Compare input with other starting at offset over at most n chars.
		final int max = Math.min(input.length(), n);
		for (int i = 0; i < max; i++) {
			final int diff = input.charAt(i) - other.charAt(offset + i);
			if (diff < 0) {
				return -1;
			}
			if (diff > 0) {
				return 1;
			}
		}
		if (max < input.length()) {
			return 1;
		}
		if (max < n) {
			return -1;
		}
		return 0;
	}

	public static int nullTerminatedLength(byte[] data) {
		return nullTerminatedLength(data, 0, data.length);
	}

	public static int nullTerminatedLength(byte[] data, int offset, int n) {
		// Return the count of bytes before the first zero byte, bounded by n and the array end.
		final int max = Math.min(data.length - offset, n);
		for (int i = 0; i < max; i++) {
			if (data[i + offset] == 0) {
				return i;
			}
		}
		return max;
	}

	/**
	 * Clearing first leaves every byte after the copied n as zero, which gives a zero terminator
	 * when n is shorter than the space from offset. Passing data.length clears to the array end
	 * because clearBytes clips the count. src needs n bytes, and data needs offset + n.
	 */
	public static void copyBytesCleared(byte[] data, byte[] src, int offset, int n) {
		// Clear data from offset, then copy n bytes of src there.
		clearBytes(data, offset, data.length);
		for (int i = 0; i < n; i++) {
			data[i + offset] = src[i];
		}
	}

	public static void copyBytesCleared(byte[] data, byte[] src, int n) {
		// Clear data, then copy n bytes of src to its start.
		clearBytes(data);
		for (int i = 0; i < n; i++) {
			data[i] = src[i];
		}
	}

	public static void clearBytes(byte[] data) {
		clearBytes(data, 0, data.length);
	}

	public static void clearBytes(byte[] data, int offset, int n) {
		// Clipping lets callers pass a count past the end, as copyBytesCleared does.
		final int max = Math.min(data.length - offset, n);
		for (int i = 0; i < max; i++) {
			data[offset + i] = (byte) 0;
		}
	}

	public static void clearInts(int[] data) {
		for (int i = 0, n = data.length; i < n; i++) {
			data[i] = 0;
		}
	}

	public static void clearInts(int[] data, int offset, int n) {
		final int max = Math.min(data.length - offset, n);
		for (int i = 0; i < max; i++) {
			data[offset + i] = 0;
		}
	}

	/**
	 * No bounds are clipped here, so offset + n beyond the string length makes charAt throw.
	 */
	public static int indexOfChar(String input, int offset, int n, char key) {
		// Return the absolute index of key within n chars from offset, or -1.
		for (int i = 0; i < n; i++) {
			if (input.charAt(offset + i) == key) {
				return offset + i;
			}
		}
		return -1;
	}

	public static int nullTerminatedLengthUnclipped(byte[] data, int offset, int n) {
		// Return the count of bytes before the first zero byte within n bytes from offset.
		for (int i = 0; i < n; i++) {
			// Unlike nullTerminatedLength, n is not clipped to the array, so offset + n must lie
			// within data.
			if (data[offset + i] == '\0') {
				return i;
			}
		}
		return n;
	}

	public static int indexOfBytes(byte[] data, int offset, byte[] key, int size) {
		// Return the position of the zero-terminated key within size bytes from offset, or -1.
		final int keySize = Math.min(nullTerminatedLength(key), size);
		int pos = offset;
		int limit = size;

		// The scan ends at a zero byte in data, after size positions, or when fewer than keySize
		// bytes remain in the window. data[pos] is read before any array bound check, so offset
		// must lie within data.
		while (data[pos] != 0 && limit > 0 && size + offset - pos >= keySize) {
			if (data[pos] == key[0]) {
				int i;
				for (i = 1; i < keySize; i++) {
					if (data[pos + i] != key[i]) {
						break;
					}
				}

				if (i == keySize) {
					return pos;
				}
			}
			++pos;
			--limit;

			if (pos >= data.length) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Entry i holds 10 to the power i + 1, up to 10^18, the largest power of ten a long can hold.
	 */
	public static final long[] POWERS_OF_TEN = new long[] {
		10L,
		100L,
		1000L,
		10000L,
		100000L,
		1000000L,
		10000000L,
		100000000L,
		1000000000L,
		10000000000L,
		100000000000L,
		1000000000000L,
		10000000000000L,
		100000000000000L,
		1000000000000000L,
		10000000000000000L,
		100000000000000000L,
		1000000000000000000L
	};

	public static final long powerOfTen(int digitCount) {
		// Return precomputed powers of 10 used by fixed-point formatting.
		if (digitCount <= 0) {
			return 1L;
		}
		if (digitCount <= POWERS_OF_TEN.length) {
			return POWERS_OF_TEN[digitCount - 1];
		}
		// Counts above 18 are capped at 10^18.
		return POWERS_OF_TEN[POWERS_OF_TEN.length - 1];
	}

	public static final int digitCount(long value) {
		// Return digit count using the power table.
		long magnitude = value;
		if (magnitude < 0) {
			magnitude = -magnitude;
		}

		// Zero gives 1, 9 gives 1 and 10 gives 2. Values of 10^18 and above report 18.
		for (int i = 0; i < POWERS_OF_TEN.length; i++) {
			if (magnitude < POWERS_OF_TEN[i]) {
				return i + 1;
			}
		}
		return POWERS_OF_TEN.length;
	}

	public static String formatScaled4(long fixedValue, int displayDecimals) {
		// Return fixed-point text scaled by 10000 and rounded for display.
		StringBuffer out = new StringBuffer();
		appendScaled4(out, fixedValue, displayDecimals);
		return out.toString();
	}

	public static void appendScaled4(StringBuffer out, long fixedValue, int displayDecimals) {
		// Append fixed-point text scaled by 10000 and rounded for display.
		if (fixedValue < 0) {
			out.append('-');
			// Negatives print a sign and then format the magnitude, so rounding is symmetric about
			// zero.
			appendScaled4(out, -fixedValue, displayDecimals);
			return;
		}

		// Zero or fewer decimals rounds half up to a whole number, so 15000 gives 2.
		if (displayDecimals <= 0) {
			out.append((fixedValue + 5000L) / 10000L);
			return;
		}

		// Example: 12345 with 2 decimals is rounded to 12395, appends "1", then fraction is 100 +
		// 2395 / 100 = 123. Its leading 1 keeps inner zeros and is overwritten by '.', giving
		// "1.23". Rounding before the whole part is taken carries into it: 19999 gives "2.00".
		// Decimals above 4 are treated as 4.
		long fractionScale = powerOfTen(displayDecimals);
		if (fractionScale > 10000L) {
			fractionScale = 10000L;
		}
		fixedValue += 10000L / fractionScale / 2L;
		out.append(fixedValue / 10000L);

		long fraction = fractionScale + (fixedValue % 10000L) / (10000L / fractionScale);
		int commaPos = out.length();
		out.append(fraction);
		out.setCharAt(commaPos, '.');
	}

	public static String formatScaled3(long fixedValue, int displayDecimals) {
		// Return fixed-point text scaled by 1000 and rounded for display.
		StringBuffer out = new StringBuffer();
		appendScaled3(out, fixedValue, displayDecimals);
		return out.toString();
	}

	public static void appendScaled3(StringBuffer out, long fixedValue, int displayDecimals) {
		// Append fixed-point text scaled by 1000 and rounded for display.
		if (fixedValue < 0) {
			out.append('-');
			appendScaled3(out, -fixedValue, displayDecimals);
			return;
		}

		if (displayDecimals <= 0) {
			out.append((fixedValue + 500L) / 1000L);
			return;
		}

		// Example: 12345 with 1 decimal is rounded to 12395, appends "12", then 10 + 395 / 100 =
		// 13, and '.' replaces the leading 1 to give "12.3". Rounding first carries into the whole
		// part: 12995 gives "13.0". Decimals above 3 are treated as 3.
		long fractionScale = powerOfTen(displayDecimals);
		if (fractionScale > 1000L) {
			fractionScale = 1000L;
		}
		fixedValue += 1000L / fractionScale / 2L;
		out.append(fixedValue / 1000L);

		long fraction = fractionScale + (fixedValue % 1000L) / (1000L / fractionScale);
		int commaPos = out.length();
		out.append(fraction);
		out.setCharAt(commaPos, '.');
	}

	public static final String intToString(int value) {
		// Return int as text.
		return String.valueOf(value);
	}

	/**
	 * Only one zero is added, so (930, 1130) gives "0930-1130" and (5, 5) gives "05-05".
	 */
	public static final String formatIntPair(int first, int second) {
		// Format two integers as dash-separated text.
		StringBuffer strbuf = new StringBuffer();
		if (first < 1000) {
			strbuf.append('0');
		}
		strbuf.append(first);
		strbuf.append('-');
		if (second < 1000) {
			strbuf.append('0');
		}
		strbuf.append(second);
		return strbuf.toString();
	}

	/**
	 * The date sits in the high 32 bits as yyyyMMdd and the time in the low 32 bits as HHmmss, so
	 * a time of 93005 prints as "09:30:05".
	 */
	public static final String formatDateTime(long combinedValue) {
		// Return the packed date and time as yyyy-MM-dd HH:mm:ss.
		final long dateValue = TextTimeUtils.unpackDate(combinedValue);
		final long timeValue = TextTimeUtils.unpackTime(combinedValue);
		final long year = dateValue / 10000L;
		final long month = dateValue / 100L % 100L;
		final long day = dateValue % 100L;
		final long hour = timeValue / 10000L;
		final long minute = timeValue / 100L % 100L;
		final long second = timeValue % 100L;
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}

	public static final String padTwoDigits(int value) {
		// Prefix values below 10 with a zero.
		StringBuffer strbuf = new StringBuffer();
		if (value < 10) {
			strbuf.append("0").append(value);
		} else {
			strbuf.append(value);
		}
		return strbuf.toString();
	}

	public static final String formatWithDecimals(String numericText, int decimalKey) {
		// Return numericText, or zero with decimalKey decimal places when it is empty.
		StringBuffer strbuf = new StringBuffer();
		// numericText must not be null. With decimalKey 2, empty text becomes "0.00". Non-empty
		// text is returned unchanged.
		if (numericText.length() <= 0) {
			if (decimalKey == 0) {
				return strbuf.append("0").toString();
			}

			strbuf.append("0.");
			for (int i = 0; i < decimalKey; i++) {
				strbuf.append("0");
			}
			return strbuf.toString();
		}

		strbuf.append(numericText);
		return strbuf.toString();
	}

	public static final String longToString(long value) {
		return String.valueOf(value);
	}

	public static final Float parseFloatOrZero(String text) {
		// Return parsed float or zero.
		if (text.length() <= 0) {
			text = "0.00";
		}

		// Any parse failure gives 0 instead of throwing, and the result is boxed as a Float.
		try {
			return Float.parseFloat(text);
		} catch (Exception e) {
			return 0.0f;
		}
	}

	public static final double parseDoubleOrZero(String text) {
		// Return parsed double, or zero for empty text.
		if (text.length() <= 0) {
			text = "0.00";
		}
		// Only empty text is defaulted. Other non-numeric text throws NumberFormatException to the
		// caller, unlike parseFloatOrZero.
		return Double.parseDouble(text);
	}

	/**
	 * The fixed GMT+8 zone keeps the key independent of the device's own zone; Time knows it as
	 * "Etc/GMT-8" (the tz database's sign is inverted).
	 */
	public static final long currentDateTimeKey() {
		// Return the packed date and HHmmss values for the current GMT+8 time.
		final Time currentTime = new Time("Etc/GMT-8");
		currentTime.setToNow();

		// Time.month counts from 0
		final long dateKey = currentTime.year * 10000L + (currentTime.month + 1) * 100L + currentTime.monthDay;
		final long timeKey = currentTime.hour * 10000L + currentTime.minute * 100L + currentTime.second;
		// timeKey is at most 235959, well inside the low 32 bits, so OR-ing it cannot disturb the
		// date half.
		return (dateKey << 32) & 0xFFFFFFFF00000000L | timeKey;
	}

	/**
	 * hhmmss must be non-negative and fit in 32 bits, because it is added rather than OR-ed into
	 * the low half.
	 */
	public static final long packDateTime(int yyyymmdd, int hhmmss) {
		// Pack the date into the high 32 bits and add the time.
		return (((long) yyyymmdd << 32) & 0xFFFFFFFF00000000L) + hhmmss;
	}

	public static final int unpackDate(long packedDateTime) {
		// The shift returns the high 32 bits, and unpackTime masks out the low 32.
		return (int) (packedDateTime >> 32);
	}

	public static final int unpackTime(long packedDateTime) {
		return (int) (packedDateTime & 0xFFFFFFFFL);
	}
}
