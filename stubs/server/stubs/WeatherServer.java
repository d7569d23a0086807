// Replacement of the OpenWeatherMap 2.5 API (weather?id=, forecast?id=), computing each city's weather from stubs/data/weather.json.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class WeatherServer {

    private static final String API = "/data/2.5/";
    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    /** icon is the two-digit prefix; the d/n suffix follows the city's local hour. */
    static class Condition {
        int id;
        String main, description, icon;
    }

    /** Base values; conditions are walked through, each lasting `hours` hours. */
    static class City {
        int id, hours;
        String name, zone;
        double temp, swing, pressure, humidity, wind;
        List<Condition> conditions;
    }

    static class Data {
        List<City> cities;
    }

    private final Map<String, City> cities = new LinkedHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;

    private WeatherServer() {
        for (City c : StubHttp.GSON.fromJson(StubHttp.text("weather.json"), Data.class).cities) {
            cities.put(String.valueOf(c.id), c);
        }
        server = StubHttp.start(this::handle);
    }

    public static WeatherServer start() {
        return new WeatherServer();
    }

    public String baseUrl() {
        return StubHttp.root(server) + API.substring(1);
    }

    /** Requests answered so far, errors included. */
    public int requestCount() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        // Only the id parameter is read here, so an appid key is never checked and units or lang
        // are ignored; the real OpenWeatherMap 2.5 API rejects a request without a valid appid
        // with a 401 and honours units and lang.
        String path = ex.getRequestURI().getPath(), id = StubHttp.query(ex).get("id");
        City city = id == null ? null : cities.get(id);
        long now = Instant.now().getEpochSecond();
        if (!path.equals(API + "weather") && !path.equals(API + "forecast")) {
            StubHttp.json(ex, 404, Map.of("cod", "404", "message", "Internal error"));
        } else if (id == null || id.isEmpty()) {
            StubHttp.json(ex, 400, Map.of("cod", "400", "message", "Nothing to geocode"));
        } else if (city == null) {
            StubHttp.json(ex, 404, Map.of("cod", "404", "message", "city not found"));
        } else if (path.endsWith("weather")) {
            Map<String, Object> m = at(city, now);
            m.put("dt", now);
            m.put("id", city.id);
            m.put("name", city.name);
            m.put("cod", 200);
            StubHttp.json(ex, 200, m);
        } else {
            // 40 entries 3 hours apart, from the next full 3 hours (UTC)
            List<Object> list = new ArrayList<>();
            for (long t = (now / 10800 + 1) * 10800; list.size() < 40; t += 10800) {
                Map<String, Object> m = at(city, t);
                m.put("dt", t);
                m.put("dt_txt", DT_TXT.format(Instant.ofEpochSecond(t)));
                list.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("cod", "200");
            m.put("cnt", list.size());
            m.put("list", list);
            m.put("city", Map.of("id", city.id, "name", city.name));
            StubHttp.json(ex, 200, m);
        }
    }

    /** The city's weather at epoch second t: a daily swing peaking at 15h local plus a five-day drift. */
    private static Map<String, Object> at(City city, long t) {
        ZonedDateTime local = Instant.ofEpochSecond(t).atZone(ZoneId.of(city.zone));
        double hour = local.getHour() + local.getMinute() / 60.0, h = t / 3600.0;
        double temp = city.temp + city.swing * Math.cos(2 * Math.PI * (hour - 15) / 24) + 2 * Math.sin(2 * Math.PI * h / 120);
        Condition c = city.conditions.get((int) ((long) h / city.hours % city.conditions.size()));
        Map<String, Object> main = new LinkedHashMap<>();
        main.put("temp", Math.round(temp * 100) / 100.0);
        main.put("pressure", Math.round(city.pressure + 4 * Math.sin(2 * Math.PI * h / 72)));
        main.put("humidity", Math.max(5, Math.min(100, Math.round(city.humidity - 2 * (temp - city.temp)))));
        main.put("temp_min", Math.round(temp * 100) / 100.0);
        main.put("temp_max", Math.round(temp * 100) / 100.0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("weather", List.of(Map.of("id", c.id, "main", c.main, "description", c.description,
                "icon", c.icon + (hour >= 6 && hour < 20 ? "d" : "n"))));
        m.put("main", main);
        m.put("wind", Map.of("speed", Math.round(Math.max(0, city.wind + Math.sin(2 * Math.PI * h / 24)) * 10) / 10.0));
        return m;
    }
}
