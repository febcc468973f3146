/*
 * Fills the Glass home screen: a rotating hero banner, a 12-card trending carousel, the Continue
 * Watching card, two Recently Added rails and the expiry label. bindToActivity takes matched JSON
 * from the "glass_cache" preferences, or builds it by matching stored popular results against the
 * Realm catalogue through GlassState lookups. It then tops up short lists with the newest
 * catalogue items and binds the views. Hero state lives in the static heroResults, heroIndex and
 * heroHandler fields, and GlassState.heroItem and cwItem hold the entries now on screen.
 * checkPlaylistChange wipes those caches when the playlist id changes and starts a
 * GlassHomeRefresh thread.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.LoginModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.ResumeModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.fenvozo.livestore.utils.ExpiryLabel;
import com.fenvozo.livestore.utils.PreferenceHelper;
import com.fenvozo.livestore.utils.RealmController;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds the matched-to-catalogue TMDB data into the Glass home screen
 * views. The matched data is cached in prefs so it isn't re-matched on every bind.
 */
public class GlassHomeBinder {

  /** Hero items and the index of the one shown. */
  public static volatile JSONArray heroResults = null;
  /**
   * Index of the hero entry on screen, written only by bindHeroAt after a bounds check. Volatile
   * so that a write on one thread is seen by reads on another.
   */
  public static volatile int heroIndex = 0;
  /**
   * Main-looper handler that drives hero rotation. startHeroRotation clears its pending messages
   * and then replaces it, so repeated binds do not stack several rotation chains from this class.
   */
  public static volatile Handler heroHandler = null;
  /** How long each hero item shows before the next one. */
  public static final long HERO_ROTATE_MS = 8000L;

  /** Bind the cached popular data to the home screen. */
  public static void bindToActivity(Activity act) {
    // Every failure below is caught and logged, so a corrupt cache or a missing view leaves the
    // screen partly bound instead of crashing the activity.
    try {
      if (act == null) return;
      SharedPreferences prefs = act.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
      String cached = null;

      // Check if cached data is still valid
      if (GlassState.isMatchedCacheFresh(act)) {
        // On a fresh cache the stored matched JSON is reused as is. It was written together with
        // "matched_at" in the build branch below.
        cached = prefs.getString("matched_data_json_v7", null);
        // A length of -1 in this log means the key was absent even though the freshness check
        // passed; the null check after the branch then returns.
        Log.d("GlassHomeBinder", "cache_hit len=" + (cached != null ? cached.length() : -1) + " json=" + cached);
      } else {
        // Cache miss — build from TMDB popular data
        String raw = prefs.getString("tmdb_day", null);
        // With no stored popular data nothing is bound at all: the hero and trending views keep
        // their old content and no rotation is started.
        if (raw == null) return;
        JSONObject popularJson = new JSONObject(raw);
        JSONArray results = popularJson.optJSONArray("results");
        if (results == null) return;
        Log.d("GlassHomeBinder", "tmdb_results_len=" + results.length());
        // A null result means nothing matched or the input failed to parse. Returning before the
        // cache write means the next bind tries the match again.
        cached = buildMatchedJson(results);
        if (cached == null) {
          return;
        }
        // Save to prefs for next time
        SharedPreferences.Editor edit = prefs.edit();
        // Both keys go through one editor. apply() commits them together but writes to disk
        // asynchronously.
        edit.putString("matched_data_json_v7", cached);
        edit.putLong("matched_at", System.currentTimeMillis());
        edit.apply();
        Log.d("GlassHomeBinder", "cache_built len=" + cached.length() + " json=" + cached);
      }
      if (cached == null) return;

      // The just-built string is parsed again so that the cache-hit and cache-miss paths share the
      // code that follows.
      JSONObject cachedJson = new JSONObject(cached);
      JSONArray hero = cachedJson.optJSONArray("hero");
      JSONArray trending = cachedJson.optJSONArray("trending");
      // Missing arrays become empty ones, so fillHomeFromCatalog can append to them in place.
      if (hero == null) hero = new JSONArray();
      if (trending == null) trending = new JSONArray();

      // Fill with recently-added catalog items if TMDB matches are missing
      fillHomeFromCatalog(act, hero, trending);

      // Bind hero (start on item 0)
      if (hero != null) {
        // heroResults has to be set before bindHeroAt because that method reads the static field,
        // not this local. With an empty hero array, bindHeroAt returns at its bounds check, but
        // rotation is still started.
        heroResults = hero;
        heroIndex = 0;
        bindHeroAt(act, 0);
        startHeroRotation(act);
      }
      // Bind trending carousel
      if (trending != null) {
        // Only the array is passed in. Cards with no entry or no poster are hidden inside
        // bindTrending.
        bindTrending(act, trending);
      }
    } catch (Throwable e) {
      Log.w("GlassHomeBinder", "bind_err", e);
    }
  }

  /**
   * Each call to cwSetText also makes its field visible. Catalogue entries added by
   * fillHomeFromCatalog may lack keys such as overview or year, and optString then yields an empty
   * string, so the field shows blank text.
   */
  private static void bindHero(Activity act, JSONObject hero) {
    if (hero == null) return;
    cwSetText(act, R.id.hero_title, hero.optString("title"));
    cwSetText(act, R.id.hero_overview, hero.optString("overview"));
    cwSetText(act, R.id.hero_year, hero.optString("year"));
    cwSetText(act, R.id.hero_rating, hero.optString("rating"));
    cwSetText(act, R.id.hero_genre, hero.optString("genre_name"));
    cwSetText(act, R.id.hero_type, hero.optString("type"));
    View backdrop = act.findViewById(R.id.hero_backdrop);
    if (backdrop instanceof ImageView) loadImage(act, (ImageView) backdrop, hero.optString("poster_url"));
  }

  // ---- TMDB popular matching ----

