/*
 * Turns a catalogue movie or series into the JSON item that HomeActivity plays from: kind,
 * item_name, item_id, item_category_name and poster_url.
 */
package com.fenvozo.glass;

import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import org.json.JSONObject;

/** A catalogue row as a home item (0 = movie, otherwise series). */
public class GlassRecent
{
    public static JSONObject itemJson(Object mObj, int slot)
    {
        try
        {
            JSONObject it = new JSONObject();
            // Slot 0 casts to MovieModel and any other slot to SeriesModel. An object of the other
            // kind throws ClassCastException, and the catch then returns null.
            if (slot == 0)
            {
                MovieModel m = (MovieModel) mObj;
                it.put("kind", "movie");
                it.put("item_name", m.getName());
                it.put("item_id", m.getStream_id());
                it.put("item_category_name", m.getCategory_name());
                it.put("poster_url", m.getStream_icon());
            }
            else
            {
                SeriesModel s = (SeriesModel) mObj;
                it.put("kind", "series");
                it.put("item_name", s.getName());
                it.put("item_id", s.getSeries_id());
                it.put("item_category_name", s.getCategory_name());
                it.put("poster_url", s.getStream_icon());
            }
            return it;
        }
        catch (Throwable t) { return null; }
    }
}
