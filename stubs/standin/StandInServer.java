/*
 * Stand-in for the servers the app talks to that can't be reached here: the maintenance switch,
 * TMDB's trending list and an IPTV (Xtream-style) player API. It serves the files of one data
 * folder (stubs/data) on a loopback port: /<name> is that file, .../trending/all/day is
 * trending.json, and player_api.php answers are computed from vod_info.json, short_epg.json and
 * live_categories.json. A missing file is a 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds a free loopback port and starts serving in the constructor, so url() is ready at once and
 * stop() ends it. Each request is routed by path suffix; a missing file or any exception becomes a
 * bodiless 404. Player API answers are rebuilt per request from the JSON files, short EPG titles
 * Base64-encoded, unknown actions giving an empty array.
 */
public class StandInServer {
  private final File dir;
  private final HttpServer server;

  public StandInServer(File dir) throws IOException {
    this.dir = dir;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The address to point the settings and the login at. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    byte[] body;
    try {
      if (path.endsWith("/player_api.php")) body = playerApi(query(ex.getRequestURI().getRawQuery()));
      else if (path.endsWith("/trending/all/day")) body = read("trending.json");
      else body = read(path.substring(path.lastIndexOf('/') + 1));
    } catch (Exception e) {
      body = null;
    }
    ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      if (body != null) out.write(body);
    }
  }

  private byte[] playerApi(Map<String, String> q) throws Exception {
    String action = String.valueOf(q.get("action"));
    Object answer = new JSONArray();
    if (action.equals("get_vod_info")) {
      JSONObject info = new JSONObject(text("vod_info.json")).optJSONObject(q.get("vod_id"));
      answer = info == null ? new JSONObject().put("info", new JSONArray())
          : new JSONObject().put("info", info).put("movie_data", new JSONObject().put("stream_id", q.get("vod_id")));
    } else if (action.equals("get_short_epg")) {
      JSONArray all = new JSONObject(text("short_epg.json")).optJSONArray(q.get("stream_id"));
      JSONArray listings = new JSONArray();
      int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 4;
      for (int i = 0; all != null && i < all.length() && i < limit; i++) {
        JSONObject e = new JSONObject(all.getJSONObject(i).toString());
        e.put("title", Base64.getEncoder().encodeToString(e.optString("title").getBytes(StandardCharsets.UTF_8)));
        listings.put(e);
      }
      answer = new JSONObject().put("epg_listings", listings);
    } else if (action.equals("get_live_categories")) {
      answer = new JSONArray(text("live_categories.json"));
    }
    return answer.toString().getBytes(StandardCharsets.UTF_8);
  }

  private static Map<String, String> query(String raw) throws Exception {
    Map<String, String> q = new HashMap<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return q;
  }

  private String text(String name) throws IOException {
    return new String(read(name), StandardCharsets.UTF_8);
  }

  private byte[] read(String name) throws IOException {
    File f = new File(dir, name);
    return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
  }
}