  /**
   * Build matched JSON in the format:
   * {"hero":[{title,overview,year,rating,poster_url,kind,item_name,item_id,item_category_name,genre_name,type},...],
   *  "trending":[...same fields...]}
   * Uses GlassState.lookupMovieByYear/lookupSeriesByYear.
   */
  private static String buildMatchedJson(JSONArray results) {
    // Walks the popular results in order and keeps only titles found in the local catalogue. The
    // first 5 matches become hero entries and the next 12 become trending entries. Unmatched
    // results take no slot. Example: if results 0, 2, 3, 5 and 6 match, they fill the hero list,
    // and matches from result 7 onward go to trending. The loop stops early once both lists are
    // full.
    if (results == null) return null;
    try {
      JSONArray hero = new JSONArray();
      JSONArray trending = new JSONArray();
      int heroNeed = 5;
      int trendNeed = 12;

      int len = results.length();
      for (int i = 0; i < len; i++) {
        // Which list an entry goes to is decided before matching, so an item lands in trending
        // only after the hero list already holds 5 entries.
        boolean isTrending = (hero.length() >= heroNeed);
        if (isTrending && trending.length() >= trendNeed) break;

        JSONObject o = results.optJSONObject(i);
        if (o == null) continue;
        String title = o.optString("title", "");
        // Entries without a "title" fall back to "name", and entries without a usable
        // "release_date" fall back to "first_air_date".
        if (title.length() == 0) title = o.optString("name", "");
        String releaseDate = o.optString("release_date", "");
        if (releaseDate.length() < 4) releaseDate = o.optString("first_air_date", "");
        String year = "";
        // The year is the first four characters, e.g. "2021-07-16" gives "2021". Dates shorter
        // than four characters give an empty year, which is still passed to the lookup.
        if (releaseDate.length() >= 4) year = releaseDate.substring(0, 4);

        String mediaType = o.optString("media_type", "");
        boolean isTv = mediaType.equals("tv");
        // Only a media_type of exactly "tv" is looked up as a series. A missing or any other value
        // is looked up as a movie.
        RealmObject match = isTv ? GlassState.lookupSeriesByYear(title, year) : GlassState.lookupMovieByYear(title, year);
        if (match == null) continue;

        JSONObject entry = new JSONObject();
        entry.put("title", title);
        entry.put("overview", o.optString("overview", ""));
        String rd = o.optString("release_date", "");
        if (rd.length() < 4) rd = o.optString("first_air_date", "");
        entry.put("year", rd.length() >= 4 ? rd.substring(0, 4) : "");
        // vote_average is read with optString, which turns a numeric value into its text form,
        // e.g. 7.8 becomes "7.8".
        entry.put("rating", o.optString("vote_average", ""));

        String posterUrl;
        // Trending cards use the portrait poster at the w500 size. Hero entries prefer the wide
        // backdrop at w1280 and fall back to the poster path when backdrop_path is empty.
        if (isTrending) {
          posterUrl = "https://image.tmdb.org/t/p/w500" + o.optString("poster_path", "");
        } else {
          String bp = o.optString("backdrop_path", "");
          if (bp.length() == 0) bp = o.optString("poster_path", "");
          posterUrl = "https://image.tmdb.org/t/p/w1280" + bp;
        }
        entry.put("poster_url", posterUrl);

        if (isTv) {
          // The cast depends on the lookup chosen above returning a SeriesModel for tv items and a
          // MovieModel otherwise. Any other type throws ClassCastException, which is caught below
          // and discards the whole build.
          SeriesModel s = (SeriesModel) match;
          entry.put("kind", "series");
          entry.put("item_name", s.getName());
          entry.put("item_id", s.getSeries_id());
          entry.put("item_category_name", s.getCategory_name());
        } else {
          MovieModel m = (MovieModel) match;
          entry.put("kind", "movie");
          entry.put("item_name", m.getName());
          // Movies are identified by stream_id and series by series_id. Both are stored under the
          // same item_id key.
          entry.put("item_id", m.getStream_id());
          entry.put("item_category_name", m.getCategory_name());
        }

        // This is the same result object fetched at the top of the loop; only its genre_ids and
        // media_type are read here.
        JSONObject origObj = results.optJSONObject(i);
        String gname = "";
        if (origObj != null) {
          JSONArray gids = origObj.optJSONArray("genre_ids");
          if (gids != null && gids.length() > 0) {
            // Only the first genre id is used. An id that genreName does not list gives an empty
            // genre label.
            gname = genreName(gids.optInt(0, 0));
          }
        }
        entry.put("genre_name", gname);
        // The type label follows the same rule as isTv: "TV Show" only for media_type "tv",
        // otherwise "Movie".
        entry.put("type", (origObj != null && origObj.optString("media_type", "").equals("tv")) ? "TV Show" : "Movie");

        if (!isTrending) {
          hero.put(entry);
        } else {
          trending.put(entry);
        }
      }
      // An empty result returns null so the caller neither caches nor binds it.
      if (hero.length() <= 0 && trending.length() <= 0) return null;
      JSONObject out = new JSONObject();
      out.put("hero", hero);
      out.put("trending", trending);
      return out.toString();
    } catch (Throwable e) {
      // Any exception during the build discards every entry gathered so far, not just the failing
      // one.
      return null;
    }
  }

  /**
   * Maps a numeric genre id to its display label. Ids not listed, and the one case that returns an
   * empty string, give "", which bindHero then shows as empty text.
   */
  private static String genreName(int id) {
    switch (id) {
      case 28: return "Action";
      case 12: return "Adventure";
      case 16: return "Animation";
      case 35: return "Comedy";
      case 80: return "Crime";
      case 99: return "Documentary";
      case 18: return "Drama";
      case 10751: return "Family";
      case 14: return "Fantasy";
      case 36: return "History";
      case 27: return "Horror";
      case 10402: return "Music";
      case 9648: return "Mystery";
      case 10749: return "Romance";
      case 878: return "Sci-Fi";
      case 53: return "Thriller";
      case 10752: return "War";
      case 37: return "Western";
      case 10734: return "";
      case 10759: return "Action & Adventure";
      case 10762: return "Kids";
      case 10763: return "News";
      case 10764: return "Reality";
      case 10765: return "Sci-Fi & Fantasy";
      case 10766: return "Soap";
      case 10767: return "Talk";
      case 10768: return "War & Politics";
      case 10770: return "TV Movie";
      default: return "";
    }
  }

  // ---- Filling Home from catalog for empty slots ----

  /**
   * When TMDB hero has no items or trending fewer than 12, fill with
   * recently-added catalog items so the home screen always looks full.
   */
  private static void fillHomeFromCatalog(Activity act, JSONArray hero, JSONArray trending) {
    // Tops up trending to 12 first, then fills the hero list to 5 only when it started completely
    // empty. Both use the same run of up to 20 newest movies. Example: with 0 trending and 0 hero
    // entries, items 0–11 go to trending and 12–16 go to hero. With 10 trending entries, 2 go to
    // trending and the next 5 go to hero. A hero list holding 1 to 4 entries is left as it is.
    if (hero == null || trending == null) return;
    try {
      boolean heroNeedsFill = hero.length() == 0;
      boolean trendNeedsFill = trending.length() < 12;
      if (!trendNeedsFill && !heroNeedsFill) return;

      // Get latest movies from catalog
      RealmController store = RealmController.getInstance();
      if (store == null) return;
      // The Realm instance comes from the RealmController singleton. When it is absent, both lists
      // stay as they were.
      Realm r = store.realm;
      if (r == null) return;
      // Slot 0 selects movies. Each returned item has a poster_url and a title copied from
      // item_name, so bindHero and bindTrending can show it like a matched entry.
      JSONArray latestMovies = catalogNewestJson(r, 0, 20);
      if (latestMovies == null) return;

      int latestIdx = 0;
      int latestLen = latestMovies.length();

      // Fill trending first (to 12)
      while (trending.length() < 12 && latestIdx < latestLen) {
        JSONObject item = latestMovies.optJSONObject(latestIdx++);
        if (item != null) trending.put(item);
      }

      // Fill hero (to 5) starting from next few
      if (heroNeedsFill) {
        while (hero.length() < 5 && latestIdx < latestLen) {
          JSONObject item = latestMovies.optJSONObject(latestIdx++);
          if (item != null) hero.put(item);
        }
      }
    } catch (Throwable ignored) {}
  }

