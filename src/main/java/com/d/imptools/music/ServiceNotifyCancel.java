package com.d.imptools.music;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Removes the player notification once MusicService no longer holds a tabs object.
 */
public class ServiceNotifyCancel extends Service
{
	private static Thread thread;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Only one polling thread per process, even when start is called again; one that has
		// finished is replaced.
		if (thread == null || !thread.isAlive())
		{
			thread = new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					// wait until the player is released, then remove the notification
					while (MusicService.musicFragmentSlidingTabs != null)
					{
						try
						{
							Thread.sleep(3000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					NotificationManager notificationManager =
							(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(PlayerInBroadcast.NOTIFICATION_ID);
					stopSelf();
				}
			});
			thread.start();
		}
		// Asks the system to restart the service if it is killed. The static thread field keeps a
		// second poller from starting in the same process while the first one runs.
		return Service.START_STICKY;
	}
	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
