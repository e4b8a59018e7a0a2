package com.velnenor.cs.ess.shared.util;

import java.util.Locale;

/**
 * Utility class for String operations that require null handling.
 */
public final class StringUtil
{
  private StringUtil()
  {
    // Utility class thus private constructor
  }

  /**
   * Safely calls {@link String#toLowerCase(Locale)} with {@link Locale#ENGLISH}, i.e. performs the
   * check if the String is null or not internally.
   * @param pData String to perform to lower case on
   * @return the lower case version of the string, or null if pData is null.
   */
  public static String safeToLowerCase(final String pData)
  {
    // A null input gives null back rather than throwing, so callers must still handle null.
    if (pData == null)
    {
      return null;
    }
    // Locale.ENGLISH is fixed so the result does not depend on the default locale; in Turkish, for
    // example, "I" would lowercase to a dotless i.
    return pData.toLowerCase(Locale.ENGLISH);
  }

  /**
   * Safely calls {@link String#toUpperCase(Locale)} with {@link Locale#ENGLISH}, i.e. performs the
   * check if the String is null or not internally.
   * @param pData String to perform to upper case on
   * @return the upper case version of the string, or null if pData is null.
   */
  public static String safeToUpperCase(final String pData)
  {
    if (pData == null)
    {
      return null;
    }
    return pData.toUpperCase(Locale.ENGLISH);
  }
}
