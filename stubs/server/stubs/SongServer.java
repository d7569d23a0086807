// Replacement of the radio's current-song endpoint (current-song?station=N), picking from stubs/data/playlists.txt by the time of day.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SongServer {

    /** Station id → its songs, "Artist - Title". */
    private final Map<String, List<String>> playlists = new HashMap<>();
    private final HttpServer server;

    private SongServer() {
        List<String> songs = null;
        for (String line : StubHttp.text("playlists.txt").split("\n")) {
            line = line.trim();
            if (line.startsWith("[")) {
                playlists.put(line.substring(1, line.length() - 1), songs = new ArrayList<>());
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                songs.add(line);
            }
        }
        server = StubHttp.start(this::handle);
    }

    public static SongServer start() {
        return new SongServer();
    }

    public String baseUrl() {
        return StubHttp.root(server);
    }

    public void stop() {
        server.stop(0);
    }

    /** A song lasts four minutes: minutes since midnight / 4, modulo the station's list size. */
    private void handle(HttpExchange ex) throws IOException {
        List<String> songs = ex.getRequestURI().getPath().equals("/current-song")
                ? playlists.get(StubHttp.query(ex).get("station")) : null;
        if (songs == null) {
            StubHttp.send(ex, 404, "text/plain; charset=UTF-8", "Unknown station".getBytes(StandardCharsets.UTF_8));
        } else {
            String song = songs.get(LocalTime.now().toSecondOfDay() / 60 / 4 % songs.size());
            StubHttp.send(ex, 200, "text/plain; charset=UTF-8", song.getBytes(StandardCharsets.UTF_8));
        }
    }
}
