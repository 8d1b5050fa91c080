/*
 * Lazily created singleton that registers the "iris" notification channel. The channel's name
 * comes from a string resource and it uses default importance.
 */
package com.ralsalia.iris.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.ralsalia.iriq.R;

/**
 * Owns the app's notification channel.
 */
public class IrisNotificationManager {

    public static final String CHANNEL_ID = "iris";

    private static IrisNotificationManager sInstance;

    private IrisNotificationManager() {
    }

    public static synchronized IrisNotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new IrisNotificationManager();
        }
        return sInstance;
    }

    /**
     * Creating a channel whose ID already exists only updates its name, so init can run on every
     * start without duplicating the channel.
     */
    public void init(Context context) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.iris_name), NotificationManager.IMPORTANCE_DEFAULT);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
