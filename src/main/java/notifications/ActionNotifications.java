/*
 * Sets up the notification channel and the tap intents for app actions. From API 26, createChannel
 * must run before anything is posted on that channel id. actionIntent wraps an Intent to
 * MyMusicActivity that carries the action in the mymusic_action extra.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixnovia.melora.MyMusicActivity;

public final class ActionNotifications {

    /** Notification channels exist from API 26; creating an existing one again changes nothing. */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel channel = new NotificationChannel(
                "com.ixnovia.melora.channel.actions",
                "Melora",
                NotificationManager.IMPORTANCE_LOW
            );
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /** Opens MyMusicActivity with the action, as the widget's buttons do. */
    public static PendingIntent actionIntent(int requestCode, Context context, String action) {
        Intent intent = new Intent(context, MyMusicActivity.class);
        // NEW_TASK is needed because a PendingIntent starts the activity outside any existing
        // task. SINGLE_TOP hands the intent to onNewIntent of an instance already on top instead
        // of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("mymusic_action", action);
        // Intent equality ignores extras, so with FLAG_UPDATE_CURRENT two actions sharing a
        // requestCode would share one PendingIntent holding the later action; each action needs
        // its own code. FLAG_IMMUTABLE states the mutability that Android 12 requires.
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }
}
