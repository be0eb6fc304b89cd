/*
 * Registers two notification channels, one for services and one for reminders, with the system
 * notification manager; callers pass these ids when they post.
 */
package core.common.utils.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

/**
 * Creates the notification channels of the app's own services and reminders; creating one
 * again changes nothing.
 */
public class AndroidChannelCreator {

    public static final String CHANNEL_SERVICES = "services";
    public static final String CHANNEL_REMINDERS = "reminders";

    public static void createChannels(Context context) {
        // Notification channels exist from API 26 on; older versions post without them, so nothing
        // is created there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Services get low importance, so their notifications make no sound; reminders below use
        // the default level.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_SERVICES,
                context.getString(R.string.services_channel_name), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_REMINDERS,
                context.getString(R.string.reminders_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
    }
}
