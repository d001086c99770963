package Welvevio.ExpenseReportWizard.ExpenseRecorder;

/**
 * Encodes and decodes to and from Base64 notation.
 */
public class Base64 {

	/* ******** P R I V A T E F I E L D S ******** */

	/** Maximum line length (76) of Base64 output. */
	private static final int MAX_LINE_LENGTH = 76;

	/** Preferred encoding. */
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Translates a Base64 value to either its 6-bit reconstruction value or a
	 * negative number indicating some other meaning.
	 **/
	private static final int[] DECODE_TABLE = new int[256];

	static {
		// Every byte value starts as -1, meaning not a Base64 character.
		for (int i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = -1;
		}

		for (int i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = i;
		} // end for: each item in the alphabet

		// '=' maps to 0, so the skip loops in decodeFast treat it as Base64 and keep it at the
		// end.
		DECODE_TABLE['='] = 0; // Padding chars decode as zero bits.
	}

	/**
	 * Encodes a byte array into Base64 notation.
	 * 
	 * @param source
	 *            The data to convert
	 * @param breakLines
	 *            Break the output lines into 76 char blocks and the final line
	 *            with potentially less than 76 char.
	 */
	public static final char[] encodeToChar(byte[] source, boolean breakLines) {
		// Basic sanity checks. If source is null, then length = 0,
		// which will return an empty array.

		int length = source != null ? source.length : 0;

		if (length == 0) {
			return new char[0];
		} // end if: empty

		// Four output chars per started group of three bytes; for example 4 bytes give 2 groups,
		// so 8 chars.
		int encLen = ((length - 1) / 3 + 1) << 2;
		// Room for a CRLF after each full 76-char line except the last; 120 chars give (119/76)*2
		// = 2 extra.
		char[] outBuff = new char[encLen
				+ (breakLines ? ((encLen - 1) / MAX_LINE_LENGTH << 1) : 0)];

		int d = 0;
		int e = 0;
		int len2 = length - 2;
		int lineLength = 0;
		// Only whole 3-byte groups are handled here; a trailing 1 or 2 bytes go to the block
		// below.
		for (; d < len2;) {
			
			int i = ((source[d++] & 0xff) << 16)
					| ((source[d++] & 0xff) << 8)
					| (source[d++] & 0xff);
			
			outBuff[e++] = ALPHABET[(i >>> 18) & 0x3f];
										
			outBuff[e++] = ALPHABET[(i >>> 12) & 0x3f];
			
			outBuff[e++] = ALPHABET[(i >>> 6) & 0x3f];
			
			outBuff[e++] = ALPHABET[i & 0x3f];
			// A line holds 19 groups (76 chars); no CRLF is written when the output is already at
			// its end.
			if ((breakLines) && (++lineLength == (MAX_LINE_LENGTH / 4))
					&& (e < outBuff.length - 2)) {
				outBuff[e++] = '\r';
				outBuff[e++] = '\n';
				lineLength = 0;
			}
		} // end for: each piece of array

		if (d < length) {

			int left = length - d;

			// The remainder is packed into 18 bits, written to the last four slots with '='
			// padding.
			int i = ((source[d] & 0xff) << 10)
					| (left == 2 ? ((source[(length - 1)] & 0xff) << 2) : 0);

			// Set the last four character spots with the proper
			// Base64 values or equals signs (for padding).
			outBuff[(outBuff.length - 4)] = ALPHABET[i >> 12];
			outBuff[(outBuff.length - 3)] = ALPHABET[(i >>> 6) & 0x3f];
			outBuff[(outBuff.length - 2)] = left == 2 ? ALPHABET[i & 0x3f]
					: '=';
			outBuff[(outBuff.length - 1)] = '=';
		} // end if: remains

		return outBuff;
	} // end encodeToChar

	/**
	 * Encodes a byte array into a Base64 string.
	 * 
	 * @param source
	 *            The data to convert
	 * @param breakLines
	 *            Break the output lines into 76 char blocks and the final line
	 *            with potentially less than 76 char.
	 */
	public static final String encodeToString(byte[] source, boolean breakLines) {
		return new String(encodeToChar(source, breakLines));
	} // end encodeToString

	/* ******** D E C O D I N G M E T H O D S ******** */

	/**
	 * Low-memory decoding method.
	 * 
	 * @param s
	 *            the String to decode
	 * @return the decoded bytes
	 */
	public static final byte[] decodeFast(String s) {
		// A null string throws here; an empty one gives an empty array.
		int length = s.length();

		if (length == 0) {
			return new byte[0];
		}

		int i = 0;

		int j = length - 1;
		// Skip any non-Base64 characters at the start of the String
		for (; (i < j) && (DECODE_TABLE[(s.charAt(i) & 0xFF)] < 0); i++) {
			/* empty */
		}

		// Skip any non-Base64 characters at the end of the String
		for (; (j > 0) && (DECODE_TABLE[(s.charAt(j) & 0xFF)] < 0); j--) {
			/* empty */
		}

		// Counts one or two trailing '=' so they are not counted as data bytes.
		int padding = (s.charAt(j) == '=') ? (s.charAt(j - 1) == '=') ? 2 : 1
				: 0;

		int viewLength = j - i + 1;

		// Line breaks are assumed only when a CR sits at index 76, i.e. output shaped like
		// encodeToChar with breakLines.
		int newLineCount = (length > MAX_LINE_LENGTH) ? ((s
				.charAt(MAX_LINE_LENGTH) != '\r' ? 0 : (viewLength / (MAX_LINE_LENGTH + 2))) << 1)
				: 0;

		// Six bits per char, rounded down; for example 8 chars with one '=' give 48/8 - 1 = 5
		// bytes.
		byte[] retBytes = new byte[((viewLength - newLineCount) * 6 >> 3)
				- padding];

		int outBuffPosn = 0;

		int b4PosnWrap = 0;

		int cc = retBytes.length / 3 * 3;

		// Whole 4-char groups are decoded first, and the partial tail afterward.
		while (outBuffPosn < cc) {
			int sextet1 = DECODE_TABLE[(s.charAt(i++))] << 18;
			int sextet2 = DECODE_TABLE[(s.charAt(i++))] << 12;
			int sextet3 = DECODE_TABLE[(s.charAt(i++))] << 6;
			int sextet4 = DECODE_TABLE[(s.charAt(i++))];

			int decodedValue = sextet1 | sextet2 | sextet3 | sextet4;
			retBytes[(outBuffPosn++)] = (byte) (decodedValue >> 16);
			retBytes[(outBuffPosn++)] = (byte) (decodedValue >> 8);
			retBytes[(outBuffPosn++)] = (byte) decodedValue;

			// Skip the line break characters based on line-counting
			if ((newLineCount > 0) && (++b4PosnWrap == (MAX_LINE_LENGTH / 4))) {
				// Steps over the CR LF after each 76-char line.
				i += 2;
				b4PosnWrap = 0;
			}
		}

		if (outBuffPosn < retBytes.length) {

			int packedValue = 0;
			// Packs the remaining 2 or 3 chars from the top bit down, stopping before any padding.
			for (int i0 = 0; i <= j - padding; i++) {

				int sextet = DECODE_TABLE[(s.charAt(i))] << 18 - i0++ * 6;

				packedValue |= sextet;
			}

			int shifter = 8 * 2;
			while (outBuffPosn < retBytes.length) {
				retBytes[(outBuffPosn++)] = (byte) (packedValue >> shifter);

				shifter -= 8;
			}
		}

		return retBytes;
	}
}
