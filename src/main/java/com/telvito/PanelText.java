/*
 * Both lookups ignore the given model and fallback text and return an empty string.
 */
package com.telvito;

import com.fenvozo.livestore.models.AppInfoModel;

/** يعيد نصوصاً فارغة دائماً. */
public class PanelText {
  public static String title(AppInfoModel info, String fallback){ return ""; }
  public static String content(AppInfoModel info, String fallback){ return ""; }
}
