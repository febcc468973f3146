package com.fenvozo.livestore.models;

/** A resume row: the last position (ms) and the percent watched. */
public class ResumeModel {
  public long last_position;
  public int pro;

  public long getLast_position() { return last_position; }
  public int getPro() { return pro; }
}
