package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Util class for strings
 */
public class StringUtils extends StringUtilsExtended {

  /**
   * Hex radix for BigInteger.toString, so each digest byte becomes two hex digits.
   */
  private static final int HASH_RADIX = 16;

  /**
   * A SHA-256 digest is 32 bytes, so its hex form is 64 characters.
   */
  private static final int SHA256_HASH_LENGTH = 64;

  /** Message if {@link IOException} occurs */
  private static final String IO_PROBLEM = "IO Problem";

  /**
   * Calculates a md5 hash from the given parameter
   *
   * @param md5 the string to hash
   * @return md5 hash or "" if "" or null as param given
   */
  public static String calculateMd5Hash(final String md5) {
    // Null or empty input returns "" without hashing.
    if (md5 != null && !"".equals(md5)) {
      try {
        final MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(md5.getBytes());
        // Signum 1 reads the digest as unsigned, so there is no minus sign. Leading zero nibbles
        // are dropped, though, so the result can be shorter than 32 characters.
        return new BigInteger(1, m.digest()).toString(HASH_RADIX);
      } catch (final NoSuchAlgorithmException e) {
        DebugingUtils.log(StringUtils.class.getSimpleName(), "", e);
      }
    }
    return "";
  }

  /**
   * Unlike the other hash methods, this one throws its exceptions to the caller, and null input
   * throws NullPointerException.
   */
  public static String calculateSha1Hash(final String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
      final MessageDigest m = MessageDigest.getInstance("SHA-1");

      // Hashes the UTF-8 bytes, so the result does not depend on the platform charset.
      byte[] textBytes = text.getBytes("UTF-8");
      m.update(textBytes, 0, textBytes.length);

      byte[] sha1Hash = m.digest();

      final StringBuilder buf = new StringBuilder();
      for (final byte theDigest : sha1Hash) {
          // "%02X" pads each byte to two uppercase digits, so the result is always 40 characters.
          buf.append(String.format("%02X", theDigest));
      }

      return buf.toString();

  }

  /**
   * Calculates a sha-256 hash from the given parameter
   *
   * @param sha256 the string to hash
   * @return sha256 hash or "" if "" or null as param given
   */
  public static String calculateSha256Hash(final String sha256) {
    if (sha256 != null && !"".equals(sha256)) {
      String hash = null;
      try {
        final MessageDigest m = MessageDigest.getInstance("SHA-256");
        m.update(sha256.getBytes());
        // BigInteger drops leading zeros; addLeadingZeros restores them below.
        hash = new BigInteger(1, m.digest()).toString(HASH_RADIX);
      } catch (final NoSuchAlgorithmException e) {
        DebugingUtils.e(StringUtils.class.getSimpleName(), "", e);
      }
      if (hash == null) {
        hash = "nomd5sonochacingatall";
      }
      hash = addLeadingZeros(hash);
      return hash;
    }
    return "";
  }

  /**
   * Get quantity string from resources, embedded in try catch statement.
   */
  public static String getQuantityString(final Context c, final int stringResource, final int count) {
    if (c == null) {
      return "";
    }
    try {
      // A missing resource is logged and turns into "" instead of an exception.
      return c.getResources().getQuantityString(stringResource, count);
    } catch (final Resources.NotFoundException e) {
      DebugingUtils.e("StringUtils", e.getMessage(), e);
    }
    return "";
  }

  /**
   * Get quantity string from resources, embedded in try catch statement.
   */
  public static String getQuantityString(final Context c, final int stringResource, final int count, final int format) {
    if (c == null) {
      return "";
    }
    try {
      // The int is passed as the single format argument, for example "%d items" with 3 gives "3
      // items".
      return c.getResources().getQuantityString(stringResource, count, format);
    } catch (final Resources.NotFoundException e) {
      DebugingUtils.e("StringUtils", e.getMessage(), e);
    }
    return "";
  }

  /**
   * Method to check if a string is empty (null is also empty for this case)
   *
   * @param s the string to check
   * @return true if string is empty or false if not empty
   * @deprecated use {@link#isNullOrEmpty} instead
   */
  @Deprecated
  public static boolean isEmpty(final String s) {
    if (s == null) {
      return true;
    }
    // Ignore case
    return "".equalsIgnoreCase(s.trim());
  }

  /**
   * Method to check if a {@link Editable} is null or empty test.
   *
   * @param s the editable to check.
   * @return true if editable is null or empty
   * @deprecated use {@link#isNullOrEmpty} instead
   */
  @Deprecated
  public static boolean isEmpty(final Editable s) {
    if (s == null) {
      return true;
    }
    return StringUtils.isEmpty(s.toString());
  }

  /**
   * Method to check if a string is NOT empty (null is empty)
   *
   * @param s the string to check
   * @return true if string is not empty or false if empty
   * @deprecated use {@link#isNullOrEmpty} instead
   */
  @Deprecated
  public static boolean isNotEmpty(final String s) {
    return !isEmpty(s);
  }

  /**
   * Method to check if a {@link Editable} is NOT null or empty test.
   *
   * @param s the editable to check.
   * @return true if editable is not null or empty
   * @deprecated use {@link#isNullOrEmpty} instead
   */
  @Deprecated
  public static boolean isNotEmpty(final Editable s) {
    return !isEmpty(s);
  }

  /**
   * Load a file at a provided path and convert that to a String
   *
   * @param filePath the path to the file to be converted
   * @return the file as a String, null if no path was given or the file does not exist,
   * "mist" if reading fails
   */
  public static String
    loadFileToString(final String filePath) {
    // Check if fileName was provided
    if (isNullOrEmpty(filePath)) {
      // Null means no path was given or no file exists; "mist" at the end means opening or reading
      // failed.
      return null;
    }
    final File file = new File(filePath);
    if (!file.exists()) {
      return null;
    }
    BufferedReader in = null;
    try {
      in = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));

      final StringBuffer data = new StringBuffer((int) file.length());
      String line;
      while ((line = in.readLine()) != null) {
        // readLine strips line terminators, so lines are appended with no separator between them.
        data.append(line);
      }
      return data.toString();
    } catch (final FileNotFoundException e) {
      DebugingUtils.debug(StringUtils.class.getSimpleName(), IO_PROBLEM, e);
    } catch (final IOException e) {
      DebugingUtils.debug(StringUtils.class.getSimpleName(), IO_PROBLEM, e);
    } finally {
      // Runs on the success path too, after the return value is computed.
      closeReader(in);
    }

    return "mist";
  }

  private static String addLeadingZeros(final String hash) {
    String tmp = hash;
    // Left-pads to 64 characters, for example "abc" becomes 61 zeros followed by "abc".
    while (tmp.length() < SHA256_HASH_LENGTH) {
      tmp = "0" + tmp;
    }
    return tmp;
  }

  private static void closeReader(final BufferedReader in) {
    if (in != null) {
      try {
        in.close();
      } catch (final IOException e) {
        DebugingUtils.debug(StringUtils.class.getSimpleName(), IO_PROBLEM, e);
      }
    }
  }

}
