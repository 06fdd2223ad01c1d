/*
 * Turns bracketed spans of a string into colored HTML font tags, formats colors and bytes as hex,
 * Base64-encodes strings and produces MD5 digests. The resource-id and int variants convert their
 * colors to #rrggbb strings and funnel into fromHtmlWithColorStrings; with no colors all three
 * parse the source as plain HTML.
 */
package com.common.lib.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
	public static Spanned fromHtmlWithColorResources(String source, Context context, int... colorResIds) {
		if (colorResIds == null || colorResIds.length == 0) {
			return Html.fromHtml(source);
		}

		String[] colorStrings = new String[colorResIds.length];
		for (int i = 0; i < colorResIds.length; ++i) {
			colorStrings[i] = toHexColor(context.getResources().getColor(colorResIds[i]));
		}

		return fromHtmlWithColorStrings(source, colorStrings);
	}

	public static Spanned fromHtmlWithColors(String source, int... colors) {
		if (colors == null || colors.length == 0) {
			return Html.fromHtml(source);
		}

		String[] colorStrings = new String[colors.length];
		for (int i = 0; i < colors.length; ++i) {
			colorStrings[i] = toHexColor(colors[i]);
		}

		return fromHtmlWithColorStrings(source, colorStrings);
	}

	public static Spanned fromHtmlWithColorStrings(String source, String... colorStrings) {
		if (colorStrings == null || colorStrings.length == 0) {
			return Html.fromHtml(source);
		}

		// Matches from '[' to the next ']', without nesting: in "[a[b]c]" the match is "[a[b]",
		// leaving "c]" as text.
		Pattern pattern = Pattern.compile("\\[[^\\]]*\\]");
		StringBuffer sb = new StringBuffer(source.length());
		Matcher matcher = pattern.matcher(source);
		int i = 0;

		while (matcher.find()) {
			// Spans beyond the supplied colors reuse the last one: with red and green, "[x] [y]
			// [z]" gives red, green, green.
			int colorIndex = i < colorStrings.length ? i : colorStrings.length - 1;
			String group = matcher.group();
			// Dropping the first and last characters strips the brackets, so "[Hi]" becomes <font
			// color="#ff0000">Hi</font>.
			matcher.appendReplacement(sb, "<font color=\"" + colorStrings[colorIndex] + "\">" + group.substring(1, group.length() - 1) + "</font>");
			i++;
		}

		matcher.appendTail(sb);

		return Html.fromHtml(sb.toString());
	}

	public static String toHexColor(int color) {
		// OR-ing in 0xFF000000 forces alpha to ff, so toHexString always yields eight digits and
		// substring(2) drops the alpha: 0x00123456 gives "ff123456", then "#123456".
		return "#" + Integer.toHexString(0xFF000000 | color).substring(2);
	}

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);

		for (int i = 0; i < data.length; ++i) {
			// Masking after int promotion discards sign extension, so byte 0xA5 yields nibbles 10
			// and 5, appended as "A5".
			sb.append(HEX_DIGITS[(data[i] & 0xF0) >>> 4]).append(HEX_DIGITS[data[i] & 0x0F]);
		}

		return sb.toString();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String base64Encode(String data) {
		// getBytes uses the platform default charset, and Base64.DEFAULT wraps long output and
		// ends it with a newline.
		return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
	}

	public static String base64Decode(String base64) {
		return new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
	}

	public static String hashString(String data) {
		return base64Encode(data).replaceAll("", "");
	}

	public static String digestHex(byte[] data) {
		try {
			// MD5 yields 16 bytes, so the result is 32 uppercase hex digits; null only if the
			// algorithm is unavailable.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data);
			return toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String digestLowerHex(String data) {
		String hex = digestHex(data.getBytes());
		return hex == null ? null : hex.toLowerCase(Locale.getDefault());
	}
}
