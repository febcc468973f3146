package com.fenvozo.livestore.models;

/** A panel's text as the app info gives it. */
public class AppInfoModel {
  public String title;
  public String content;

  public String getTitle() { return title; }
  public String getContent() { return content; }
}
