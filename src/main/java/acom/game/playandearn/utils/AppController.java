/*
 * Application subclass that keeps a static reference to itself, set in onCreate, and a Volley
 * queue built on first use; screens reach the queue through getInstance and addToRequestQueue.
 */
package acom.game.playandearn.utils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue every screen posts through.
 */
public class AppController extends Application {

    // Whether there are unread notifications; showing the notifications clears it.
    public static boolean hasNewNotification;

    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application's onCreate runs before any activity, so screens always find instance
        // set.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Built with the application context, so the queue holds on to no activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // Every request gets a tag, so a group can be cancelled together later.
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
