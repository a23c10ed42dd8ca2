/*
 * Static one-call wrappers over platform notification channel, audio focus and foreground service
 * calls and java.time formatting. Each method passes its arguments straight to a single call and
 * returns that call's result, if any.
 */
package app.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class PlatformHelper {
    public static NotificationChannel getFallbackChannel(NotificationManager manager) {
        // NotificationManager returns null here until a channel with this fixed id has been
        // created on it.
        return manager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel createFallbackChannel(String name) {
        // The id is fixed, so every call targets the same channel that getFallbackChannel looks up.
        return new NotificationChannel("fcm_fallback_notification_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createNotificationChannel(String id, String name) {
        // Channels from this method and from createFallbackChannel both use the default importance
        // level.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static AudioFocusRequest.Builder disableWillPauseWhenDucked(AudioFocusRequest.Builder builder) {
        // The builder is changed in place and returned, so further builder calls can be chained
        // onto the result.
        return builder.setWillPauseWhenDucked(false);
    }

    public static String formatIsoDate(LocalDateTime dateTime) {
        // ISO_LOCAL_DATE prints only year, month and day; the time of day is dropped.
        return dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static OffsetDateTime toUtcOffsetDateTime(Instant instant) {
        // The instant is unchanged; it is only viewed at offset zero.
        return instant.atOffset(ZoneOffset.UTC);
    }

    public static void noOp() {
    }

    public static void setChannelId(Notification.Builder builder, String id) {
        builder.setChannelId(id);
    }

    public static void startForegroundService(Context context, Intent intent) {
        // A service started this way must call startForeground soon after starting, or the
        // platform stops it.
        context.startForegroundService(intent);
    }
}
