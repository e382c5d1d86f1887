/*
 * Runs as a foreground service whose ongoing high-priority notification, when tapped, sends a
 * package-restricted broadcast carrying a random token. clickReceiver acts only on the current
 * token. If at least 5 s have passed since the latest start, it relays ScreenshotService's click
 * action locally; otherwise it shows a toast. Each start regenerates the token and restarts the
 * countdown, the receiver is registered once per instance, and onDestroy cancels the timer and
 * unregisters it.
 */
package com.screenshot;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvito.sdk.R;
import com.torvito.util.ContextProvider;

import java.util.UUID;

public class ScreenshotShotterService extends Service {

    /**
     * Action for the notification tap broadcast; on API 33 and above it is registered as not
     * exported.
     */
    private static String notificationClickAction = "screenshot.service.otification.screenshot.onclick";

    private static final String EXTRA_CLICK_TOKEN = "click_token";

    /**
     * False for 5 s after each start; clickReceiver reads it to decide between relaying and
     * showing the toast.
     */
    private boolean countdownFinished = false;

    private CountDownTimer countdownTimer;

    private boolean receiverRegistered = false;

    /**
     * Replaced on every start; a tap broadcast without the matching extra is ignored.
     */
    private volatile String clickToken;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        unregisterReceiver(clickReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ContextProvider.init(getApplicationContext());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "screenshot_channel_1";
            // Recreating an existing channel id each start only updates its name and description;
            // the other settings are fixed once the channel exists.
            NotificationChannel mChannel = new NotificationChannel(channelId, "Screenshot Notifications", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("Screenshot related app/browser to prevent spam");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{500});
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        countdownFinished = false;

        clickToken = UUID.randomUUID().toString();
        Intent clickIntent = new Intent(notificationClickAction);
        clickIntent.setPackage(getPackageName());
        clickIntent.putExtra(EXTRA_CLICK_TOKEN, clickToken);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across starts and
        // replaces its token extra, so the current notification always carries the latest token.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "screenshot_channel_1");
        builder.setOngoing(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.az_small_icon);
        builder.setTicker("Gig Screenshot");
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentTitle(ContextProvider.getString(R.string.screenshot_notification_title));
        builder.setContentText(ContextProvider.getString(R.string.screenshot_notification_content));
        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));
        builder.setContentIntent(pendingIntent);
        builder.setContentInfo("Info");

        if (notificationManager != null) {
            // Notification id 1 is the one ScreenshotService cancels; the local broadcast
            // announces that the notification is showing.
            startForeground(1, builder.build());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("screenshot_notification_shown_receiver"));
        }
        // Taps in the first 5 s get a toast instead. Each start resets the flag and runs a new
        // countdown in place of the previous one.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                countdownFinished = true;
            }
        }.start();

        // Registered once per instance so repeated starts do not register the same receiver twice.
        if (!receiverRegistered) {
            receiverRegistered = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(clickReceiver, new IntentFilter(notificationClickAction), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(clickReceiver, new IntentFilter(notificationClickAction));
            }
        }
        // After a kill, the system restarts the service with a null intent; this method never
        // reads the intent, so that works.
        return START_STICKY;
    }


    private final BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String expectedToken = clickToken;
            if (intent == null || expectedToken == null
                    || !expectedToken.equals(intent.getStringExtra(EXTRA_CLICK_TOKEN))) {
                return;
            }
            // A tap within 5 s of the latest start only shows the toast.
            if (countdownFinished) {
                Intent relayIntent = new Intent(ScreenshotService.screenshotClickAction);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(relayIntent);
            } else {
                Toast.makeText(context, "Please try again after redirect to correct app or web page.", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
