// Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface): only the members
// this app calls. There is no push cloud here, so nothing is registered remotely: the
// registration id is made on this device and kept in SharedPreferences, tags and notification
// builders are only kept. The ACTION_* and EXTRA_* names carry the client's broadcast action and
// extra strings, so intents built with them reach JPushReceiver as the real client's would.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPush";
    private static final String PREFS = "cn.jpush.android";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean debugMode;
    private static final Set<String> tags = new LinkedHashSet<>();
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (debugMode) {
            Log.d(TAG, "init, registration id " + id);
        }
    }

    /** Returns this device's registration id, making and storing one the first time. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }

    public static synchronized void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags.clear();
        if (newTags != null) {
            tags.addAll(newTags);
        }
        if (debugMode) {
            Log.d(TAG, "setTags " + tags);
        }
        if (callback != null) {
            // The callback runs at once on the caller's thread with code 0 and a copy of the kept
            // tags; the real client answers later, after its server has taken the tags.
            callback.gotResult(0, null, new LinkedHashSet<>(tags));
        }
    }

    public static synchronized void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    /** Usage statistics in the real client; there is no statistics server here. */
    public static void onResume(Activity activity) {
    }

    /** Usage statistics in the real client; there is no statistics server here. */
    public static void onPause(Activity activity) {
    }
}
