/*
 * Each lookup returns the model's text, or the fallback when the model or its text is missing or
 * empty.
 */
package com.telvito;

import com.fenvozo.livestore.models.AppInfoModel;

/** يعيد نص النموذج، وإلا النص الاحتياطي. */
public class PanelText {
  public static String title(AppInfoModel info, String fallback){ return pick(info == null ? null : info.getTitle(), fallback); }
  public static String content(AppInfoModel info, String fallback){ return pick(info == null ? null : info.getContent(), fallback); }
  private static String pick(String text, String fallback){ return text != null && text.length() > 0 ? text : fallback; }
}
