/*
 * Plays an alarm sound and then shows a notification each time the service is started with extras.
 * onStartCommand reads a "type" extra and maps it to one sound resource and one text resource. It
 * hands the sound to playAlarmSound at once and posts showNotification to a Handler to run 4.5
 * seconds later. On API 26 and above the notification goes through startForeground, and its
 * channel is created only if it is absent. Below that level it is posted as an ordinary
 * notification. Both paths use notification id 1, so a later alarm replaces the earlier
 * notification instead of adding another.
 */
package com.sollelia.alarmclock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import util.AlarmScheduler;

import java.io.IOException;

/**
 * Keeps no fields: the chosen resources and the player live only inside each start call and its
 * delayed callback.
 */
public class 


  AlarmService
  extends Service {
  /**
   * Binding is not supported; returning null means clients can start this service but never get a
   * binder from it.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Posts the alarm notification with the given text resource, taking the foreground path on API
   * 26+ and the plain notify path below it.
   */
  private void showNotification(int textResId)
  {
    
    // Notification channels exist only from API 26, so channel setup and startForeground are
    // limited to that level.
    if (Build.VERSION.SDK_INT >= 26)
    {
      final NotificationManager manager = (NotificationManager)getSystemService("notification");
      String channelId = "my_channel_01";
      // The channel is created on the first alarm only. Later calls find it by id and keep its
      // original settings, so changes to the vibration or light values below do not reach a
      // channel already on the device.
      if (manager.getNotificationChannel(channelId) == null)
      {
        NotificationChannel channel = new NotificationChannel(channelId, getString(2131886148), 4);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[] { 100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L });
        // The channel itself is silent; the audible alarm comes only from playAlarmSound.
        channel.setSound(null, null);
        channel.enableLights(true);
        channel.setLightColor(-65536);
        manager.createNotificationChannel(channel);
      }
      // startForeground with id 1 ties the notification to this service; a repeated call with the
      // same id updates it.
      Notification notification = new Notification.Builder(this).setContentTitle(getString(2131886149)).setContentText(getString(textResId)).setSmallIcon(2131689725).setChannelId("my_channel_01").build();
      startForeground(1, notification);
      return;
    }

    // Below API 26 there is no channel or foreground call; notify with the same id 1 replaces any
    // earlier alarm notification.
    NotificationManager manager = (NotificationManager)getSystemService("notification");
    Notification notification = new Notification.Builder(this).setContentTitle(getString(2131886149)).setContentText(getString(textResId)).setSmallIcon(2131689725).build();
    final NotificationManager manager2 = manager;
    manager2.notify(1, notification);

  }

  /**
   * Creates a player for the raw resource, runs stop, prepare and start in that order, and
   * releases the player if prepare or start throws.
   */
  private void playAlarmSound(int soundResId)
  {

    MediaPlayer mediaPlayer = MediaPlayer.create(this, soundResId);
    // Releasing in the completion callback frees the player after the sound plays through, since
    // the method keeps no reference to it.
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      @Override
      public void onCompletion(MediaPlayer mp)
      {
        mp.release();
      }
    });
    try
    {
      mediaPlayer.stop();
      mediaPlayer.prepare();
      mediaPlayer.start();
      return;
    }
    catch (IOException e) {

      // On failure the player is released here, because the completion callback will never fire
      // for a sound that did not start.
      e.printStackTrace();
      mediaPlayer.release();
    } catch (IllegalStateException e) {

      e.printStackTrace();
      mediaPlayer.release();
    }
  }

  /**
   * Picks the resources, schedules the notification and starts the sound, all on the calling
   * thread; the delayed run happens on the main thread, where the Handler was created.
   */
  @Override
  public int onStartCommand(final Intent intent, int flags, final int startId)
  {
    try
    {
      BaseBundle extras = intent.getExtras();
      if (extras != null)
      {
        String type = extras.getString("type");
        int soundResId;
        // Declared final because the delayed Runnable below captures it.
        final int textResId;
        // An empty or missing type, or one equal to AlarmScheduler action 0 or 2, selects the
        // first sound and text pair; any other type selects the second pair.
        if ((TextUtils.isEmpty(type)) || (type.equals(AlarmScheduler.getAlarmAction(0))) || (type.equals(AlarmScheduler.getAlarmAction(2))))
        {
          soundResId = 2131820544;
          textResId = 2131886146;
        }
        else
        {
          soundResId = 2131820545;
          textResId = 2131886147;
        }
        // The sound starts right away; the notification follows after a delay.
        new Handler().postDelayed(new Runnable()
        {
          // Runs 4500 ms after posting, on the thread whose looper the Handler took, so it may
          // fire after a newer start call has already begun its own sound.
          @Override
          public void run()
          {
            showNotification(textResId);

          }
        },  4500L);

        playAlarmSound(soundResId);

      }
    }
    catch (Exception e)
    {
      // Any failure, for example a null intent, is printed and swallowed so the method still
      // reaches its return.
      e.printStackTrace();

    }
    // The base implementation returns the default start mode, START_STICKY on current targets,
    // under which the system may restart the service with a null intent; that null then fails at
    // getExtras and ends in the catch above.
    return super.onStartCommand(intent, flags, startId);
  }

}