  /**
   * removeCallbacksAndMessages(null) drops every pending message on the previous handler before a
   * new one is created. The first rotation step runs HERO_ROTATE_MS (8000 ms) after binding.
   */
  private static void startHeroRotation(Activity act) {
    if (heroHandler != null) heroHandler.removeCallbacksAndMessages(null);
    heroHandler = new Handler(Looper.getMainLooper());
    heroHandler.postDelayed(new GlassHeroRotator(act, heroHandler), HERO_ROTATE_MS);
  }

  /**
   * The static array is copied into a local first, so a reassignment on another thread cannot
   * change the length between the bounds check and the read. An out-of-range index changes
   * nothing, not even heroIndex. The chosen entry becomes GlassState.heroItem, which
   * addHeroToMyList reads.
   */
  public static void bindHeroAt(Activity act, int idx) {
    JSONArray hero = heroResults;
    if (act == null || hero == null || idx < 0 || idx >= hero.length()) return;
    heroIndex = idx;
    GlassState.heroItem = hero.optJSONObject(idx);
    bindHero(act, GlassState.heroItem);
    updateHeroDots(act, idx);
  }

  /** Refreshes the home data when no hero is bound or GlassState.homeNeedsRefresh is set. */
  public static void refreshHomeIfEmpty(Activity act) {
    if (act == null) return;
    JSONArray hero = heroResults;
    // The refresh is skipped only when a non-empty hero list is bound and
    // GlassState.homeNeedsRefresh is not set.
    if (hero != null && hero.length() > 0 && !GlassState.homeNeedsRefresh) return;
    Thread refresh = new Thread(new GlassHomeRefresh(act, 1));
    // The daemon flag means this thread does not keep the process's JVM alive on its own.
    // checkPlaylistChange starts the same task with argument 0 instead of 1.
    refresh.setDaemon(true);
    refresh.start();
  }

  /**
   * There are five dots. The active one gets alpha 1.0 and the rest 0.4. With fewer than 5 hero
   * entries the extra dots are still dimmed, not hidden, and an index above 4 leaves all five
   * dimmed.
   */
  private static void updateHeroDots(Activity act, int activeIdx) {
    try {
      int[] dotIds = new int[]{
          R.id.hero_dot_1, R.id.hero_dot_2, R.id.hero_dot_3, R.id.hero_dot_4, R.id.hero_dot_5
      };
      for (int i = 0; i < 5; i++) {
        View v = act.findViewById(dotIds[i]);
        if (v == null) continue;
        v.setAlpha(i == activeIdx ? 1.0f : 0.4f);
      }
    } catch (Throwable ignored) {}
  }

  /** Adds the current hero item to the favourites list. */
  public static void addHeroToMyList(Activity act) {
    // Works from GlassState.heroItem, so it acts on whatever bindHeroAt last showed. It does
    // nothing before the first hero bind.
    if (act == null) return;
    JSONObject hero = GlassState.heroItem;
    if (hero == null) return;
    try {
      String name = hero.optString("item_name");
      if (name.length() <= 0) return;
      String kind = hero.optString("kind");
      RealmController store = RealmController.getInstance();
      if (store == null) return;
      GlassFavCb cb = new GlassFavCb();
      // Series go through setSeriesFav and everything else through setMovieFav, keyed by
      // item_name. An item with no name is ignored.
      if (kind.equals("series")) {
        store.setSeriesFav(name, true, cb);
      } else {
        store.setMovieFav(name, true, cb);
      }
      // The toast appears as soon as the favourite call returns without throwing; this method does
      // not wait for the callback GlassFavCb.
      Toast.makeText(act, "Added to My List", Toast.LENGTH_SHORT).show();
    } catch (Throwable ignored) {}
  }

  /**
   * Card i shows trending entry i. A card is hidden when the list is shorter, the entry is not an
   * object, or it has no poster_url. Later entries are not shifted left, so a skipped entry leaves
   * its card GONE.
   */
  private static void bindTrending(Activity act, JSONArray trending) {
    try {
      int[] cardIds = TRENDING_CARD_IDS;
      int[] posterIds = TRENDING_POSTER_IDS;
      int n = trending.length();
      int slotN = cardIds.length;
      for (int i = 0; i < slotN; i++) {
        View card = act.findViewById(cardIds[i]);
        if (card == null) continue;
        if (i >= n) { card.setVisibility(View.GONE); continue; }
        JSONObject item = trending.optJSONObject(i);
        if (item == null) { card.setVisibility(View.GONE); continue; }
        String poster = item.optString("poster_url");
        if (poster == null || poster.length() <= 0) { card.setVisibility(View.GONE); continue; }
        card.setVisibility(View.VISIBLE);
        card.setTag(item);  // store item data in tag
        View posterView = act.findViewById(posterIds[i]);
        if (posterView != null && posterView instanceof ImageView) loadImage(act, (ImageView) posterView, poster);
      }
    } catch (Throwable ignored) {}
  }

  /**
   * A null or empty URL returns before Glide is called, so the view keeps its previous image. The
   * URL is trimmed before loading, and any exception from the load call is swallowed.
   */
  private static void loadImage(Context ctx, ImageView iv, String url) {
    try {
      if (ctx == null || iv == null || url == null || url.length() <= 0) return;
      Glide.with(ctx).load(url.trim()).into(iv);
    } catch (Throwable e) {}
  }

