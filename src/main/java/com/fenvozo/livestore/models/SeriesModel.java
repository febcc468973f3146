/*
 * Realm row for a catalogue series. The first four characters of releaseDate give the year
 * GlassState matches on, and is_fav is the My List flag.
 */
package com.fenvozo.livestore.models;

import io.realm.RealmObject;

/** A catalogue series, with the season and episode last watched (zero-based). */
public class SeriesModel extends RealmObject {
  public String series_id;
  public String name;
  public String category_name;
  public String stream_icon;
  public String releaseDate;
  public String genre;
  public boolean is_recent;
  public boolean is_fav;
  /**
   * These are zero-based, so season_pos 1 and episode_pos 2 show as S2 and E3.
   */
  public int season_pos;
  public int episode_pos;

  public String getSeries_id() { return series_id; }
  public String getName() { return name; }
  public String getCategory_name() { return category_name; }
  public String getStream_icon() { return stream_icon; }
  public String getReleaseDate() { return releaseDate; }
  public String getGenre() { return genre; }
  public int getSeason_pos() { return season_pos; }
  public int getEpisode_pos() { return episode_pos; }
}
