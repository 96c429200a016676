/*
 * Builds and posts a single ongoing media notification with a custom layout that shows the title,
 * name and cover, and has previous, play/pause and next buttons that send broadcasts handled by
 * ControlBroadcastReceiver. initNotification gets the NotificationManager and, on Android O and
 * later, creates a low-importance channel; it must run before showNotification can post anything.
 * showNotification records the album, posts at once with the launcher icon as the cover, then
 * downloads the cover on a single background thread and passes it to a Handler, which reposts only
 * if that album is still current. updateNotification rebuilds the view so the play button follows
 * the proxy's playing state.
 */
package xyz.lanreria.audioplayers.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.lanreria.audioplayers.IPlayerProxy;
import xyz.lanreria.audioplayers.R;

public class PlayerControl implements IPlayerControl {
    public static final String TAG = "PlayerControl";
    private IPlayerProxy mIPlayerProxy;
    private Context context;
    /**
     * The current album is held in these three fields. They start empty, so every update is
     * skipped until showNotification stores a non-empty value.
     */
    private String imageUrl = "";
    private String albumTitle = "";
    private String albumName = "";
    /**
     * The bitmap holds the last downloaded cover so that updateNotification() can rebuild the
     * notification without downloading it again.
     */
    private Bitmap bitmap;

    private ExecutorService singleThreadExecutor;
    private NotificationManager mNotificationManager;

    private static final String NOTIFICATION_CHANNEL_ID = "alrovo_notification_channel_id";
    private static final String NOTIFICATION_CHANNEL_NAME = "AlroVo";

    public PlayerControl(Context context, IPlayerProxy proxy) {
        // Because the executor has a single thread, cover downloads run one at a time in the order
        // they were requested.
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        this.context = context;
        mIPlayerProxy = proxy;
    }