  // ---- Continue Watching ----
  //
  // Shows the most-recently-played movie/series/live from Realm, or a
  // "No watch history yet" placeholder when there is none. Recency is determined by:
  //   - SharedPreferences "cw_last_kind" + "cw_last_id" (persisted by recordCwLaunch),
  //   - else MovieModel.is_recent with highest recent_mil (or the last recent movie),
  //   - else the first SeriesModel.is_recent,
  //   - else EPGChannel.is_recent with highest recent_pos.
  public static void bindContinueWatching(Activity act) {
    // The recorded launch is looked up by stream_id for movies and live channels, but by name for
    // series, so recordCwLaunch must be given the series name for kind "series".
    if (act == null) return;
    View card = act.findViewById(R.id.continue_watching);
    if (card == null) return;
    try {
      RealmController store = RealmController.getInstance();
      Realm r = store != null ? store.realm : null;
      if (r != null) {
        SharedPreferences cacheP = act.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
        String lastKind = cacheP != null ? cacheP.getString("cw_last_kind", null) : null;
        String lastId   = cacheP != null ? cacheP.getString("cw_last_id", null)   : null;

        // If the recorded item is no longer in Realm, for example after the catalogue changed, the
        // code falls through to the is_recent flags instead of showing the placeholder.
        if (lastKind != null && lastId != null && lastKind.length() > 0 && lastId.length() > 0) {
          if ("movie".equals(lastKind)) {
            MovieModel mLast = r.where(MovieModel.class).equalTo("stream_id", lastId).findFirst();
            if (mLast != null) { bindCwMovie(act, card, mLast); return; }
          } else if ("series".equals(lastKind)) {
            SeriesModel sLast = r.where(SeriesModel.class).equalTo("name", lastId).findFirst();
            if (sLast != null) { bindCwSeries(act, card, sLast); return; }
          } else if ("live".equals(lastKind)) {
            EPGChannel chLast = r.where(EPGChannel.class).equalTo("stream_id", lastId).findFirst();
            if (chLast != null) { bindCwLive(act, card, chLast); return; }
          }
        }

        // All three are queried, but only the order of the ifs below decides the result: any
        // recent movie wins over a series, and any series wins over a live channel, whatever their
        // timestamps.
        MovieModel movie = pickRecentMovie(r);
        EPGChannel live  = pickRecentLive(r);
        SeriesModel series = pickRecentSeries(r);
        long mTs = movie != null ? movie.getRecent_mil() : 0L;
        long lTs = live  != null ? live.getRecent_pos()  : 0L;

        if (movie != null) {
          bindCwMovie(act, card, movie);
          return;
        }
        if (series != null) {
          bindCwSeries(act, card, series);
          return;
        }
        if (live != null) {
          bindCwLive(act, card, live);
          return;
        }
      }
    } catch (Throwable t) {
      // On an exception the method returns before the placeholder code, so the card keeps whatever
      // it showed before.
      Log.w("GlassHomeBinder", "cw_bind_err", t);
      return;
    }
    // Reached when Realm is unavailable or nothing is recent. cwItem is cleared so GlassState no
    // longer holds an entry for this card.
    GlassState.cwItem = null;
    card.setVisibility(View.VISIBLE);
    cwSetText(act, R.id.cw_title, "No watch history yet");
    cwHide(act, R.id.cw_category);
    cwHide(act, R.id.cw_category_chip);
    cwHide(act, R.id.cw_year);
    cwHide(act, R.id.cw_duration_chip);
    cwHide(act, R.id.cw_duration);
    cwHide(act, R.id.cw_resume_pct);
    cwHide(act, R.id.cw_resume_bar_fill);
    cwHide(act, R.id.cw_resume_bar_track);
    View posterNone = act.findViewById(R.id.cw_poster);
    // Clears the poster so an image from a previous binding does not stay behind the placeholder
    // text.
    if (posterNone != null && posterNone instanceof ImageView) ((ImageView) posterNone).setImageDrawable(null);
  }

  /** Bind a movie as the current Continue Watching entry. */
  private static void bindCwMovie(Activity act, View card, MovieModel m) {
    // Builds the GlassState.cwItem payload first, then fills the title, category, year, duration,
    // poster and progress views. Missing strings become empty, and the category is cleaned by
    // cleanCategoryName.
    try {
      String title = m.getName();  if (title == null) title = "";
      String sid   = m.getStream_id(); if (sid == null) sid = "";
      String cat   = cleanCategoryName(m.getCategory_name());
      String icon  = m.getStream_icon(); if (icon == null) icon = "";
      int pct      = m.getPro();

      JSONObject cwItem = new JSONObject();
      cwItem.put("kind", "movie");
      cwItem.put("item_name", title);
      cwItem.put("item_id", sid);
      cwItem.put("item_category_name", cat);
      cwItem.put("poster_url", icon);
      GlassState.cwItem = cwItem;

      card.setVisibility(View.VISIBLE);
      cwSetText(act, R.id.cw_title, title);
      // Category pill (hide parent section if empty)
      if (cat.length() <= 0) {
        cwHide(act, R.id.cw_category);
        cwHide(act, R.id.cw_category_chip);
      } else {
        cwSetText(act, R.id.cw_category, cat);
        cwShow(act, R.id.cw_category_chip);
      }
      // Year pill — extract from title if present
      String yearStr = null;
      try {
        // Takes the first standalone year between 1900 and 2039 in the title, e.g. "Heat 1995"
        // gives "1995". "Blade Runner 2049" gives none, because 2049 is outside the range.
        Matcher ym = Pattern.compile("\\b(19\\d{2}|20[0-3]\\d)\\b").matcher(title);
        if (ym.find()) yearStr = ym.group();
      } catch (Throwable ignored) {}
      if (yearStr == null) {
        cwHide(act, R.id.cw_year);
        cwHide(act, R.id.cw_category_chip);
      } else {
        cwSetText(act, R.id.cw_year, yearStr);
      }
      // Resume progress + time-left pill
      long lastPosition = m.getTime();
      if (pct > 0) {
        // The full length is worked out from the saved position and the percentage. Example: a
        // position of 1,800,000 ms at 25% gives 7,200,000 ms, shown as "2h 0m", with 5,400,000 ms
        // remaining, shown as "1h 30m left". Integer division drops any remainder.
        long durationMs = lastPosition * 100L / pct;
        String durationStr = formatHm(durationMs);
        String timeLeftStr = formatHm(durationMs - lastPosition);
        cwSetText(act, R.id.cw_duration, durationStr);
        cwShow(act, R.id.cw_duration_chip);
        cwSetText(act, R.id.cw_resume_pct, timeLeftStr + " left");
      } else {
        cwHide(act, R.id.cw_duration);
        cwHide(act, R.id.cw_duration_chip);
        // With a percentage of zero or less the duration pills are hidden and the text reads,
        // e.g., "0% watched".
        cwSetText(act, R.id.cw_resume_pct, pct + "% watched");
      }

      // Poster from stream_icon
      View posterView = act.findViewById(R.id.cw_poster);
      if (posterView != null && posterView instanceof ImageView) {
        loadImage(act, (ImageView) posterView, icon);
      }

      // Try cached movie info first
      String movieStreamId = m.getStream_id();
      // Extra info comes from the preference cache when present. Otherwise a GlassCwArt thread is
      // started for the stream. A null stream id does neither.
      if (movieStreamId != null && !applyMovieInfoCached(act, movieStreamId)) {
        // Cache miss — load it with GlassCwArt on a daemon thread
        Thread cwArt = new Thread(new GlassCwArt(act, movieStreamId));
        cwArt.setDaemon(true);
        cwArt.start();
      }

      // Resume progress bar fill (post() defers to a frame, by which point widths exist)
      View track = act.findViewById(R.id.cw_resume_bar_track);
      View fill  = act.findViewById(R.id.cw_resume_bar_fill);
      if (track != null && fill != null) {
        track.setVisibility(View.VISIBLE);
        fill.setVisibility(View.VISIBLE);
        // The progress bar views are made visible first; GlassCwProgress, given both views and the
        // percentage, is then posted to the fill view's queue.
        fill.post(new GlassCwProgress(track, fill, pct));
      }
    } catch (Throwable ignored) {}
  }

