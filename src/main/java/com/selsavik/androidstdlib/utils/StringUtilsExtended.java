package com.selsavik.androidstdlib.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils class for {@link String} manipulation
 */
@Deprecated
abstract class StringUtilsExtended {

  /**
   * New line
   */
  private static final String NEXT_LINE = "\n";

  /**
   * Upper case first letter and leave other letters as given
   * @param string string to be manipulated
   */
  public static String capitalize(final String string) {
    if (string == null) {
      return null;
    }
    // Leave empty string empty
    if (string.length() == 0) {
      return string.toString();
    }

    // Upper case first char
    final String firstChar = String.valueOf(Character.toTitleCase(string.charAt(0)));

    // Leave rest of string unchanged
    return concatenate(firstChar, string.substring(1));
  }

  /**
   * Concatenates the given string array by using
   * the {@link StringBuilder}
   * @param strings the string array to concat
   * @return concatenated string of the given array
   */
  public static String concatenate(final String... strings) {
    final StringBuilder sb = new StringBuilder();
    for (final String string : strings) {
      // Null elements are skipped rather than appended as "null".
      if (string != null) {
        sb.append(string);
      }
    }
    return sb.toString();
  }

  /**
   * Checks if the toSearch string contains searchFor.
   * If either parameter is <code>null</code>, <code>false</code> is returned
   *
   * @param toSearch this string is tried to search in
   * @param searchFor this string is tried to search for
   * @return <code>true</code> if <code>toSearch</code> contains
   * <code>searchFor</code>, <code>false</code> otherwise
   */
  public static boolean contains(final String toSearch, final String searchFor) {
    if (toSearch != null && searchFor != null) {
      return toSearch.contains(searchFor);
    }
    return false;
  }

  /**
   * Same as {@link #contains(String, String)}, but ignore case
   */
  public static boolean containsIgnoreCase(final String toSearch, final String searchFor) {
    if (toSearch == null || searchFor == null) {
      return false;
    }
    return contains(toSearch.toLowerCase(), searchFor.toLowerCase());
  }

  /**
   * @param string to be reversed as a string
   * @return string reversed
   */
  public static String getReverse(final String string) {
    final StringBuilder strBuilder = new StringBuilder();
    for (int i = string.length() - 1; i >= 0; i--) {
      strBuilder.append(string.charAt(i));
    }
    return strBuilder.toString();
  }

  /**
   * @param hex as a string
   * @return byte representation of the given hex value
   */
  public static byte[] hexToBytes(final String hex) {
    if (((hex.length() % 2) != 0)) {
      throw new IllegalArgumentException("The " + hex + " is not a hexadecimal representation.");
    }

    final byte[] tmp = new byte[hex.length() / 2];

    for (int j = 0, i = 0; j < tmp.length; j++) {
      // i advances by two inside substring, so each pair becomes one byte. For example "0aFF"
      // gives {10, -1}. A non-hex pair throws NumberFormatException.
      tmp[j] = (byte) (Integer.parseInt(hex.substring(i, i += 2), 16) & 0xFF);
    }

    return tmp;
  }

  /**
   * True only if every argument is non-null and non-empty.
   */
  public static boolean isNotNullOrEmpty(final String... strings) {
    return !isNullOrEmpty(strings);
  }

