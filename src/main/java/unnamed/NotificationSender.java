/*
 * Looks up the NotificationManager on each post. The tag and id together name the notification, so
 * posting the same pair again replaces the one shown.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/** Posts notifications through the system NotificationManager. */
public final class NotificationSender {
    public final Context context;

    public NotificationSender(Context context) {
        this.context = context;
    }

    public void post(String tag, int id, Notification notification) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(tag, id, notification);
    }
}