  /** Shows cached movie info: the text in the category pill and the image in the poster. */
  public static void applyMovieInfo(Activity act, String info, String imageUrl) {
    // Touches views, so it must run on the UI thread. Only the non-empty parts are applied: with
    // an empty image URL the poster already loaded from stream_icon stays.
    if (act == null) return;
    try {
      if (info != null && info.length() > 0) {
        cwSetText(act, R.id.cw_category, info);
        cwShow(act, R.id.cw_category_chip);
      }
      if (imageUrl != null && imageUrl.length() > 0) {
        View posterView = act.findViewById(R.id.cw_poster);
        if (posterView != null && posterView instanceof ImageView) {
          loadImage(act, (ImageView) posterView, imageUrl);
        }
      }
    } catch (Throwable ignored) {}
  }

  /**
   * Applies movie info cached as "info\nimageUrl" under "glass_vodinfo_" + streamId.
   * Returns whether a cache entry was found.
   */
  public static boolean applyMovieInfoCached(Activity act, String streamId) {
    boolean applied = false;
    if (streamId == null || streamId.length() <= 0) return false;
    try {
      // Entries are keyed per stream id in "glass_cache", so they are also erased by the clear()
      // in checkPlaylistChange.
      String cached = act.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).getString("glass_vodinfo_" + streamId, null);
      if (cached != null) {
        // The string is split at the first newline: "Drama\nimg" gives info "Drama" and image
        // "img". A string with no newline is used whole as info, with no image.
        int nl = cached.indexOf("\n");
        String info;
        String imageUrl;
        if (nl < 0) {
          imageUrl = "";
          info = cached;
        } else {
          info = cached.substring(0, nl);
          imageUrl = cached.substring(nl + 1);
        }
        applyMovieInfo(act, info, imageUrl);
        // Any stored entry counts as a hit, even an empty one, so it stops bindCwMovie from
        // starting a new fetch for that stream.
        applied = true;
      }
    } catch (Throwable t) { return false; }
    return applied;
  }

  /** Bind a series as the current Continue Watching entry. */
  private static void bindCwSeries(Activity act, View card, SeriesModel s) {
    // Follows the same layout as bindCwMovie. The series' own genre is preferred for the pill, the
    // release date gives the year, and the season and episode text changes depending on whether
    // resume data exists.
    try {
      String title = s.getName();   if (title == null) title = "";
      String sid   = s.getSeries_id(); if (sid == null) sid = "";
      String cat   = cleanCategoryName(s.getCategory_name());
      String icon  = s.getStream_icon(); if (icon == null) icon = "";
      String date  = s.getReleaseDate();
      int seasonNum = s.getSeason_pos();
      int epPos     = s.getEpisode_pos();

      // Cache the cw payload
      JSONObject cwItem = new JSONObject();
      cwItem.put("item_name", title);
      cwItem.put("kind", "series");
      cwItem.put("item_id", sid);
      cwItem.put("item_category_name", cat);
      cwItem.put("poster_url", icon);
      GlassState.cwItem = cwItem;

      card.setVisibility(View.VISIBLE);
      cwSetText(act, R.id.cw_title, s.getName() != null ? s.getName() : "");
      // Genre pill (from SeriesModel.genre) else fall back to category
      String genre = s.getGenre();
      if (genre != null && genre.length() > 0) {
        cat = cleanCategoryName(genre);
      }
      if (cat.length() <= 0) {
        cwHide(act, R.id.cw_category);
        cwHide(act, R.id.cw_category_chip);
      } else {
        cwSetText(act, R.id.cw_category, cat);
        cwShow(act, R.id.cw_category_chip);
      }
      String yearStr = null;
      // The year is the first four characters of the release date, e.g. "2019-03-01" gives "2019".
      // A shorter or null date hides the year and category chip.
      if (date != null && date.length() >= 4) yearStr = date.substring(0, 4);
      if (yearStr == null) {
        cwHide(act, R.id.cw_year);
        cwHide(act, R.id.cw_category_chip);
      } else {
        cwSetText(act, R.id.cw_year, yearStr);
      }

      // Look up the resume row.
      ResumeModel resume = cwSeriesResume(act);
      if (resume != null) {
        // Season and episode positions are stored from zero and shown plus one, e.g. season_pos 0
        // with episode_pos 4 gives "S1 E5".
        cwSetText(act, R.id.cw_title, (s.getName() != null ? s.getName() : "") + " · S" + (seasonNum+1) + " E" + (epPos+1));
        long lastPosition = resume.getLast_position();
        int pct = resume.getPro();
        // pct is above zero here, because cwSeriesResume only returns rows with a positive
        // percentage, so this division uses the same arithmetic as the movie card.
        long durationMs = lastPosition * 100L / pct;
        String durationStr = formatHm(durationMs);
        String timeLeft = formatHm(durationMs - lastPosition);
        cwSetText(act, R.id.cw_duration, durationStr);
        cwShow(act, R.id.cw_duration_chip);
        cwSetText(act, R.id.cw_resume_pct, timeLeft + " left");
        // Progress bar fill (mirror bindCwMovie)
        View series_track = act.findViewById(R.id.cw_resume_bar_track);
        View series_fillView = act.findViewById(R.id.cw_resume_bar_fill);
        if (series_track != null && series_fillView != null) {
          series_track.setVisibility(View.VISIBLE);
          series_fillView.setVisibility(View.VISIBLE);
          series_fillView.post(new GlassCwProgress(series_track, series_fillView, pct));
        }
      } else {
        cwSetText(act, R.id.cw_title, s.getName() != null ? s.getName() : "");
        cwHide(act, R.id.cw_duration);
        cwHide(act, R.id.cw_duration_chip);
        // Without resume data, the bottom label shows the episode position instead of time left,
        // e.g. "S2 • E3".
        cwSetText(act, R.id.cw_resume_pct, "S" + (seasonNum+1) + " \u2022 E" + (epPos+1));
        // Hide progress bar (series without resume data)
        cwHide(act, R.id.cw_resume_bar_track);
        cwHide(act, R.id.cw_resume_bar_fill);
      }

      // Poster
      View posterView = act.findViewById(R.id.cw_poster);
      if (posterView != null && posterView instanceof ImageView) {
        loadImage(act, (ImageView) posterView, icon);
      }
    } catch (Throwable ignored) {}
  }

  /**
   * Live-channel Continue Watching bind. Creates cwItem JSON with kind "live",
   * sets card visible, title=channel.name, category=channel.category_name,
   * a LIVE badge, poster=stream_icon with FIT_CENTER, and starts GlassEpg.
   */
  private static void bindCwLive(Activity act, View card, EPGChannel ch) {
    // Live channels have no year, duration or progress, so those views are hidden. The resume
    // label is restyled as a red LIVE badge, and EPG info is loaded on a named daemon thread.
    try {
      String name = ch.getName();  if (name == null) name = "";
      String sid   = ch.getStream_id(); if (sid == null) sid = "";
      String cat   = cleanCategoryName(ch.getCategory_name());
      String icon  = ch.getStream_icon(); if (icon == null) icon = "";

      JSONObject cwItem = new JSONObject();
      cwItem.put("kind", "live");
      cwItem.put("item_name", name);
      cwItem.put("item_id", sid);
      cwItem.put("item_category_name", cat);
      cwItem.put("poster_url", icon);
      GlassState.cwItem = cwItem;

      card.setVisibility(View.VISIBLE);
      cwSetText(act, R.id.cw_title, name);

      // Show category in cw_category pill
      if (cat.length() <= 0) {
        cwHide(act, R.id.cw_category);
      } else {
        cwSetText(act, R.id.cw_category, cat);
      }
      cwHide(act, R.id.cw_year);
      cwHide(act, R.id.cw_category_chip);
      cwHide(act, R.id.cw_duration);
      cwHide(act, R.id.cw_duration_chip);

      // LIVE badge (replace resume % as the bottom-left display)
      cwSetText(act, R.id.cw_resume_pct, "LIVE");
      // Badge padding is 12 by 3 density-independent pixels converted to pixels, e.g. density 2.0
      // gives 24 horizontal and 6 vertical pixels.
      View live_resume = act.findViewById(R.id.cw_resume_pct);
      if (live_resume != null && live_resume instanceof TextView) {
        TextView tvLive = (TextView) live_resume;
        tvLive.setBackgroundResource(R.drawable.bg_glass_tag_red);
        tvLive.setTextColor(0xFFFF3B5C);
        float dLive = act.getResources().getDisplayMetrics().density;
        int lHpad = (int)(12*dLive);
        int lVpad = (int)(3*dLive);
        tvLive.setPadding(lHpad, lVpad, lHpad, lVpad);
      }

      // Channel poster -- stream_icon with FIT_CENTER
      View posterView = act.findViewById(R.id.cw_poster);
      if (posterView != null && posterView instanceof ImageView) {
        ImageView iv = (ImageView) posterView;
        // FIT_CENTER keeps the whole channel logo visible inside the poster area.
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadImage(act, iv, icon);
      }

      // Hide the progress bar (live has no resume position)
      cwHide(act, R.id.cw_resume_bar_track);
      cwHide(act, R.id.cw_resume_bar_fill);

      // EPG info via GlassEpg
      String streamId = ch.getStream_id();
      String categoryId = ch.getCategory_id();
      // GlassEpg is given the raw stream and category ids, not the cleaned strings used for
      // display.
      GlassEpg epgTaskLive = new GlassEpg(act, streamId, categoryId);
      Thread epgThreadLive = new Thread(epgTaskLive);
      epgThreadLive.setName("GlassEpg");
      epgThreadLive.setDaemon(true);
      epgThreadLive.start();
    } catch (Throwable ignored) {}
  }

  /**
   * Picks the recent channel with the highest recent_pos. Ties keep the earlier row. When every
   * recent channel has a value of 0 or less, none is picked and null is returned.
   */
  private static EPGChannel pickRecentLive(Realm r) {
    EPGChannel best = null;
    try {
      if (r == null) return null;
      RealmResults<EPGChannel> all = r.where(EPGChannel.class).equalTo("is_recent", true).findAll();
      if (all == null) return null;
      long bestTs = 0;
      int n = all.size();
      for (int i = 0; i < n; i++) {
        EPGChannel m = all.get(i);
        if (m == null) continue;
        long ts = m.getRecent_pos();
        if (ts > bestTs) { best = m; bestTs = ts; }
      }
    } catch (Throwable ignored) {}
    return best;
  }

  /**
   * Picks the recent movie with the highest recent_mil, keeping the earlier row on ties. When no
   * value is above 0 but recent movies exist, the last row of the query result is used instead.
   */
  private static MovieModel pickRecentMovie(Realm r) {
    MovieModel best = null;
    try {
      if (r == null) return null;
      RealmResults<MovieModel> all = r.where(MovieModel.class).equalTo("is_recent", true).findAll();
      if (all == null) return null;
      long bestTs = 0;
      int n = all.size();
      for (int i = 0; i < n; i++) {
        MovieModel m = all.get(i);
        if (m == null) continue;
        long ts = m.getRecent_mil();
        if (ts > bestTs) { best = m; bestTs = ts; }
      }
      if (best == null && n > 0) {
        best = all.get(n - 1);
      }
    } catch (Throwable ignored) {}
    return best;
  }

  /**
   * Returns the first series flagged as recent, with no timestamp comparison.
   */
  private static SeriesModel pickRecentSeries(Realm r) {
    try {
      if (r == null) return null;
      return r.where(SeriesModel.class).equalTo("is_recent", true).findFirst();
    } catch (Throwable ignored) { return null; }
  }

  /**
   * Reads the resume list through PreferenceHelper only when "cw_last_kind" is "series". The first
   * row is returned only if both its percentage and its last position are positive; otherwise the
   * result is null.
   */
  private static ResumeModel cwSeriesResume(Activity act) {
    try {
      SharedPreferences cacheP = act.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
      String lastKind = cacheP.getString("cw_last_kind", "");
      if (!"series".equals(lastKind)) return null;
      List<ResumeModel> all = new PreferenceHelper(act).getResumeModels();
      if (all == null || all.isEmpty()) return null;
      ResumeModel first = all.get(0);
      return (first.getPro() > 0 && first.getLast_position() > 0) ? first : null;
    } catch (Throwable ignored) { return null; }
  }

  /**
   * Formats milliseconds as hours and minutes, dropping seconds. Examples: 5,400,000 ms is 90
   * minutes, "1h 30m"; 2,700,000 ms gives "45m"; a negative value gives an empty string.
   */
  private static String formatHm(long ms) {
    if (ms < 0) return "";
    long totalMin = ms / (60_000L);
    long h = totalMin / 60L;
    long m = totalMin % 60L;
    StringBuilder sb = new StringBuilder();
    if (h > 0) { sb.append((int) h).append("h "); }
    sb.append((int) m).append("m");
    return sb.toString();
  }

  /**
   * Also makes the view visible. A field that is shown must therefore be set before any later
   * cwHide, or it will reappear. Views that are not TextViews are ignored.
   */
  private static void cwSetText(Activity act, int id, CharSequence text) {
    if (act == null) return;
    View v = act.findViewById(id);
    if (v == null) return;
    if (v instanceof TextView) {
      ((TextView) v).setText(text == null ? "" : text);
      ((TextView) v).setVisibility(View.VISIBLE);
    }
  }

  private static void cwShow(Activity act, int id) {
    if (act == null) return;
    View v = act.findViewById(id);
    if (v == null) return;
    v.setVisibility(View.VISIBLE);
  }

  /**
   * GONE removes the view from layout entirely, so neighbouring pills close the gap.
   */
  private static void cwHide(Activity act, int id) {
    if (act == null) return;
    View v = act.findViewById(id);
    if (v == null) return;
    v.setVisibility(View.GONE);
  }

  /**
   * Record a launch into SharedPreferences so the next bindContinueWatching
   * picks the LAST item launched.
   * kind = "movie" / "series" / "live".
   */
  public static void recordCwLaunch(Context ctx, String kind, String itemId) {
    // The itemId must match the lookups in bindContinueWatching: stream_id for "movie" and "live",
    // the series name for "series". "cw_last_at" is stored but not read in this class.
    if (ctx == null || kind == null || itemId == null) return;
    try {
      SharedPreferences.Editor edit = ctx.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).edit();
      edit.putString("cw_last_kind", kind);
      edit.putString("cw_last_id", itemId);
      edit.putLong("cw_last_at", System.currentTimeMillis());
      edit.apply();
    } catch (Throwable ignored) {}
  }

  /**
   * When the active playlist changed, clear the glass cache and the cached
   * home state, then refresh the home data on a daemon thread.
   */
  public static void checkPlaylistChange(Activity act) {
    // Compares the active playlist id with the one stored under "glass_pl_id". On the first run
    // the stored value defaults to "", so any non-null id counts as a change and the caches are
    // wiped.
    if (act == null) return;
    try {
      String playlistId = new PreferenceHelper(act).getPlaylistId();
      if (playlistId == null) return;
      SharedPreferences prefs = act.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
      if (prefs.getString("glass_pl_id", "").equals(playlistId)) return;
      SharedPreferences.Editor edit = prefs.edit();
      // clear() removes every key in "glass_cache": matched data, popular data, cached movie info
      // and the last Continue Watching launch. An editor applies clear() before its puts, so the
      // new playlist id survives.
      edit.clear();
      edit.putString("glass_pl_id", playlistId);
      edit.apply();
      GlassState.recentMoviesJson = null;
      GlassState.recentSeriesJson = null;
      GlassState.cachedMovieIndexMap = null;
      GlassState.cachedMovieIndexMapWithYear = null;
      GlassState.cachedSeriesIndexMap = null;
      GlassState.cachedSeriesIndexMapWithYear = null;
      GlassState.cachedMovieIndexNames = null;
      GlassState.cachedMovieIndexRefs = null;
      GlassState.heroItem = null;
      GlassState.cwItem = null;
      // This flag makes refreshHomeIfEmpty start a refresh even while an old hero list is still
      // bound.
      GlassState.homeNeedsRefresh = true;
      Thread refresh = new Thread(new GlassHomeRefresh(act, 0));
      refresh.setDaemon(true);
      refresh.start();
    } catch (Throwable ignored) {}
  }

  /** Strip leading/trailing punctuation + whitespace from category names. */
  private static String cleanCategoryName(String s) {
    // Strips ASCII punctuation and whitespace from both ends only. For example, "[EN] Drama:"
    // becomes "EN] Drama": inner punctuation stays.
    if (s == null) return "";
    try {
      s = s.replaceAll("^[\\s\\p{Punct}]+", "");
      s = s.replaceAll("[\\s\\p{Punct}]+$", "");
      return s.trim();
    } catch (Throwable t) { return ""; }
  }

  /** Build a MovieModel from a cached item's movie_* fields, or null without a stream id. */
  private static MovieModel movieFromCacheItem(JSONObject item) {
    // Builds a new MovieModel that is not saved to Realm, holding only the stream id, name and
    // category name read from the cached item.
    if (item == null) return null;
    try {
      String sid = item.optString("movie_stream_id", "");
      if (sid.length() <= 0) return null;
      MovieModel m = new MovieModel();
      m.setStream_id(sid);
      m.setName(item.optString("movie_name", ""));
      m.setCategory_name(item.optString("movie_category_name", ""));
      return m;
    } catch (Throwable ignored) { return null; }
  }

  // ------- Recently Added rail wiring -------
  // Recently Added shows up to 5 items for the movies and series rails.
  // Item JSON is cached in GlassState.recentMoviesJson / GlassState.recentSeriesJson.

  private static final int[] REC_MOVIE_CARDS = new int[]{
      R.id.recently_added_movies_card_1,
      R.id.recently_added_movies_card_2,
      R.id.recently_added_movies_card_3,
      R.id.recently_added_movies_card_4,
      R.id.recently_added_movies_card_5
  };
  /**
   * The poster and title arrays line up with the card arrays by index. bindRecentRow reads
   * posters[i] and titles[i] for card i, so each must have at least as many entries as its card
   * array.
   */
  private static final int[] REC_MOVIE_POSTERS = new int[]{
      R.id.recently_added_movies_poster_1,
      R.id.recently_added_movies_poster_2,
      R.id.recently_added_movies_poster_3,
      R.id.recently_added_movies_poster_4,
      R.id.recently_added_movies_poster_5
  };
  private static final int[] REC_MOVIE_TITLES = new int[]{
      R.id.recently_added_movies_title_1,
      R.id.recently_added_movies_title_2,
      R.id.recently_added_movies_title_3,
      R.id.recently_added_movies_title_4,
      R.id.recently_added_movies_title_5
  };
  private static final int[] REC_SERIES_CARDS = new int[]{
      R.id.recently_added_series_card_1,
      R.id.recently_added_series_card_2,
      R.id.recently_added_series_card_3,
      R.id.recently_added_series_card_4,
      R.id.recently_added_series_card_5
  };
  private static final int[] REC_SERIES_POSTERS = new int[]{
      R.id.recently_added_series_poster_1,
      R.id.recently_added_series_poster_2,
      R.id.recently_added_series_poster_3,
      R.id.recently_added_series_poster_4,
      R.id.recently_added_series_poster_5
  };
  private static final int[] REC_SERIES_TITLES = new int[]{
      R.id.recently_added_series_title_1,
      R.id.recently_added_series_title_2,
      R.id.recently_added_series_title_3,
      R.id.recently_added_series_title_4,
      R.id.recently_added_series_title_5
  };

  /**
   * Build the "newest catalog" rail for one slot (0 = movies, otherwise series).
   * Returns up to `maxCount` items that have a poster, newest-first.
   */
  private static JSONArray catalogNewestJson(Realm r, int slot, int maxCount) {
    // Walks the query results from the last row backwards, treating later rows as newer, and keeps
    // items whose GlassRecent.itemJson result has a poster. At most 1000 rows are scanned, so a
    // catalogue whose last 1000 rows lack posters returns fewer than maxCount items. Any slot
    // other than 0 reads series.
    JSONArray arr = new JSONArray();
    if (r == null) return arr;
    try {
      RealmResults<?> all = null;
      switch (slot) {
        case 0: all = r.where(MovieModel.class).findAll(); break;
        default: all = r.where(SeriesModel.class).findAll(); break;
      }
      if (all == null) return arr;
      int n = all.size();
      if (n <= 0) return arr;

      int scanned = 0;
      while (arr.length() < maxCount && scanned < 1000) {
        int idx = n - 1 - scanned;
        if (idx < 0) break;
        Object mObj = all.get(idx);
        scanned++;
        if (mObj == null) continue;
        // The title key is copied from item_name so these items fit the fields that bindHero and
        // bindTrending read.
        JSONObject it = GlassRecent.itemJson(mObj, slot);
        if (it == null) continue;
        it.put("title", it.optString("item_name", ""));
        if (it.optString("poster_url", "").length() <= 0) continue;
        arr.put(it);
      }
    } catch (Throwable ignored) {}
    return arr;
  }

  /**
   * Build a Recently Added rail for one slot (0 = movies, otherwise series):
   * up to 5 newest items that have a poster.
   */
  private static JSONArray recentRowJson(Realm r, int slot) {
    // Uses the same backwards walk and 1000-row scan cap as catalogNewestJson, but stops at 5
    // items and builds the JSON itself from the model getters.
    JSONArray arr = new JSONArray();
    if (r == null) return arr;
    try {
      RealmResults<?> all;
      if (slot == 0) {
        all = r.where(MovieModel.class).findAll();
      } else {
        all = r.where(SeriesModel.class).findAll();
      }
      if (all == null) return arr;
      int n = all.size();
      if (n <= 0) return arr;

      int scanned = 0;
      while (arr.length() < 5 && scanned < 1000) {
        int idx = n - 1 - scanned;
        if (idx < 0) break;
        Object mObj = all.get(idx);
        scanned++;
        if (mObj == null) continue;
        String name;
        String id;
        String category;
        String icon;
        String kind;
        if (slot == 0) {
          MovieModel m = (MovieModel) mObj;
          name = m.getName();
          id = m.getStream_id();
          category = m.getCategory_name();
          icon = m.getStream_icon();
          kind = "movie";
        } else {
          SeriesModel s = (SeriesModel) mObj;
          name = s.getName();
          id = s.getSeries_id();
          category = s.getCategory_name();
          icon = s.getStream_icon();
          kind = "series";
        }
        // Rows without an icon are skipped without taking a slot, so the rail shows the 5 newest
        // items that have a poster.
        if (icon == null || icon.length() <= 0) continue;
        JSONObject it = new JSONObject();
        it.put("kind", kind);
        it.put("item_name", name);
        it.put("item_id", id);
        it.put("item_category_name", category);
        it.put("poster_url", icon);
        arr.put(it);
      }
    } catch (Throwable ignored) {}
    return arr;
  }

  /**
   * Each rail is read from GlassState first. A new list is stored there only when non-empty, so an
   * empty catalogue is queried again on the next bind. The Realm instance is fetched at most once
   * per call.
   */
  public static void bindRecentlyAdded(Activity act) {
    View root = act.findViewById(R.id.recently_added_movies_card_1);
    if (root == null) return; // not on Home
    try {
      Realm r = null;
      JSONArray movies = GlassState.recentMoviesJson;
      if (movies == null) {
        RealmController store = RealmController.getInstance();
        r = store != null ? store.realm : null;
        movies = recentRowJson(r, 0);
        if (movies.length() > 0) GlassState.recentMoviesJson = movies;
      }
      JSONArray series = GlassState.recentSeriesJson;
      if (series == null) {
        if (r == null) {
          RealmController store = RealmController.getInstance();
          r = store != null ? store.realm : null;
        }
        series = recentRowJson(r, 1);
        if (series.length() > 0) GlassState.recentSeriesJson = series;
      }

      bindRecentRow(act, movies, REC_MOVIE_CARDS, REC_MOVIE_POSTERS, REC_MOVIE_TITLES);
      bindRecentRow(act, series, REC_SERIES_CARDS, REC_SERIES_POSTERS, REC_SERIES_TITLES);

      // More buttons use GlassRecentClick slots 1 (movies) and 2 (series).
      View moreMov = act.findViewById(R.id.recently_added_movies_more);
      if (moreMov != null) {
        // The More buttons get a null item, and the slot number alone tells GlassRecentClick which
        // rail was opened.
        moreMov.setOnClickListener(new GlassRecentClick(act, null, 1));
      }
      View moreSer = act.findViewById(R.id.recently_added_series_more);
      if (moreSer != null) {
        moreSer.setOnClickListener(new GlassRecentClick(act, null, 2));
      }
    } catch (Throwable ignored) {}
  }

  /**
   * Uses the same hide rules as bindTrending. In addition, each visible card gets a
   * GlassRecentClick for its own item in slot 0, and its title text is set from item_name.
   */
  private static void bindRecentRow(Activity act,
                                    JSONArray items,
                                    int[] cards, int[] posters, int[] titles) {
    if (items == null || cards == null) return;
    try {
      int slotN = cards.length;
      int n = items.length();
      for (int i = 0; i < slotN; i++) {
        View card = act.findViewById(cards[i]);
        if (card == null) continue;
        if (i >= n) { card.setVisibility(View.GONE); continue; }
        JSONObject item = items.optJSONObject(i);
        if (item == null) { card.setVisibility(View.GONE); continue; }
        String poster = item.optString("poster_url");
        if (poster == null || poster.length() <= 0) { card.setVisibility(View.GONE); continue; }
        card.setVisibility(View.VISIBLE);
        card.setTag(item);
        card.setOnClickListener(new GlassRecentClick(act, item, 0));
        View pv = act.findViewById(posters[i]);
        if (pv != null && pv instanceof ImageView) {
          loadImage(act, (ImageView) pv, poster);
        }
        View tv = act.findViewById(titles[i]);
        if (tv != null && tv instanceof TextView) {
          ((TextView) tv).setText(item.optString("item_name"));
        }
      }
    } catch (Throwable ignored) {}
  }

  // ------- Activation expiry display -------
  // Reads PreferenceHelper.getLoginModel() and formats exp_date into the label.

  public static void bindExpiry(Activity act) {
    // Shows nothing new when the view is missing, is not a TextView, or no login model is stored;
    // the label then keeps its layout text.
    if (act == null) return;
    try {
      View v = act.findViewById(R.id.user_expiry);
      if (v == null || !(v instanceof TextView)) return;
      PreferenceHelper sp = new PreferenceHelper(act);
      LoginModel lm = sp.getLoginModel();
      if (lm == null) return;
      String raw = lm.getExp_date();
      // The raw exp_date is formatted by ExpiryLabel.format before it is shown.
      String lab = ExpiryLabel.format(raw);
      ((TextView) v).setText(lab);
    } catch (Throwable ignored) {}
  }

  // ---- Trending carousel: 12 slots ----
  // Card IDs and matching poster IDs aligned by index. When fewer than 12 items are
  // available, the remaining cards are GONE.

  private static final int[] TRENDING_CARD_IDS = new int[]{
      R.id.trending_card_1,  R.id.trending_card_2,  R.id.trending_card_3,
      R.id.trending_card_4,  R.id.trending_card_5,  R.id.trending_card_6,
      R.id.trending_card_7,  R.id.trending_card_8,  R.id.trending_card_9,
      R.id.trending_card_10, R.id.trending_card_11, R.id.trending_card_12
  };
  /**
   * Aligned by index with TRENDING_CARD_IDS. bindTrending loops over the card array's length and
   * reads the poster id at the same index.
   */
  private static final int[] TRENDING_POSTER_IDS = new int[]{
      R.id.trending_poster_1,  R.id.trending_poster_2,  R.id.trending_poster_3,
      R.id.trending_poster_4,  R.id.trending_poster_5,  R.id.trending_poster_6,
      R.id.trending_poster_7,  R.id.trending_poster_8,  R.id.trending_poster_9,
      R.id.trending_poster_10, R.id.trending_poster_11, R.id.trending_poster_12
  };
}
