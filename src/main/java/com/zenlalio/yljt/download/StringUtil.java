/*
 * Static string helpers: regex matching with a cache of compiled patterns, a recursive emptiness
 * test, format checks for email, digits and price, and left padding.
 */
package com.zenlalio.yljt.download;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * A synchronized Hashtable that never evicts, so each distinct regex stays compiled for the
	 * life of the process.
	 */
	private static Map cache = new Hashtable();

	private static Pattern getPattern(String regex) {
		if (!cache.containsKey(regex)) {
			Pattern p = Pattern.compile(regex);
			cache.put(regex, p);
		}
		return (Pattern) cache.get(regex);
	}

	public static boolean matchesRegex(String val, String regex) {
		Matcher matcher = getPattern(regex).matcher(val);
		return matcher.matches();
	}

	/**
	 * Null, "", the literal "null", an empty List, or an array whose elements are all empty by
	 * this same test all count as empty.
	 */
	public static boolean isEmpty2(Object obj) {
		if (obj instanceof String) {
			if (obj == null || ((String) obj).length() == 0 || "null".equals(obj)) {
				return true;
			}
		} else if (obj instanceof Object[]) {
			Object[] object = (Object[]) obj;
			for (int iLoop = 0; iLoop < object.length; iLoop++) {
				if (!isEmpty2(object[iLoop])) {
					return false;
				}
			}
			return true;
		} else if (obj instanceof List) {
			if (obj == null || ((List) obj).isEmpty()) {
				return true;
			}
		} else {
			return obj == null;
		}
		return false;
	}

	public static boolean isEmail(String string) {
		if (string.matches("^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$"))
			return true;
		return false;
	}

	public static boolean isDigits(String string) {
		if (string.matches("^\\d+$"))
			return true;
		return false;
	}

	public static boolean isPrice(String string) {
		// Up to 8 integer digits with an optional "." and up to 2 decimals. "12.5" passes, "1.234"
		// fails, and "" and "." both pass.
		if (string.matches("^(?:\\d{0,8})(?:\\.\\d{0,2})?$")) {
			return true;
		}
		return false;
	}

	/**
	 * padString is repeated once for each missing character. With a multi-character pad the result
	 * grows past length: ("7", "ab", 3) gives "abab7".
	 */
	public static String padLeft(String source, String padString, int length) {
		StringBuffer temp = new StringBuffer("");
		if (source.length() >= length) {
			return source;
		} else {
			for (int i = 0; i < length - source.length(); i++) {
				temp.append(padString);
			}
			temp.append(source);
			source = temp.toString();
		}
		return source;
	}

	public static void main(String[] args) {
	}

}
