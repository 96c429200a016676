/*
 * Controls the lifecycle of the player's notification: set up once, show an album, refresh it, and
 * remove it.
 */
package xyz.lanreria.audioplayers.notification;

import android.app.Notification;

public interface IPlayerControl {
    void initNotification();

    void showNotification(String imageUrl, String albumTitle, String albumName);

    void updateNotification(Notification notification);

    void updateNotification();

    void cancelNotification();
}
