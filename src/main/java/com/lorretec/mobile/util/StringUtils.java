package com.lorretec.mobile.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.R;

import java.io.Closeable;
import java.io.IOException;

/**
 * Collection of static methods to handle strings.
 */
public final class StringUtils {
	/**
	 * Uppercase the first letter of the string; an empty string is returned unchanged.
	 * Leave any remaining characters unchanged.
	 *
	 * @param str String to capitalise
	 * @return String with capitalised first letter
	 */
	public static String capitalize(String str) {
		// A null str throws. toUpperCase uses the default locale, and only the first character
		// changes.
		return !str.isEmpty() ? str.substring(0, 1).toUpperCase() + str.substring(1) : str;
	}

	/**
	 * Close a stream without an exception occurring
	 *
	 * @param stream Stream to close
	 */
	public static void closeQuietly(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			Log.error("Failed to close stream: %s", e.toString());
		}
	}

	/**
	 * @param s candidate string
	 * @return true if the argument contains at least one non-whitespace character
	 */
	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * @param s candidate string
	 * @return true if the argument is null or contains only whitespace characters <br>
	 * Usage: <code>if (StringUtils.isBlank(getPassword())) <br> {//whatever } </code>
	 */
	public static boolean isBlank(String s) {
		// trim() removes all characters up to U+0020, so control characters also count as blank.
		return s == null || s.trim().isEmpty();
	}

	public static boolean isTablet() {
		return MdmApplication.getContext().getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * @param separator String to insert between values
	 * @param values    Variable-length values; null values are skipped
	 * @return a String containing a variable list of argument strings, separated by delimiters
	 */
	public static String join(String separator, Object... values) {
		// If every value is null, the result is also "".
		if (values.length == 0) {
			return "";
		}

		StringBuilder out = new StringBuilder();
		for (Object v : values) {
			// A null adds no separator, so join(":", "a", null, "b") gives "a:b". An empty string
			// is not skipped: join(":", "a", "", "b") gives "a::b". A leading empty string adds no
			// separator, so join(":", "", "b") gives "b".
			if (v == null) {
				continue;
			}
			if (out.length() > 0) {
				out.append(separator);
			}
			out.append(v);
		}
		return out.toString();
	}

	/**
	 * Return an HTML formatted text string from a text resource
	 *
	 * @param context bound to context of this component
	 * @param id      identifier of text resource
	 * @return String derived from resource id, formatted with HTML
	 */
	public static CharSequence getHtmlText(Context context, int id) {
		CharSequence result;

		String html = context.getString(id);
		// The two-argument overload only exists from API 24 (N); older devices use the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
		} else {
			//noinspection deprecation
			result = Html.fromHtml(html);
		}
		return result;
	}
}
