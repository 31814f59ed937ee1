package au.com.melmeren.point.net.engine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import au.com.melmeren.application.model.action.EmptyAction;
import au.com.melmeren.application.model.action.MessageAction;
import au.com.melmeren.application.model.action.PlainAction;
import au.com.melmeren.application.model.action.UrlAction;
import au.com.melmeren.trigger.Trigger;

import java.util.Random;

/**
 * Background thread to present local notification alerts after receiving a trigger.
 *
 * @hide
 */
final class AlertThread extends Thread implements MediaPlayer.OnCompletionListener {

    /**
     * Log identifier
     */
    private static final String tag = AlertThread.class.getSimpleName();

    /**
     * Application context
     */
    private final Context context;
    /**
     * Action subclass to be presented
     */
    private final Trigger action;
    /**
     * Proximity context
     */
    private final LocationEventData zoneData;

    /**
     * Constructor
     *
     * @param context
     *            Application context
     * @param action
     *            Action to be presented to the user
     * @param zoneData
     *            Proximity context
     */
    public AlertThread(final Context context, final Trigger action, final LocationEventData zoneData) {
        this.context = context;
        this.action = action;
        this.zoneData = zoneData;
    }

    /**
     * Present a URL in the proper application (e.g. browser), sanitise if malformed.
     *
     * @param url
     *            URL to be opened in another application
     */
    private void openUrl(String url) {
        // The URL is guessed at most once; a string that guessUrl cannot make valid is not opened.
        if (URLUtil.isValidUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // The start comes from the application context, not an activity, so Android needs a
            // new task here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        } else {
            /*
             * Try to correct the URL automatically
             */
            String guessed = URLUtil.guessUrl(url);
            if (URLUtil.isValidUrl(guessed)) {
                openUrl(guessed);
            }
        }
    }

    /**
     * The tag argument is accepted but never used when the notification is built.
     */
    private void showNotification(String title, String message, String tag, final int notificationResourceId) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Null title or message becomes a single space, so the notification always gets non-null
        // text.
        if (title == null) {
            title = new String(" ");
        }

        if (message == null) {
            message = new String(" ");
        }

        int notResId = notificationResourceId;
        // A resource ID of -1 means none is configured, and the platform overlay drawable is used
        // in its place.
        if(notificationResourceId == -1)
        {
            notResId = android.R.drawable.ic_notification_overlay;
        }

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(notResId);
        builder.setAutoCancel(true);

        // Making state the previous screen opened.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // implement the intent only if it is different from null
        if(ServiceManager.getInstance(context).getNotificationActivity() != null) {
            // Results are shown only when a notification activity is registered; otherwise the
            // notification has no tap action.
            Intent resultIntent = new Intent(context, ServiceManager.getInstance(context).getNotificationActivity());
            // The parent stack is added before the target intent, so Back from the opened activity
            // goes to its declared parent.
            stackBuilder.addParentStack(ServiceManager.getInstance(context).getNotificationActivity());
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
        }

        // The millisecond clock is narrowed to int and a random offset of 0 to 999 is added, so
        // each alert gets a new ID instead of replacing an earlier one.
        final int notificationId = new Random().nextInt(1000) + (int)System.currentTimeMillis();
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Cause the user's handset to vibrate
     */
    void vibrate() {
        // Any failure while vibrating is logged and swallowed so the alert thread keeps running.
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrates for one second.
                vibrator.vibrate(1000L);
            }
        } catch (Exception e) {
            Log.e(BlueDotPointService.TAG, "Error while performing vibration action: " + e.getMessage());
        }
    }

    /**
     * Shows a notification for a message action, using the icon resource configured on the service
     * manager.
     */
    void notifyFromModel(MessageAction message) {
        ServiceManager sm = ServiceManager.getInstance(context);
        int resourceID = sm.getNotificationResourceID();
        showNotification(message.getTitle(), message.getMessage(), message.getTag(), resourceID);
    }

    /**
     * Plays the default notification sound on the notification stream; a setup or playback failure
     * is logged and the player released.
     */
    void playAlertSound() {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, soundUri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // The player is released in onCompletion, so it must stay registered as the listener
            // until playback ends.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (final Exception e) {
            mediaPlayer.release();
            Log.e(BlueDotPointService.TAG, "Error while playing alert sound: " + e.getMessage());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }

    @Override
    public void run() {

        if (action != null) {
            if (action instanceof EmptyAction) {
                vibrate();
            } else if (action instanceof UrlAction) {
                // Empty or null URLs are skipped before they reach openUrl.
                if (!TextUtils.isEmpty(((UrlAction) action).getUrl())) {
                    openUrl(((UrlAction) action).getUrl());
                }
            } else if (action instanceof MessageAction) {
                notifyFromModel((MessageAction) action);
            } else if (action instanceof PlainAction) {
                playAlertSound();
            }
        }

    }
}
