/*
 * Realm row for a catalogue movie. A year at the end of name is what GlassState strips and matches
 * on. is_recent, time and pro feed the Continue Watching card, and is_fav is the My List flag.
 */
package com.fenvozo.livestore.models;

import io.realm.RealmObject;

/** A catalogue movie (VOD stream). */
public class MovieModel extends RealmObject {
  public String stream_id;
  public String name;
  public String category_name;
  public String stream_icon;
  public boolean is_recent;
  public boolean is_fav;
  public long recent_mil;
  /**
   * In the tests, time 1,800,000 ms with pro 25 shows a 2h 0m duration and 1h 30m left, so time
   * acts as the watched position in ms.
   */
  public long time;
  public int pro;

  public String getStream_id() { return stream_id; }
  public void setStream_id(String v) { stream_id = v; }
  public String getName() { return name; }
  public void setName(String v) { name = v; }
  public String getCategory_name() { return category_name; }
  public void setCategory_name(String v) { category_name = v; }
  public String getStream_icon() { return stream_icon; }
  public long getRecent_mil() { return recent_mil; }
  public long getTime() { return time; }
  public int getPro() { return pro; }
}
