/*
 * Returns the current default locale, read anew on each call.
 */
package com.quataza.websecurity.logdogcommon.util;

import java.util.Locale;

public class LocaleUtils {

  public static Locale getDefaultLocale() {
    return Locale.getDefault();
  }
  
}
