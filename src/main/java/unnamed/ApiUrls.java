/*
 * Static constants and shared mutable fields. Every address is BASE_URL plus a path, fixed when
 * the class loads, and the keys name the JSON fields the screens read. The non-final fields are
 * process-wide state the screens set and read; they are not saved, so they start over when the
 * process does.
 */
package unnamed;

/**
 * The backend's addresses, the keys of its replies, and flags the screens share.
 */
public class ApiUrls {

    // Every address is built on this base. The system property playandearn.backend points the app
    // at another server; by default it is the backend stand-in on this machine.
    public static final String BASE_URL = System.getProperty("playandearn.backend", "http://127.0.0.1:8080/");

    public static final String loginUrl = BASE_URL + "login";
    public static final String taskUrl = BASE_URL + "task";
    public static final String todayWorkUrl = BASE_URL + "today_work";
    public static final String applicationUrl = BASE_URL + "application";
    public static final String notificationUrl = BASE_URL + "notification";
    public static final String USER_LEVEL_URL = BASE_URL + "user_level";
    public static final String balanceUrl = BASE_URL + "balance";
    public static final String UPLOAD_URL = BASE_URL + "withdraw";
    public static final String bankTransferUrl = BASE_URL + "bank_transfer";

    public static final String appIconKey = "app_icon";
    public static final String appIdKey = "app_id";
    public static final String appNameKey = "app_name";
    public static final String notificationTitleKey = "title";
    public static final String notificationMessageKey = "description";
    public static final String LEVEL_ID_KEY = "level_id";
    public static final String LEVEL_NAME_KEY = "level_name";
    public static final String LEVEL_TASK_KEY = "level_task";
    public static final String LEVEL_REWARD_KEY = "level_reward";
    // The applications reply carries this value beside the list.
    public static final String responseExtraKey = "app_link";
    /**
     * Stays null until an applications reply has been read.
     */
    public static String responseExtraValue;

    // Banner opens counted across the screens; at 1 the bottom ads button shows.
    public static int adOpenCount = 0;
    /**
     * Plain statics, lost with the process, unlike the values kept by SessionManager.
     */
    public static boolean taskRunning = false;
    public static boolean taskCompleted = false;
    public static boolean navigateHome = false;
}
