// Stand-in for the JPush Android client: the notification style registered with
// JPushInterface.setPushNotificationBuilder. Only the member this app sets.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    /** Small icon shown in the status bar. */
    public int statusBarDrawable;

    public BasicPushNotificationBuilder(Context context) {
    }
}
