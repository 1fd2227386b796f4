package com.selsavik.androidstdlib.utils;

import java.util.Arrays;
import java.util.List;

public class HtmlUtils implements KwConstants{
	/**
	 * Index i here pairs with index i in hClosedTags. The lists start at h2, so h1 tags are left
	 * untouched.
	 */
	static List<String> hOpenedTags = Arrays.asList("<h2>","<h3>","<h4>","<h5>","<h6>","<h7>","<h8>","<h9>","<h10>","<h11>","<h12>","<h13>","<h14>","<h15>");
	static List<String> hClosedTags = Arrays.asList("</h2>","</h3>","</h4>","</h5>","</h6>","</h7>","</h8>","</h9>","</h10>","</h11>","</h12>","</h13>","</h14>","</h15>");
	
	/**
	 * Parallel to htmlUml: each character at index i is replaced by the entity at the same index.
	 */
	static List<String> umlaute = Arrays.asList("ä","Ä","ü","Ü","ö","Ö","ß","€");
	static List<String> htmlUml = Arrays.asList("&auml;","&Auml;","&uuml;","&Uuml;","&ouml;","&Ouml;","&szlig;","&euro;");
	
	/**
	 * Replaces <strong> tags by <b> tags.
	 */
	public static String convertStrongTags(String string) {
		// Only exact lowercase tags without attributes are matched.
		return string.replace("<strong>", "<b>").replace("</strong>", "</b>");
	}

	/**
	 * Return a string, given a html tag, replaced by another.
	 *
	 * @param target
	 *            the tag to remove
	 * @param replacement
	 *            the tag to replace
	 * @param source
	 *            the string from where remove html tags
	 */
	public static String replacedTagByTag(String target, String replacement, String source) {
		if (StringUtils.isNullOrEmpty(target, replacement, source)) {
			return "";
		}
		@SuppressWarnings("UnnecessaryLocalVariable")//#readability
		String result = source.replaceAll("<" + target + ">", "<" + replacement + ">")
				.replaceAll("</" + target + ">", "</" + replacement + ">");
		return result;
	}
	
	/**
	 * Return a string in which the header tags are replaced by bold paragraph tags
	 * and tabs and line breaks are removed.
	 *
	 * @param input
	 *            the string to format
	 */
	public static String getFormattedText(String input) {
		if (StringUtils.isEmpty(input)) {
			return "";
		}

		int startIndex;
		int endIndex;
		String subString;
		// Any tag starting with "<h" is rewritten, including ones such as "<hr>" or "<head>". The
		// replacement "<p><b>" contains no "<h", so the loop ends.
		while (input.contains("<h")) {
			startIndex = input.indexOf("<h");
			endIndex = startIndex + 1;

			subString = "";
			// Grows the substring until it includes the first '>'. If none follows, substring
			// throws StringIndexOutOfBoundsException.
			while (!subString.contains(">"))
			{
				subString = input.substring(startIndex, endIndex);
				endIndex++;
			}

			// replace rewrites every literal occurrence of this exact tag at once, so each pass removes
			// one distinct opening tag.
			input = input.replace(subString, "<p><b>");
		}

		// Closing tags are handled second. "</h" does not contain "<h", so the first loop never
		// touched them.
		while (input.contains("</h")) {
			startIndex = input.indexOf("</h");
			endIndex = startIndex + 1;

			subString = "";
			while (!subString.contains(">"))
			{
				subString = input.substring(startIndex, endIndex);
				endIndex++;
			}

			input = input.replaceAll(subString, "</b></p>");
		}

		return input.replaceAll("\t", "").replaceAll("\n", "");
	}
	
	public static String getFormattedTextWithoutH1Tags(String s){
		String result = s;
		for (String tag: hOpenedTags) {
			result = result.replaceAll(tag, "<p><b>");
		}
		for (String tag: hClosedTags) {
			result = result.replaceAll(tag, "</b></p>");
		}
		return result.replaceAll("\t", "").replaceAll("\n", "");
	}
	
	public static String getGermanSpecialCharacterFormatted(String text) {
		String result = text;
		for (int i = 0; i < umlaute.size(); i++) {
			result = result.replaceAll(umlaute.get(i), htmlUml.get(i));
		}
		return result;
	}
}
