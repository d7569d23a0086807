/*
 * Shows current weather and a multi-day forecast from one ForecastResponse that
 * WeatherRepository.load hands to a callback. Entry 0 of the forecast list fills the top card,
 * entries 1 to 7 fill an hourly strip, and the whole list is grouped by calendar day into tappable
 * cards. Each card holds an hourly row and a daily summary, and onClick swaps which one is
 * visible. The view fields are looked up in onCreateView before load is called because the
 * callback writes to them. On failure the callback logs an analytics event with device details and
 * shows a toast.
 */
package app.cysazo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ba.cysazo.data.weather.model.ForecastResponse;
import ba.cysazo.data.weather.model.WeatherResponse;
import ba.cysazo.weather.WeatherRepository;
import ba.cysazo.common.AnalyticsEvents;
import ba.cysazo.common.UiUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import radio.big.bitlab.bigradio.R;

public class WeatherFragment extends Fragment implements View.OnClickListener {

    private ImageView iconView;
    private TextView temperatureText;
    private TextView pressureText;
    private TextView humidityText;
    private TextView windText;
    private TextView explanationText;

    private FirebaseAnalytics firebaseAnalytics;


    public static WeatherFragment newInstance() {
        Bundle args = new Bundle();
        WeatherFragment fragment = new WeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onClick(View v) {
        // The link view is one of two kinds of view that get this listener. The other kind is the
        // day card registered in the forecast loop, so every other click lands in the flip branch.
        if (v.getId() == R.id.txt_open_weather_map_url) {
            String urlString= getString(R.string.weather_url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlString));
            startActivity(intent);
        } else {
            // a forecast day card was tapped: flip between its hourly and daily view
            try {
                // Both lookups search only inside the tapped card, so each card flips on its own.
                View hourly = v.findViewById(R.id.weather_hourly);
                View day = v.findViewById(R.id.weather_day);
                // The flip animation starts on the card itself, and the visibility swap right
                // after it decides which face the animation reveals.
                YoYo.with(Techniques.FlipInX).duration(700).playOn(v);
                if (hourly.getVisibility() == View.VISIBLE) {
                    hourly.setVisibility(View.GONE);
                    day.setVisibility(View.VISIBLE);
                } else {
                    hourly.setVisibility(View.VISIBLE);
                    day.setVisibility(View.GONE);
                }

            } catch (Exception e) {

            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.activity_weather, container, false);

        // Stored in a field because the failure callback logs through it later.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        try {
            Bundle params = new Bundle();
            firebaseAnalytics.logEvent(AnalyticsEvents.weatherScreen, params);
        } catch (Exception e) {

        }

        iconView = rootView.findViewById(R.id.img_weather_icon);
        temperatureText = rootView.findViewById(R.id.temperature);
        pressureText = rootView.findViewById(R.id.pressure);
        humidityText = rootView.findViewById(R.id.humidity);
        windText = rootView.findViewById(R.id.wind);
        explanationText = rootView.findViewById(R.id.weather_explanation);
        rootView.findViewById(R.id.txt_open_weather_map_url).setOnClickListener(WeatherFragment.this);

        WeatherRepository.load(getActivity(), WeatherRepository.defaultCityId, new WeatherRepository.WeatherCallback() {
            @Override
            public void onSuccess(ForecastResponse forecast) {
                // Entry 0 is used as the current conditions. The hourly loop below reads indexes
                // up to 7, so the list needs at least 8 entries or get throws
                // IndexOutOfBoundsException.
                WeatherResponse todayForecast = forecast.getForecasts().get(0);

                iconView.setImageResource(UiUtils.getDrawableIdByKey(getActivity(), todayForecast.getWeather().get(0).getIcon()));
                // The int cast truncates toward zero, so 21.8 shows as 21 and -0.5 shows as 0.
                temperatureText.setText("" + (int) todayForecast.getMain().getTemp());
                pressureText.setText(getString(R.string.weather_preassure) + (int) todayForecast.getMain().getPressure() + " hPa");
                humidityText.setText(getString(R.string.weather_humidity) + (int) todayForecast.getMain().getHumidity() + " %");
                windText.setText(getString(R.string.weather_wind) + (int) todayForecast.getWind().getSpeed() + " m/s");

                String explanation = todayForecast.getWeather().get(0).getDescription();
                // Upper-cases the first character and lower-cases the rest, so "light RAIN"
                // becomes "Light rain". An empty description throws at substring(0, 1).
                explanation = explanation.substring(0,1).toUpperCase() + explanation.substring(1).toLowerCase();
                explanationText.setText(explanation);

                LayoutInflater inflaterHour = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                LinearLayout hoursLayout = rootView.findViewById(R.id.hourly_forecast);

                // Takes the seven entries that follow the current one. Index 0 is skipped because
                // the top card already shows it.
                for (int i = 1; i < 8; i++) {
                    WeatherResponse hourForecast = forecast.getForecasts().get(i);
                    // The parent is passed with attachToRoot false so it only supplies layout
                    // parameters. The row is attached to hoursLayout below.
                    View view = inflaterHour.inflate(R.layout.weather_hourly_layout, (ViewGroup) rootView.findViewById(R.id.layout_hourly_weather), false);

                    ImageView weatherHourIcon = view.findViewById(R.id.img_weather_icon);
                    weatherHourIcon.setImageResource(UiUtils.getDrawableIdByKey(getActivity(), hourForecast.getWeather().get(0).getIcon() + "_small"));

                    TextView tempHour = view.findViewById(R.id.temperature);
                    tempHour.setText((int) hourForecast.getMain().getTemp() + "");

                    TextView hour = view.findViewById(R.id.time);
                    // "HH" gives the 24-hour hour in the default time zone, so an entry at 15:00
                    // shows as "15h".
                    hour.setText(new SimpleDateFormat("HH").format(hourForecast.getDateTime().getTime()) + "h");

                    hoursLayout.addView(view);
                }


                // group the forecast entries by day; today and an incomplete last day are dropped
                ArrayList<ArrayList<WeatherResponse>> dayList = new ArrayList<>();
                // A new group starts whenever DAY_OF_MONTH differs from the previous entry, so the
                // grouping relies on the entries arriving in time order. Only the day of month is
                // compared, so the 31st followed by the 1st still starts a new group.
                int tmpDay = -1;
                int dayNumber = -1;
                for (WeatherResponse weather : forecast.getForecasts()) {
                    if (weather.getDateTime().get(Calendar.DAY_OF_MONTH) != tmpDay) {
                        tmpDay = weather.getDateTime().get(Calendar.DAY_OF_MONTH);
                        dayList.add(new ArrayList<WeatherResponse>());
                        dayNumber++;
                    }
                    dayList.get(dayNumber).add(weather);
                }
                // The first group is the day of entry 0 and is dropped because the top card and
                // hourly strip already cover it. An empty list throws here.
                dayList.remove(0);
                // A final group with fewer than 8 entries is dropped. For example, groups of sizes
                // 5, 8, 8, 3 end up as 8, 8.
                if (dayList.get(dayList.size() - 1).size() < 8) {
                    dayList.remove(dayList.size() - 1);
                }

                LinearLayout forecastLayout = rootView.findViewById(R.id.layout_forecast);

                // The first card is inflated before the loop. Each pass fills the current card,
                // adds it, and then inflates a fresh one, so no view is added twice. The card
                // inflated after the last day stays unused.
                View weatherDay = inflaterHour.inflate(R.layout.layout_forecast_day, (ViewGroup) rootView.findViewById(R.id.layout_forecast_day), false);
                LinearLayout hourlyWeather = weatherDay.findViewById(R.id.weather_hourly);
                RelativeLayout dayWeather = weatherDay.findViewById(R.id.weather_day);


                // Declared outside the loop but overwritten at the first entry of every day, so
                // each card gets its own date.
                String date = "";
                for (ArrayList<WeatherResponse> day : dayList) {
                    String dayName = null;
                    // These start values act as sentinels: any tempMin below 100 or tempMax above
                    // -100 replaces them. Entries for 14, 9 and 17 degrees give a minimum of 9.
                    float tempMin = 100;
                    float tempMax = -100;

                    String iconName = null;
                    String todayExplanation = null;

                    for (WeatherResponse hour : day) {
                        if (dayName == null) {
                            // The weekday name is formatted in the Bosnian locale and then
                            // capitalized the same way as the description.
                            dayName = new SimpleDateFormat("EEEE", new Locale("bs", "BA")).format(hour.getDateTime().getTime());
                            dayName = dayName.substring(0, 1).toUpperCase() + dayName.substring(1).toLowerCase();
                            // Formats day and month, so 5 March shows as "05.03".
                            date = new SimpleDateFormat("dd.MM").format(hour.getDateTime().getTime());
                        }
                        // Only icons containing "d" set the day's icon and text, and the last such
                        // entry of the day wins. A day with no match leaves todayExplanation null,
                        // and the substring call on it below throws NullPointerException.
                        if (hour.getWeather().get(0).getIcon().contains("d")) {
                            iconName = hour.getWeather().get(0).getIcon();
                            todayExplanation = hour.getWeather().get(0).getDescription();
                        }
                        if (tempMin > hour.getMain().getTempMin()) {
                            tempMin = hour.getMain().getTempMin();
                        }
                        if (tempMax < hour.getMain().getTempMax()) {
                            tempMax = hour.getMain().getTempMax();
                        }

                        // Every entry of the day also goes into the card's hidden-or-shown hourly
                        // row, in the same layout as the top strip.
                        View view = inflaterHour.inflate(R.layout.weather_hourly_layout, (ViewGroup) rootView.findViewById(R.id.layout_hourly_weather), false);

                        ImageView weatherHourIcon = view.findViewById(R.id.img_weather_icon);
                        weatherHourIcon.setImageResource(UiUtils.getDrawableIdByKey(getActivity(), hour.getWeather().get(0).getIcon() + "_small"));

                        TextView tempHour = view.findViewById(R.id.temperature);
                        tempHour.setText((int) hour.getMain().getTemp() + "");

                        TextView hourText = view.findViewById(R.id.time);
                        hourText.setText(new SimpleDateFormat("HH").format(hour.getDateTime().getTime()) + "h");

                        hourlyWeather.addView(view);
                    }
                    // The title is looked up on the whole card rather than the summary part, so it
                    // stays visible on both faces.
                    TextView dayTitle = weatherDay.findViewById(R.id.txt_day_title);
                    dayTitle.setText(dayName);

                    ImageView dayIcon = dayWeather.findViewById(R.id.img_weather_icon);
                    // The "_medium" suffix picks the drawable key for the summary icon, in the
                    // same way "_small" is used for the hourly rows.
                    dayIcon.setImageResource(UiUtils.getDrawableIdByKey(getActivity(), iconName + "_medium"));

                    TextView dayExplanation = dayWeather.findViewById(R.id.weather_explanation);
                    dayExplanation.setText(todayExplanation.substring(0, 1).toUpperCase() + todayExplanation.substring(1).toLowerCase());

                    TextView minTextView = dayWeather.findViewById(R.id.temperature_min);
                    minTextView.setText((int) tempMin + "");

                    TextView maxTextView = dayWeather.findViewById(R.id.temperature_max);
                    maxTextView.setText((int) tempMax + "");

                    TextView dateTextView = dayWeather.findViewById(R.id.date);
                    dateTextView.setText(date);

                    forecastLayout.addView(weatherDay);

                    // This registration is what routes a card tap into the flip branch of onClick.
                    weatherDay.setOnClickListener(WeatherFragment.this);

                    weatherDay = inflaterHour.inflate(R.layout.layout_forecast_day, (ViewGroup) rootView.findViewById(R.id.layout_forecast_day), false);
                    hourlyWeather = weatherDay.findViewById(R.id.weather_hourly);
                    dayWeather = weatherDay.findViewById(R.id.weather_day);
                }
            }

            @Override
            public void onFailure(String message) {
                try {
                    Bundle params = new Bundle();
                    // The failure message, SDK level, device maker and model, and an app version
                    // string are attached to the failure event.
                    params.putString(AnalyticsEvents.weatherFailureMessage, message);
                    params.putString(AnalyticsEvents.weatherFailureSdkVersion, String.valueOf(Build.VERSION.SDK_INT));
                    params.putString(AnalyticsEvents.weatherFailureDeviceModel, Build.MANUFACTURER + " " + Build.MODEL);
                    params.putString(AnalyticsEvents.weatherFailureAppVersion, "4.5.4 196");
                    firebaseAnalytics.logEvent(AnalyticsEvents.weatherFailure, params);
                } catch (Exception e) {

                }
                // The toast is shown outside the try block, so it appears even if logging throws.
                Toast.makeText(getActivity(), R.string.loading_failed, Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }


}
