package com.fenvozo.livestore.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExpiryLabel {
  /**
   * The expiry label for a login's exp_date (unix seconds): "Expires 01 Jan 2030"; "Unlimited"
   * when there is none; any other text is shown as it is.
   */
  public static String format(String expDate) {
    if (expDate == null || expDate.length() == 0 || expDate.equals("null")) return "Unlimited";
    try {
      long sec = Long.parseLong(expDate.trim());
      return "Expires " + new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(sec * 1000L));
    } catch (NumberFormatException e) {
      return expDate;
    }
  }
}
