/*
 * Keeps location updates running as a foreground service and passes each non-null fix to the
 * overlay view that is currently visible, if there is one. The static start and stop methods share
 * one static instance reference. start does nothing while an instance is recorded. onStartCommand
 * creates or reuses the location sensor, posts the notification and only then records the
 * instance. stop halts updates, leaves the foreground state and stops the service before it clears
 * the reference.
 */
package com.ixvirix.speedlimits;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.ixvirix.speedlimits.Sensors.SensorLocation;
import com.ixvirix.speedlimits.Views.OverlayView;

public class ForegroundService extends Service {

    /**
     * Assigned only at the end of onStartCommand and cleared by stop, so a second start issued
     * before the first onStartCommand runs is not blocked by it.
     */
    private static ForegroundService instance = null;

    private SensorLocation sensorLocation = null;

    public static void start(Context context) {
        if(instance != null) {
            return;
        }
        context.startForegroundService(new Intent(context, ForegroundService.class));
    }

    public static void stop() {
        if(instance == null) {
            return;
        }

        // sensorLocation is non-null here because instance is assigned only after onStartCommand
        // has created it.
        instance.sensorLocation.stopLocationUpdates();
        instance.stopForeground(true);
        instance.stopSelf();
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The sensor is reused across repeated start commands, so the object that stop halts is
        // the one that was started.
        if(sensorLocation == null) {
            sensorLocation = new SensorLocation(this);
        }
        sensorLocation.startLocationUpdates(this, new SensorLocation.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Fixes that arrive while no overlay is visible are dropped.
                if(location != null) {
                    if(OverlayView.getVisibleInstance() != null) {
                        OverlayView.getVisibleInstance().onLocation(ForegroundService.this, location);
                    }
                }
            }
        });

        // A service launched through startForegroundService must call startForeground promptly, or
        // the system stops it.
        startForeground(1, createServiceNotification());

        instance = this;

        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification createServiceNotification() {
        String channelId = "myServiceChannel";
        NotificationChannel serviceChannel = new NotificationChannel(channelId, "My Service Channel", NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(serviceChannel);

        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity, and recent Android versions require an
        // explicit mutability flag on the PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        return new Notification.Builder(this, channelId).setContentTitle(getText(R.string.app_name)).setContentText("Content text").setSmallIcon(R.drawable.ic_launcher_foreground).setContentIntent(pendingIntent).setTicker("Ticker text").build();
    }
}
