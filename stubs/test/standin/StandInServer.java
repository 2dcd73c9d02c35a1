/*
 * Stand-in for the web APIs that the app calls, for runs and tests only (not part of the app): an
 * HTTP server on 127.0.0.1 that answers OpenWeatherMap's current weather and daily forecast, and
 * Google's place details and place photo, at the paths that NetworkUtils builds. It serves the
 * cities and places of the data that its run gives it (stubs/sunshine.json shows the form) and
 * answers an unknown id as the real services do.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Answers weather and place requests on a loopback port picked at start, from the given data.
 * Unlike the real services, it reads no API key and returns only the fields it builds.
 */
public final class StandInServer implements AutoCloseable {

    public static final int PHOTO_WIDTH = 16;
    public static final int PHOTO_HEIGHT = 12;
    private static final long DAY_SECONDS = 86400;

    private final HttpServer server;
    private final JSONObject cities;
    private final JSONObject places;
    private final Set<String> photoReferences = new HashSet<>();

    public StandInServer(JSONObject data) throws IOException, JSONException {
        cities = data.getJSONObject("cities");
        places = data.getJSONObject("places");
        for (Iterator<String> ids = places.keys(); ids.hasNext(); ) {
            JSONArray refs = places.getJSONObject(ids.next()).getJSONArray("photos");
            for (int i = 0; i < refs.length(); i++) {
                photoReferences.add(refs.getString(i));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/weather", exchange -> serve(exchange, this::weatherNow));
        server.createContext("/data/2.5/forecast/daily", exchange -> serve(exchange, this::forecast));
        server.createContext("/maps/api/place/details/json", exchange -> serve(exchange, this::placeDetails));
        server.createContext("/maps/api/place/photo", exchange -> serve(exchange, this::photo));
        server.start();
    }

    /**
     * @return the base address, such as http://127.0.0.1:40123
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private interface Handler {
        void answer(Map<String, String> query, HttpExchange exchange) throws IOException, JSONException;
    }

    private static void serve(HttpExchange exchange, Handler handler) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        try {
            handler.answer(query, exchange);
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the city of the request's id, or null after answering OWM's 404
     */
    private JSONObject city(Map<String, String> query, HttpExchange exchange) throws IOException, JSONException {
        JSONObject city = cities.optJSONObject(String.valueOf(query.get("id")));
        if (city == null) {
            sendJson(exchange, 404, new JSONObject().put("cod", "404").put("message", "city not found"));
        }
        return city;
    }

    private void weatherNow(Map<String, String> query, HttpExchange exchange) throws IOException, JSONException {
        JSONObject city = city(query, exchange);
        if (city == null) {
            return;
        }
        JSONObject now = city.getJSONObject("now");
        // OWM's current weather also carries wind, humidity, pressure and more under main and
        // elsewhere; here main holds only temp. Any units argument is ignored, so the stored value
        // comes back as it is, where OWM would convert it.
        sendJson(exchange, 200, new JSONObject()
                .put("coord", city.getJSONObject("coord"))
                .put("weather", new JSONArray().put(now.getJSONObject("weather")))
                .put("main", new JSONObject().put("temp", now.getDouble("temp")))
                .put("id", Long.parseLong(query.get("id")))
                .put("name", city.getString("name"))
                .put("cod", 200));
    }

    /**
     * The days are dated from the day of the request on, at noon UTC.
     */
    private void forecast(Map<String, String> query, HttpExchange exchange) throws IOException, JSONException {
        JSONObject city = city(query, exchange);
        if (city == null) {
            return;
        }
        JSONArray days = city.getJSONArray("days");
        int count = Math.min(days.length(), Integer.parseInt(query.getOrDefault("cnt", "7")));
        long today = LocalDate.now().toEpochDay();
        JSONArray list = new JSONArray();
        for (int i = 0; i < count; i++) {
            JSONObject day = days.getJSONObject(i);
            list.put(new JSONObject()
                    .put("dt", (today + i) * DAY_SECONDS + DAY_SECONDS / 2)
                    .put("temp", new JSONObject().put("min", day.getDouble("min")).put("max", day.getDouble("max")))
                    .put("weather", new JSONArray().put(day.getJSONObject("weather"))));
        }
        sendJson(exchange, 200, new JSONObject()
                .put("city", new JSONObject().put("id", Long.parseLong(query.get("id")))
                        .put("name", city.getString("name")).put("coord", city.getJSONObject("coord")))
                .put("cod", "200")
                .put("cnt", count)
                .put("list", list));
    }

    private void placeDetails(Map<String, String> query, HttpExchange exchange) throws IOException, JSONException {
        String placeId = query.get("placeid");
        JSONObject place = placeId == null ? null : places.optJSONObject(placeId);
        if (place == null) {
            sendJson(exchange, 200, new JSONObject().put("status", placeId == null ? "INVALID_REQUEST" : "NOT_FOUND"));
            return;
        }
        JSONArray photos = new JSONArray();
        JSONArray refs = place.getJSONArray("photos");
        for (int i = 0; i < refs.length(); i++) {
            photos.put(new JSONObject().put("photo_reference", refs.getString(i))
                    .put("width", PHOTO_WIDTH).put("height", PHOTO_HEIGHT));
        }
        sendJson(exchange, 200, new JSONObject().put("status", "OK").put("result", new JSONObject()
                .put("place_id", placeId)
                .put("name", place.getString("name"))
                .put("geometry", new JSONObject().put("location", place.getJSONObject("location")))
                .put("photos", photos)));
    }

    /**
     * A small PNG of one colour a reference; an unknown reference gets Google's 400.
     */
    private void photo(Map<String, String> query, HttpExchange exchange) throws IOException {
        String reference = query.get("photoreference");
        if (!photoReferences.contains(reference)) {
            send(exchange, 400, "text/plain", "invalid photo reference".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Google returns the place's actual picture. This returns a 16 by 12 PNG in one colour
        // taken from the reference's hash, and it ignores any size arguments.
        BufferedImage image = new BufferedImage(PHOTO_WIDTH, PHOTO_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Color colour = new Color(reference.hashCode());
        for (int x = 0; x < PHOTO_WIDTH; x++) {
            for (int y = 0; y < PHOTO_HEIGHT; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }
}