    @Override
    public void initNotification() {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a notification is not shown without a channel. LOW importance keeps
            // it silent, and the light and vibration settings below turn off the remaining alerts.
            NotificationChannel androidChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            androidChannel.enableLights(false);
            androidChannel.setLightColor(Color.RED);
            androidChannel.setVibrationPattern(null);
            androidChannel.enableVibration(false); //是否允许震动
            mNotificationManager.createNotificationChannel(androidChannel);
        }
    }

    @Override
    public void showNotification(String imageUrl, String albumTitle, String albumName) {
        // This call is ignored when all three values are empty.
        if ((TextUtils.isEmpty(imageUrl)) && (TextUtils.isEmpty(albumTitle)) && (TextUtils.isEmpty(albumName))) {
            return;
        }
        // If the album is the one already shown, the call does nothing, so there is no repost and
        // no new download.
        if ((this.imageUrl.equals(imageUrl)) && (this.albumName.equals(albumName)) && (this.albumTitle.equals(albumTitle))) {
            return;
        }
        // The old cover is recycled because the new album will get its own cover.
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
        this.imageUrl = imageUrl;
        this.albumName = albumName;
        this.albumTitle = albumTitle;

        // If initNotification has not run, the values are stored but nothing is posted, and a
        // repeat call with the same values is then stopped by the duplicate check above.
        if (null != mNotificationManager) {
            // Id 1 is used for every notify, so each post replaces the same notification. The
            // cover is null here and stays the launcher icon until the download finishes.
            mNotificationManager.notify(1, getNotification(null, albumTitle, albumName));
            getBitmap(imageUrl, albumTitle, albumName);
        }
    }

    @Override
    public void updateNotification(Notification notification) {
        // This guard skips the update until an album has been shown.
        if ((TextUtils.isEmpty(imageUrl)) && (TextUtils.isEmpty(albumTitle)) && (TextUtils.isEmpty(albumName))) {
            return;
        }
        if (null != mNotificationManager) {
            mNotificationManager.notify(1, notification);
        }
    }

    @Override
    public void updateNotification() {
        if ((TextUtils.isEmpty(imageUrl)) && (TextUtils.isEmpty(albumTitle)) && (TextUtils.isEmpty(albumName))) {
            return;
        }
        // The stored cover is reused and the view is rebuilt, which re-reads isActuallyPlaying;
        // this is how the play/pause button gets refreshed.
        updateNotification(getNotification(bitmap, albumTitle, albumName));
    }

    @Override
    public void cancelNotification() {
        if (null != mNotificationManager) {
            // cancelAll removes every notification this app has posted, not only id 1.
            mNotificationManager.cancelAll();
        }
    }

    private Notification getNotification(Bitmap resource, String albumTitle, String albumName) {
        // A non-null cover is kept for later rebuilds. A null cover leaves the field as it is, and
        // showNotification has already cleared it when the album changed.
        if (null != resource) {
            bitmap = resource;
        }
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        RemoteViews remoteViews = getRemoteView(resource, albumTitle, albumName);

        // The same view is used for both the collapsed and expanded layouts. The null sound and
        // the all-zero vibration pattern keep the notification silent.
        mBuilder.setCustomBigContentView(remoteViews)
                .setContent(remoteViews)
                .setSound(null)
                .setVibrate(new long[]{0L, 0L, 0L, 0L, 0L, 0L})
                .setTicker(albumTitle)
                .setPriority(Integer.MAX_VALUE)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher);
        Notification notification = mBuilder.build();
        // Together these flags stop the user from swiping the notification away or clearing it
        // with "clear all".
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    private RemoteViews getRemoteView(Bitmap bitmap, String albumTitle, String albumName) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_natification);
        remoteViews.setTextViewText(R.id.drama_title_tv, albumTitle);
        remoteViews.setTextViewText(R.id.drama_name_tv, albumName);
        if (null == bitmap) {
            remoteViews.setImageViewResource(R.id.cover_iv, R.mipmap.ic_launcher);

        } else {
            remoteViews.setImageViewBitmap(R.id.cover_iv, bitmap);
        }

        Intent nextIntent = new Intent(ControlBroadcastReceiver.ACTION_PLAY_NEXT);
        // All of these pending intents use request code 0, but each has a different action.
        // Because of that, the system keeps them apart instead of having one replace another.
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0,
                nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.next_iv, nextPendingIntent);

        Intent preIntent = new Intent(ControlBroadcastReceiver.ACTION_PLAY_PRE);
        PendingIntent prePendingIntent = PendingIntent.getBroadcast(context, 0,
                preIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.pre_iv, prePendingIntent);

        Intent playIntent;
        PendingIntent playPendingIntent;
        // The button shows the player's current state. For example, if isActuallyPlaying is true,
        // it shows ic_pause and sends ACTION_PLAY_PAUSE; if it is false or there is no proxy, it
        // shows ic_play and sends ACTION_PLAY_START.
        if ((null != mIPlayerProxy) && ((mIPlayerProxy.isActuallyPlaying()))) {
            playIntent = new Intent(ControlBroadcastReceiver.ACTION_PLAY_PAUSE);
            playPendingIntent = PendingIntent.getBroadcast(context, 0,
                    playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.play_iv, R.mipmap.ic_pause);
        } else {
            playIntent = new Intent(ControlBroadcastReceiver.ACTION_PLAY_START);
            playPendingIntent = PendingIntent.getBroadcast(context, 0,
                    playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.play_iv, R.mipmap.ic_play);

        }
        remoteViews.setOnClickPendingIntent(R.id.play_iv, playPendingIntent);

        Intent rootIntent = new Intent();
        rootIntent.setClassName("com.alrovo", "com.alrovo.MainActivity");
        rootIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        rootIntent.setAction(Intent.ACTION_MAIN);
        rootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // A tap on the body of the notification starts the same launcher activity as ACTION_ROOT
        // in the receiver, but it does so directly as an activity pending intent.
        PendingIntent rootPendingIntent = PendingIntent.getActivity(context, 0,
                rootIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.root_ll, rootPendingIntent);
        return remoteViews;
    }

    /**
     * A Handler created without a Looper uses the Looper of the thread that builds this object. So
     * PlayerControl must be constructed on a thread that has a Looper, and covers are applied on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            Bitmap bitmap = data.getParcelable("bitmap");
            String albumTitle = data.getString("albumTitle");
            String albumName = data.getString("albumName");
            // A cover for an album that is no longer shown is dropped.
            if (!TextUtils.equals(albumTitle, PlayerControl.this.albumTitle) || !TextUtils.equals(albumName, PlayerControl.this.albumName)) {
                return;
            }
            // If decoding failed, the bitmap is null, and the rebuild shows the launcher icon
            // again.
            updateNotification(getNotification(bitmap, albumTitle, albumName));
        }
    };

    /**
     * Downloads the cover on the executor. The title and name passed in are sent back with the
     * bitmap, so the handler can drop a cover whose album is no longer shown.
     */
    private void getBitmap(final String imageUrl, final String albumTitle, final String albumName) {
        if (null != context) {
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection httpUrlConnection = null;
                    try {
                        // An empty or malformed imageUrl throws here. The exception is caught
                        // below as an IOException, so the launcher icon stays as the cover.
                        URL url = new URL(imageUrl);
                        httpUrlConnection = (HttpURLConnection) url.openConnection();
                        httpUrlConnection.setRequestMethod("GET");
                        httpUrlConnection.setConnectTimeout(15 * 1000);
                        // Only an HTTP 200 response posts a cover. Any other status leaves the
                        // notification as it is.
                        if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = httpUrlConnection.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("bitmap", bitmap);
                            bundle.putString("albumTitle", albumTitle);
                            bundle.putString("albumName", albumName);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The connection is closed on every path, whether the download succeeds,
                        // fails, or returns a status other than 200.
                        if (null != httpUrlConnection) {
                            httpUrlConnection.disconnect();
                        }
                    }
                }
            });
        }
    }
}
