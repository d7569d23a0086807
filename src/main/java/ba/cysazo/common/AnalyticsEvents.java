/*
 * Holds the string names used for analytics reporting, grouped by screen or situation. Each group
 * opens with one name followed by related keys for details such as SDK version, device model and
 * app version. Every value carries the same BIG_ prefix.
 */
package ba.cysazo.common;

/**
 * The fields are public, static and not final, so any code can reassign them at runtime. Readers
 * get whatever value was last written, which need not be the literal shown.
 */
public class AnalyticsEvents {

    //splash screen
    public static String splashScreen = "BIG_splash_screen";

    // Device
    public static String sdkVersion = "BIG_sdk_version";
    public static String deviceModel = "BIG_device_model";
    public static String appVersion = "BIG_app_version";

    // Automatic Update
    public static String automaticUpdate = "BIG_automatic_update";
    public static String oldVersionCode = "BIG_old_version_code";
    public static String newVersionCode = "BIG_new_version_code";

    // Automatic Update Failure
    public static String automaticUpdateFailure = "BIG_automatic_update_failure";
    /**
     * The failure group repeats the device details under its own prefixed keys rather than reusing
     * sdkVersion, deviceModel and appVersion, so the two sets stay distinct strings.
     */
    public static String automaticUpdateFailureSdkVersion = "BIG_automatic_update_failure_sdk_version";
    public static String automaticUpdateFailureDeviceModel = "BIG_automatic_update_failure_device_model";
    public static String automaticUpdateFailureAppVersion = "BIG_automatic_update_failure_app_version";

    //Article screen
    public static String articleScreen = "BIG_article_screen";
    public static String articleCategory = "BIG_article_category";
    public static String articleTitle = "BIG_article_title";

    //Main screen
    public static String mainScreen = "BIG_main_screen";
    public static String baseUrl = "BIG_base_url";
    public static String menuItemSelected = "BIG_menu_item_selected";
    public static String menuItemTitle = "BIG_menu_item_title";

    //Settings screen
    public static String settingsScreen = "BIG_settings_screen";

    //Weather screen
    public static String weatherScreen = "BIG_weather_screen";

    //Weather failure
    public static String weatherFailure = "BIG_weather_failure";
    public static String weatherFailureMessage = "BIG_weather_failure_message";
    public static String weatherFailureSdkVersion = "BIG_weather_failure_sdk_version";
    public static String weatherFailureDeviceModel = "BIG_weather_failure_device_model";
    public static String weatherFailureAppVersion = "BIG_weather_failure_app_version";
}
