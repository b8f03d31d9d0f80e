/*
 * Percent-encodes a string as UTF-8.
 */
package com.lannelix.facehr.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 与 JavaScript 的 encodeURIComponent 相同的编码
 */
public class URIencode {

	public static String encodeURIComponent(String s) {
		try {
			// URLEncoder writes a space as + and escapes !'()~; these replacements undo that, so
			// "a b!" becomes a%20b! while a literal + stays %2B.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
					.replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
