package com.galtebex.venueapplibrary.core.util;

import android.util.DisplayMetrics;

import com.galtebex.venueapplibrary.VenueAppLibrary;

public class StringTool {

    private static final String WHITE_SPACE = " \n\t\r";

    private StringTool() {
    }

    /**
     * Only null or zero length; "  " is not empty (see isBlank).
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() < 1;
    }

    public static boolean isBlank(CharSequence str) {
        if (str == null) return true;

        final int chCount = str.length();
        if (chCount == 0) return true;

        for (int i = 0; i < chCount; i++) {
            if (Character.isWhitespace(str.charAt(i)) == false) {
                return false;
            }
        }
    return true;
    }

    /**
     * Returns deflt for null, non-numeric or out-of-range input.
     */
    public static long toLong(String s, int deflt) {
        long v;
        try {
            v = Long.parseLong(s);
        } catch (NumberFormatException e) {
            return deflt;
        }
        return v;
    }

	/**
	 * Converts varargs of any types into string and returns.
	 * For example, var args with numbers {1, 2, 3} it appends as "123".
	 * For example, var args with strings {"stri1", "str2", "str3"} it appends as "stri1str2str3".
	 * For example, args with mixed strings and numbers {"stri1", "str2", "3", 3} it appends as "stri1str233".
	 * @return null if supplied array of objects is null, otherwise returns a string.
	 */
	public static String
	toString(Object... args) {
		// Null elements are appended as "null".
		String result = null;
		if (args != null) {
			StringBuilder sb = new StringBuilder();
			for (Object obj : args) {
				sb.append(obj);
			}
			result = sb.toString();
		}
		return result;
	}

	public static String
	toString(int capacity, Object... args) {
		String result = null;
		if (args != null) {
			// capacity only presizes the builder; the output is the same as toString(Object...).
			StringBuilder sb = new StringBuilder(capacity);
			for (Object obj : args) {
				sb.append(obj);
			}
			result = sb.toString();
		}

		return result;
	}

	/**
     * Returns the part of <code>text</code> starting at the first occurrence of <code>word</code>
     * up to the next character in <code>WHITE_SPACE</code> (or the end of the text).
     *
     * @return null if <code>text</code> is null or does not contain <code>word</code>
     */
    public static String findWord(String text, String word) {
        if (text == null) {
            return null;
        }

        int wordIdx = text.indexOf(word);

        if (wordIdx <  0)
            return null;

        int len = text.length();

        // Scanning starts one character past the match, so findWord("id=42 ok", "id") returns
        // "id=42", stopping at space, newline, tab or CR.
        int delimIdx = wordIdx+1;

        while (delimIdx < len) {
            char ch = text.charAt(delimIdx);

            if (WHITE_SPACE.indexOf(ch) >= 0) {
                break;
            }
            ++delimIdx;
        }

        return text.substring(wordIdx, delimIdx);
    }

    public static float
    pixelsToDP(float px) {
        DisplayMetrics metrics = VenueAppLibrary.getInstance().getResources().getDisplayMetrics();
        // Density scale is densityDpi/160: at 480 dpi, 90 px is 30 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    protected float
    pixelsToSp(float px) {
        float scaledDensity = VenueAppLibrary.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

	/**
	 * Upper-cases the first character of each space-separated word, so "hello world" becomes
	 * "Hello World". Only ' ' splits; tabs stay inside words.
	 */
	public static String convertIntoCamelCase(String in) {
		if (in == null) return null;

		char toUpperCase;
		StringBuilder builder = new StringBuilder(in.length());
		String arr[] = in.split(" ");
		for (String eachWord : arr) {
			if (!eachWord.isEmpty()) {
				toUpperCase = eachWord.charAt(0);
				builder.append(Character.toUpperCase(toUpperCase));
				for (int i = 1; i < eachWord.length(); i++) {
					builder.append(eachWord.charAt(i));
				}
			}
			if (builder.length() != in.length()) {
				builder.append(" ");
			}
		}
		return builder.toString();
	}
}