  /**
   * True if any argument is null or empty; with no arguments it returns false.
   */
  public static boolean isNullOrEmpty(final String... strings) {

    for (final String string : strings) {
      if (string == null || string.length() == 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Only Character.isDigit characters are accepted, so signs, decimal points and whitespace fail.
   * No arguments returns true.
   */
  public static boolean isNumeric(final String... strings) {

    for (final String string : strings) {
      // Check, if null or empty
      if (isNullOrEmpty(string)) {
        return false;
      }
      // Check, if char is digit
      for (int i = 0; i < string.length(); i++) {
        if (!Character.isDigit(string.charAt(i))) {
          return false;
        }
      }
    }

    return true;
  }

  public static String join(final char sep, final String... marks) {
    return join(String.valueOf(sep), marks);
  }

  public static String join(final String sep, final String... marks) {
    return joinQuoted(sep, "", marks);
  }

  public static String joinQuoted(final char sep, final char mark, final String... strings) {
    return joinQuoted(String.valueOf(sep), String.valueOf(mark), strings);
  }

  public static String joinQuoted(final String sep, final String mark, final String... strings) {

    final StringBuilder strBuilder = new StringBuilder();

    for (final String string : strings) {

      // Null and empty elements are dropped and add no separator. For example (",", "'", "a",
      // null, "", "b") gives "'a','b'".
      if (isNullOrEmpty(string)) {
        continue;
      }

      if (strBuilder.length() > 0) {
        strBuilder.append(sep);
      }

      // An empty mark means the elements are not quoted.
      if (isNullOrEmpty(mark)) {
        strBuilder.append(string);
      } else {
        strBuilder.append(mark).append(string).append(mark);
      }
    }

    return strBuilder.toString();
  }

  public static String joinQuoted(final char sep, final char mark, final Collection<?> strings) {
    return joinQuoted(String.valueOf(sep), String.valueOf(mark), strings);
  }

  public static String joinQuoted(final String sep, final String mark, final Collection<?> strings) {

    final List<String> temp = new ArrayList<String>();
    // Elements are converted with toString; an element whose toString is empty is later dropped
    // too.
    for (final Object obj : strings) {
      if (obj == null) {
        continue;
      }
      temp.add(obj.toString());
    }
    return joinQuoted(sep, mark, temp.toArray(new String[0]));
  }

  public static String joinQuoted(final String sep, final Collection<?> strings) {
    return joinQuoted(sep, "", strings);
  }

  public static String joinQuoted(final char sep, final Collection<?> strings) {
    return joinQuoted(String.valueOf(sep), strings);
  }

  /**
   * Repeat a given string
   * @param str string to be repeated
   * @param cnt number of repetitions
   * @return the given string, repeated
   */
  public static String repeat(final String str, final int cnt) {
    if (str == null) {
      return null;
    }
    if (cnt <= 0 || str.length() == 0) {
      return "";
    }
    final StringBuilder strBuilder = new StringBuilder(cnt);
    for (int i = 0; i < cnt; i++) {
      strBuilder.append(str);
    }
    return strBuilder.toString();
  }

  /**
   * Each value replaces the next occurrence of sign, in order. For example ("?-?", '?', "a", "b")
   * gives "a-b". Signs left over stay as they are. More values than signs throws
   * IllegalArgumentException.
   */
  public static String replace(final String template, final char sign, final String... values) {

    final StringBuilder replacedStringBuilder = new StringBuilder();
    // Start and end index for String query
    int start = 0;
    int end = 0;

    for (final String value : values) {
      end = template.indexOf(sign, start);
      if (end < 0) {
        throw new IllegalArgumentException("The template does not contain anymore " +
          "search signs - offset " + start);
      }
      final String temp = template.substring(start, end);
      replacedStringBuilder.append(temp);
      // A null value is appended as the text "null".
      replacedStringBuilder.append(value);
      start = end + 1;
    }
    replacedStringBuilder.append(template.substring(start));

    return replacedStringBuilder.toString();
  }

  public static String[] split(final char sep, final String string) {
    return split(sep, string, true);
  }

  public static String[] split(final char sep, final String string, final boolean ignoreEmptyStrings) {

    // returnDelims=true is needed because empty parts can only be seen as two separator tokens in
    // a row.
    final StringTokenizer st = new StringTokenizer(string, String.valueOf(sep), true);

    boolean separator;
    final List<String> parts = new Vector<String>();
    // Each outer pass collects separators up to the next text token. For example (',', "a,,b",
    // false) gives ["a", "", "b"], with true it gives ["a", "b"], and "a," with false gives ["a",
    // ""]. An empty string gives an empty array.
    do {
      separator = false;
      while (st.hasMoreElements()) {
        final String part = st.nextToken();
        // Loop, if separator token was found
        if (part.charAt(0) == sep) {
          // If a second separator is following, or the string starts with one, add an empty string
          if ((separator == true || parts.isEmpty()) && !ignoreEmptyStrings) {
            parts.add("");
          }
          separator = true;
        } else {
          parts.add(part);
          separator = false;
          break;
        }
      }
      if (separator == true && !ignoreEmptyStrings) {
        /*
         * Means that the last token was a separator. So
         * the string ends with a separator. Now we have
         * to add an empty string.
         */
        parts.add("");
      }
    } while (st.hasMoreElements()); // While something still left

    return parts.toArray(new String[0]);
  }

  /**
   * Format a string as plain text to a html string.<br>
   * Rules for rendering plain text formatted strings are:
   * <dl>
   * <dt>tab intended row:</dt>
   * <dd>rendered as table row</dd>
   * <dt>non-tab intended row:</dt>
   * <dd>rendered as one row	long table</dd>
   * <dt>tab intended row following a non-tab intended row:</dt>
   * <dd>rendered as subtable</dd>
   * <dt>non-tab intended row following a tab intended row:</dt>
   * <dd>rendered as a <code>&lt;br&gt;</code> followed by that row</dd>
   * <dt>'\n' will result in a <code>&lt;br&gt;</code></dt>
   * <dd>rendered as a <br&gt</dd>
   * </dl>
   *
   * @param plain the formatted string
   * @return an html formatted string
   */
  public static String toHTMLString(final String plain) {
    // RegExp for extracting grouped rows
    // (?:(?:[^\t\n]*)(?:\t[^\t\n]*)+(?:\n)?)+      //any matches	
    // (?:[^\t\n]*)							     //standard or first row	
    // [^\t\n]*									default values: column values with one column	
    // (?:\t[^\t\n]*)+							non-default values: column values with second column on
    // (?:\n)?									new line (or end)
    // (?:([^\t\n]*)(\t[^\t\n]*)+(\n)?)			//any matches	
    //  ([^\t\n]*)								//standard or first row	
    // [^\t\n]*									default values: column values with one column	
    // (\t[^\t\n]*)+							non-default values: column values with second column on
    // (\n)?									new line (or end)

    final Pattern p = Pattern.compile("(([^\t\n]*)(\t[^\t\n]*)+(\n)?)+");
    // The replacement is quoted because appendReplacement reads $ and \ in it specially.
    final Matcher m = p.matcher(plain);
    final StringBuilder strBuilder = new StringBuilder("<html>");
    final StringBuffer sb = new StringBuffer();

    // <p>Replaces Occurrences of found groups by the string</p>
    // <p>single table is formatted as: 
    // <strong>&lt;table&gt;&lt;tr&gt;&lt;td&gt;</strong> column1 text 
    // '<strong>&lt;/td&gt;&lt;td&gt;</strong>' column2 text
    // '<strong>&lt;/td&gt;&lt;/tr&gt;&lt;tr&gt;&lt;td&gt;</strong>' column1 ...text 
    // <strong>&lt;/td&gt;&lt;td&gt;</strong>' column2 text
    // '<strong>&lt;/td&gt;&lt;/tr&gt;&lt;/table&gt;</strong></p>

    while (m.find()) {
      // grouped rows
      String group = m.group();

      // inner splits
      group = group.replace("\t", "</td><td>");
      // single table
      if (group.charAt(group.length() - 1) == '\n') {
        // The last row's newline is removed so it does not create an empty trailing row.
        group = group.substring(0, group.length() - 1);
      }
      m.appendReplacement(sb, Matcher.quoteReplacement("<table><tr><td>"
        + group.replace("\n", "</td></tr><tr><td>")
        + "</td></tr></table>"));
    }
    m.appendTail(sb);

    // Only newlines outside tables are left here, and each becomes "<br>" plus the newline.
    return strBuilder.append(sb.toString().replace(NEXT_LINE, "<br>" + NEXT_LINE)).append("</html>").toString();
  }

  /**
   * converts a plain text string to a printable hex string
   *
   * @param txt is converted to a hex string
   * @return the converted hex string
   */
  public static String toHex(final String txt) {
    // Uses the platform default charset.
    return toHex(txt.getBytes());
  }

  public static String toHex(final byte[] byteArray) {
    final StringBuilder strBuilder = new StringBuilder();
    for (final byte aByteArray : byteArray) {
      final int value = aByteArray & 0xFF;
      String hexValue = Integer.toHexString(value);
      // Pads to two digits, for example byte 10 gives "0a" and -1 gives "ff".
      if (hexValue.length() == 1) {
        hexValue = "0" + hexValue;
      }
      strBuilder.append(hexValue);
    }
    return strBuilder.toString();
  }

  public static String toString(final Object s) {
    if (s == null) {
      return null;
    }
    return s.toString();
  }

  public static String toString(final String s, final String defaultString, final boolean trimBlank) {
    if (isNullOrEmpty(s)) {
      return defaultString;
    }

    // With trimBlank a whitespace-only string yields the default, but any other result is returned
    // untrimmed.
    if (trimBlank && isNullOrEmpty(s.trim())) {
      return defaultString;
    }

    return s;
  }

  public static String toString(final String s, final String defaultString) {
    return toString(s, defaultString, false);
  }

  public static String toString(final String s) {
    if (s != null) {
      return s;
    }
    return "";
  }

}
