package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ba.cysazo.common.mail.MailSender;
import ba.cysazo.network.WordPressApi;
import ba.cysazo.utils.radio.RadioStation;
import ba.cysazo.weather.WeatherRepository;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.NewsServer;
import stubs.SongServer;
import stubs.WeatherServer;

/**
 * The host's part, in place of a phone and its network: starts the replacement servers of stubs/
 * and an SMTP server on 127.0.0.1, points the app's address settings at them, and lets
 * Robolectric's MediaPlayer know each station's stream.
 */
public final class Host {

    public static NewsServer news;
    public static WeatherServer weather;
    public static SongServer songs;
    public static GreenMail mail;

    public static synchronized void start() throws IOException {
        if (news == null) {
            news = NewsServer.start();
            weather = WeatherServer.start();
            songs = SongServer.start();
            mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            mail.start();
            // The station's sending account, as its mail server would hold it.
            mail.setUser("sender@station.example", "sender@station.example", "YOUR_SMTP_PASSWORD");
        }
        WordPressApi.baseUrl = news.baseUrl();
        WeatherRepository.currentWeatherUrl = weather.baseUrl() + "weather?units=metric&lang=hr&appid=host&id=";
        WeatherRepository.forecastUrl = weather.baseUrl() + "forecast?units=metric&lang=hr&appid=host&id=";
        RadioStation.baseUrl = songs.baseUrl();
        MailSender.host = "127.0.0.1";
        MailSender.port = mail.getSmtp().getPort();
        // Robolectric forgets media info after each test: the stream is known again for each one.
        for (RadioStation station : RadioStation.values()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.getStreamUrl()),
                    new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 100));
        }
    }

    /**
     * Runs the main looper, its clock 10 ms ahead each turn, until the condition holds; false after
     * ten seconds.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
