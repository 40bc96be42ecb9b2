/*
 * Receives Firebase Cloud Messaging callbacks and turns pushes into system notifications. When the
 * token changes, it tells the server through a synchronous ChangePushId request. An incoming
 * message is logged and counted in analytics, then dropped if notifications are off. Otherwise its
 * data map is decoded into a Message, its receipt is acknowledged to the server, and a
 * notification is built from it. Server pushes, local reminders and chat alerts all go through
 * createBuilder and then publish. On Android O and later, createChannels must run first so that
 * the channel IDs used here exist.
 */
package ru.taltavia.faktura.multibank.api.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.listener.EmptyRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.AcceptedPushMessage;
import ru.taltavia.faktura.multibank.api.datadroid.request.ChangePushId;
import ru.taltavia.faktura.multibank.api.datadroid.request.LogErrorRequest;
import ru.taltavia.faktura.multibank.api.fcm.message.Message;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;
import ru.taltavia.faktura.utils.FakturaLog;

/**
 * Receives and handles FCM messages from the server.
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Server pushes and chat alerts post at high priority on DEFAULT_CHANNEL_ID, and local
     * reminders post on LOW_PRIORITY_CHANNEL_ID; both IDs must match the channels made in
     * createChannels.
     */
    public final static String DEFAULT_CHANNEL_ID = "1";
    public final static String LOW_PRIORITY_CHANNEL_ID = "2";
    /**
     * Local and chat notifications use fixed IDs, so a new one replaces the previous one of the
     * same kind, while server pushes use random IDs and stack.
     */
    public final static int LOCAL_NOTIFICATION_ID = 1;
    public final static int CHAT_NOTIFICATION_ID = 3;

    public static final String TAG = MyFcmListenerService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The request runs synchronously on the callback thread; a failure is only logged and is
        // not retried here.
        try {
            RequestService.syncCall(new ChangePushId());
        } catch (ConnectionException | DataException | CustomRequestException exc) {
            Crashlytics.logException(exc);
            FakturaLog.e("MyInstanceIDListenerService", "onTokenRefresh error", exc);
        }
    }

    /**
     * Where FCM messages are sent
     *
     * @param message FCM message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        String from = message.getFrom();
        Map<String, String> data = message.getData();

        FakturaLog.i(TAG, "From: " + from);
        FakturaLog.i(TAG, "Received: " + (data == null ? "null" : data.toString()));

        // The messageId is read from the raw data before decoding, so the event is logged even
        // when decoding fails later; with no data, the literal "null" is sent.
        Analytics.logEventPush(Analytics.PUSH_RECEIVED,
                data != null? data.get("messageId") : "null");

        Context context = FakturaApp.getContext();
        // This check runs before getMessage, so when notifications are disabled the message is
        // neither decoded nor acknowledged to the server.
        if (context == null ||
                ! NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }

        // getMessage may return null, and sendNotification then returns without posting anything.
        sendNotification(getBaseContext(), getMessage(data));
    }

    @Nullable
    private static Message getMessage(Map<String, String> data) {
        if (data == null)
            return null;
        RequestManager rm = RequestManager.from();
        Message msg = null;
        try {
            msg = Message.newInstanceFromMap(data);
            // The acknowledgement is sent before the isSendByOtherWay check, so messages delivered
            // another way are still acknowledged; it is skipped when the message ID is empty.
            if ( ! TextUtils.isEmpty(msg.getMessageId())) {
                rm.execute(new AcceptedPushMessage(msg.getMessageId()).
                        addListener(new AcceptedPushListener(msg.getMessageId())));
            }
           if ( msg.isSendByOtherWay()) {
               return null;
           }

            return msg;
        } catch (DataException exc) {
            Crashlytics.logException(exc);
            FakturaLog.e(TAG, "decrypt error", exc);
            rm.execute(new LogErrorRequest(LogErrorRequest.
                    getDecryptPushErrorStack(exc)));
            Analytics.logEventPush(Analytics.PUSH_DECRYPT_ERROR,
                    data.get("messageId"));
            return null;
        }
    }

    public static void sendNotification(final Context context, final Message message) {
        if (context == null || message == null)
            return;

        // The random ID also serves as the PendingIntent request code, so each push keeps its own
        // intent extras instead of overwriting an earlier push's extras through
        // FLAG_UPDATE_CURRENT.
        int notificationId = NumberUtils.getRndInt();

        Intent intent = getPushIntent(context, message);

        PendingIntent contentIntent = PendingIntent.getActivity(
                context.getApplicationContext(), notificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.Builder builder = createBuilder(context,
                contentIntent, message.getText(), NotificationCompat.PRIORITY_HIGH, DEFAULT_CHANNEL_ID);

        publish(context, notificationId, builder);
    }

    /**
     * The text extra is always set. A non-empty deep link gives action "deep_link" with the link
     * as an extra; a null or empty link gives action "n_p".
     */
    private static Intent getPushIntent(Context context, Message message) {
        Intent intent = new Intent(context, MainActivity.class).
                putExtra("text", message.getText());

        if (message.getDeepLink() != null && ! message.getDeepLink().isEmpty()) {
            intent.setAction("deep_link").
                    putExtra("deep_link", message.getDeepLink());
        } else {
            intent.setAction("n_p");
        }

        return intent;
    }

    public static void sendLocalNotification(final Context context, String text) {
        if (context == null)
            return;
        Intent intent = new Intent(context, MainActivity.class).
                setAction("r_p");
        // Local and chat intents share request code 0 but differ in action, so each gets its own
        // PendingIntent, and repeated calls reuse the existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context.getApplicationContext(), 0, intent, 0
        );

        NotificationCompat.Builder builder = createBuilder(context,
                contentIntent, text,
                NotificationCompat.PRIORITY_DEFAULT, LOW_PRIORITY_CHANNEL_ID);

        publish(context, LOCAL_NOTIFICATION_ID, builder);
    }

    public static void showChatMessage(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(context, MainActivity.class).
                setAction("p_ch");
        PendingIntent contentIntent = PendingIntent.getActivity(
                context.getApplicationContext(), 0, intent, 0
        );

        NotificationCompat.Builder builder = createBuilder(context,
                contentIntent, context.getString(R.string.chat_you_have_received_message),
                NotificationCompat.PRIORITY_HIGH, DEFAULT_CHANNEL_ID);

        publish(context, CHAT_NOTIFICATION_ID, builder);
    }

    private static NotificationCompat.Builder createBuilder(final Context context,
                                                            final PendingIntent contentIntent,
                                                            final String text, final int priority,
                                                            final String channelId) {
        // BigTextStyle lets long text expand. The light blinks gray, 500 ms on and 1500 ms off,
        // and auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setLargeIcon(UiUtils.getAppIcon(context))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setTicker(text)
                .setContentText(text)
                .setLights(Color.GRAY, 500, 1500)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_small_push);

        // A title is set only below Android N (API 24); on newer versions the notification shows
        // no title.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentTitle(context.getString(R.string.ab_title));
        }

        // This priority only matters below Android O; from O onward the channel importance set in
        // createChannels governs.
        builder.setPriority(priority);

        return builder;
    }

    private static void publish(final Context context, final int id,
                                NotificationCompat.Builder builder) {
        // If there is no NotificationManager, publish returns silently and nothing is posted.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        try {
            // The first attempt uses the default notification sound. If notify throws a
            // RuntimeException, the same builder is posted again with no sound, and a second
            // failure propagates to the caller.
            notificationManager.notify(id, builder.
                    setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                    build());
        } catch (RuntimeException exc) { // retry without sound
            Crashlytics.logException(exc);
            notificationManager.notify(id, builder.
                    setSound(null).
                    build());
        }
    }

    /**
     * Does nothing below Android O. Creating a channel whose ID already exists does not change the
     * importance or lights fixed on the first run, so later edits here do not reach existing
     * installs.
     */
    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null)
                return;

            NotificationChannel defaultChannel = new NotificationChannel(DEFAULT_CHANNEL_ID,
                    context.getString(R.string.default_channel),
                    NotificationManager.IMPORTANCE_HIGH);
            defaultChannel.enableVibration(true);
            defaultChannel.enableLights(true);
            defaultChannel.setLightColor(context.getColor(R.color.toolbar_bg));

            NotificationChannel lowPriorityChannel = new NotificationChannel(LOW_PRIORITY_CHANNEL_ID,
                    context.getString(R.string.low_priority_channel),
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(defaultChannel);
            notificationManager.createNotificationChannel(lowPriorityChannel);
        }
    }

    /**
     * Only connection errors are overridden, and they are logged to analytics with the message ID
     * captured at construction.
     */
    public static class AcceptedPushListener extends EmptyRequestListener {

        private String messageId;

        AcceptedPushListener(String messageId) {
            this.messageId = messageId;
        }

        @Override
        public void onRequestConnectionError(Request request, String error) {
            Analytics.logEventPush(Analytics.PUSH_ACCEPTED_ERROR, messageId);
        }
    }
}
