/*
 * Wraps one private SharedPreferences file. createLoginSession copies a fixed list of string
 * fields from the login reply, and the getters read them back with an empty-string default. The
 * task timer and counters default to null instead, so callers can tell a value never stored apart
 * from an empty one. Every setter writes through apply: the new value is readable at once, and the
 * disk write happens in the background. All instances on the same context share the same file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The logged-in user's session, kept in the app's shared preferences. Before a login the user's
 * fields and ad unit ids are empty strings.
 */
public class SessionManager {

    /**
     * The file name; changing it leaves an existing session behind in the old file.
     */
    private static final String PREF_NAME = "PlayAndEarnSession";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_UNIQUE_ID = "unique_id";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_REFERRAL = "referral";
    private static final String KEY_BANNER_AD_UNIT_ID = "banner_ad_unit_id";
    private static final String KEY_NOTIFICATION_BANNER_ID = "notification_banner_id";
    private static final String KEY_TASK_BANNER_ID = "task_banner_id";
    private static final String KEY_AD_UNIT_ID = "ad_unit_id";
    private static final String KEY_TOP_AD_UNIT_ID = "top_ad_unit_id";
    private static final String KEY_CENTER_AD_UNIT_ID = "center_ad_unit_id";
    private static final String KEY_BOTTOM_AD_UNIT_ID = "bottom_ad_unit_id";
    private static final String KEY_INTERSTITIAL_AD_UNIT_ID = "interstitial_ad_unit_id";

    // What a login stores: the reply's user object carries these keys.
    private static final String[] LOGIN_KEYS = {KEY_USER_ID, KEY_UNIQUE_ID, KEY_MOBILE, KEY_REFERRAL,
            KEY_BANNER_AD_UNIT_ID, KEY_NOTIFICATION_BANNER_ID, KEY_TASK_BANNER_ID, KEY_AD_UNIT_ID,
            KEY_TOP_AD_UNIT_ID, KEY_CENTER_AD_UNIT_ID, KEY_BOTTOM_AD_UNIT_ID, KEY_INTERSTITIAL_AD_UNIT_ID};

    private static final String KEY_ADS_BUTTON_VISIBLE = "ads_button_visible";
    private static final String KEY_SESSION_TASK = "session_task";
    private static final String KEY_SESSION_TIME = "session_time";
    private static final String KEY_REMAINING_IMPRESSIONS = "remaining_impressions";
    private static final String KEY_REMAINING_CLICKS = "remaining_clicks";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the user's fields and ad unit ids from the login reply's user object.
     */
    public void createLoginSession(JSONObject user) {
        SharedPreferences.Editor editor = pref.edit();
        for (String key : LOGIN_KEYS) {
            // optString gives "" for a missing key and the text form of a number, so a user_id of
            // 42 is stored as "42".
            editor.putString(key, user.optString(key));
        }
        // One apply for all fields. A later login overwrites each listed key, while the timer,
        // counters and button flag keep their values.
        editor.apply();
    }

    private String get(String key) {
        return pref.getString(key, "");
    }

    private void put(String key, String value) {
        // Each put is its own edit and apply.
        pref.edit().putString(key, value).apply();
    }

    public String getUserId() {
        return get(KEY_USER_ID);
    }

    public String getUniqueId() {
        return get(KEY_UNIQUE_ID);
    }

    public String getMobile() {
        return get(KEY_MOBILE);
    }

    public String getReferral() {
        return get(KEY_REFERRAL);
    }

    public String getBannerAdUnitId() {
        return get(KEY_BANNER_AD_UNIT_ID);
    }

    public String getNotificationBannerId() {
        return get(KEY_NOTIFICATION_BANNER_ID);
    }

    public String getTaskBannerId() {
        return get(KEY_TASK_BANNER_ID);
    }

    public String getAdUnitId() {
        return get(KEY_AD_UNIT_ID);
    }

    public String getTopAdUnitId() {
        return get(KEY_TOP_AD_UNIT_ID);
    }

    public String getCenterAdUnitId() {
        return get(KEY_CENTER_AD_UNIT_ID);
    }

    public String getBottomAdUnitId() {
        return get(KEY_BOTTOM_AD_UNIT_ID);
    }

    public String getInterstitialAdUnitId() {
        return get(KEY_INTERSTITIAL_AD_UNIT_ID);
    }

    /**
     * Whether the bottom ads button shows, on every screen.
     */
    public boolean isAdsButtonVisible() {
        // False until set.
        return pref.getBoolean(KEY_ADS_BUTTON_VISIBLE, false);
    }

    public void setAdsButtonVisible(boolean visible) {
        pref.edit().putBoolean(KEY_ADS_BUTTON_VISIBLE, visible).apply();
    }

    public void setSessionTask(String task) {
        put(KEY_SESSION_TASK, task);
    }

    /**
     * The task timer in milliseconds; null until a task was started.
     */
    public String getSessionTime() {
        // Stored as text, so callers parse the number themselves.
        return pref.getString(KEY_SESSION_TIME, null);
    }

    public void setSessionTime(String millis) {
        put(KEY_SESSION_TIME, millis);
    }

    /**
     * Today's remaining impressions; null until today's task was loaded.
     */
    public String getRemainingImpressions() {
        return pref.getString(KEY_REMAINING_IMPRESSIONS, null);
    }

    public void setRemainingImpressions(String count) {
        put(KEY_REMAINING_IMPRESSIONS, count);
    }

    /**
     * Today's remaining clicks; null until today's task was loaded.
     */
    public String getRemainingClicks() {
        return pref.getString(KEY_REMAINING_CLICKS, null);
    }

    public void setRemainingClicks(String count) {
        put(KEY_REMAINING_CLICKS, count);
    }
}
