/*
 * Realm row for a live channel. stream_id drives playback and the short-EPG fetch, category_id
 * selects the category name, and is_recent marks a channel that Continue Watching can fall back
 * to.
 */
package com.fenvozo.livestore.models;

import io.realm.RealmObject;

/** A live channel. */
public class EPGChannel extends RealmObject {
  public String stream_id;
  public String name;
  public String category_id;
  public String category_name;
  public String stream_icon;
  public boolean is_recent;
  public long recent_pos;

  public String getStream_id() { return stream_id; }
  public String getName() { return name; }
  public String getCategory_id() { return category_id; }
  public String getCategory_name() { return category_name; }
  public String getStream_icon() { return stream_icon; }
  public long getRecent_pos() { return recent_pos; }
}
