/*
 * Handles taps on the notification's buttons, reading the `DO` extra on the `IntentService` worker
 * thread and acting on the player through the static `musicFragmentSlidingTabs`.
 * `PlayerInBroadcast` fills every static field before it posts the notification, so intents that
 * arrive earlier fail and land in the catch. Play toggles the icon in both layouts, reposts the
 * notification, and then pauses or resumes. Any exception cancels the notification.
 */
package com.d.imptools.music;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.d.imptools.R;

public class MusicService extends IntentService
{
	private static RemoteViews smallRemoteView;
	private static RemoteViews bigRemoteView;
	/**
	 * Public because `ServiceNotifyCancel` polls it and keeps the notification while it is
	 * non-null.
	 */
	public static MusicFragmentSlidingTabs musicFragmentSlidingTabs;
	private static Context context;
	private static Notification notification;
	private static Thread thread;
	
	/**
	 * The system needs a no-argument constructor to create the service; the name labels its worker
	 * thread.
	 */
	public MusicService()
	{
		super("MusicService");
	}
	
	public static void setMusicFragmentSlidingTabs(
			MusicFragmentSlidingTabs musicFragmentSlidingTabs)
	{
		MusicService.musicFragmentSlidingTabs = musicFragmentSlidingTabs;
	}
	
	public static void setRemoteViews(RemoteViews bigRemoteView, RemoteViews smallRemoteView)
	{
		MusicService.smallRemoteView = smallRemoteView;
		MusicService.bigRemoteView = bigRemoteView;
	}
	
	public static void setNotification(Notification notification)
	{
		MusicService.notification = notification;
	}
	
	public static void setContext(Context context)
	{
		MusicService.context = context;
	}
	
	public MusicService(String name)
	{
		super(name);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A missing extra makes the switch on a null String throw, which the catch turns into
		// cancelling the notification.
		String actionName = intent.getStringExtra("DO");
		try
		{
			switch(actionName)
			{
				case "play":
					// The icon shows the action the button will perform next, so a playing track
					// gets the play icon.
					if (musicFragmentSlidingTabs.getMediaPlayer().isPlaying())
					{ 							 //If it's currently playing, show the play icon and pause the player
						smallRemoteView.setImageViewResource(R.id.status_bar_play, R.drawable.icon_play);
						bigRemoteView.setImageViewResource(R.id.status_bar_play, R.drawable.icon_play);
						// Reattaches both layouts so the reposted notification carries the new
						// icon; posting with the same ID replaces the one shown.
						notification.contentView = smallRemoteView;
						notification.bigContentView = bigRemoteView;
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); //update our notification to change the play/pause button
						notificationManager.notify(PlayerInBroadcast.NOTIFICATION_ID, notification);
						
						musicFragmentSlidingTabs.pausePlayer();
					} else
					{ 						//If it's currently paused, show the pause icon and resume the player
						smallRemoteView.setImageViewResource(R.id.status_bar_play, R.drawable.icon_pause);
						bigRemoteView.setImageViewResource(R.id.status_bar_play, R.drawable.icon_pause);
						notification.contentView = smallRemoteView;
						notification.bigContentView = bigRemoteView;
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); //update our notification to change the play/pause button
						notificationManager.notify(PlayerInBroadcast.NOTIFICATION_ID, notification);
						
						musicFragmentSlidingTabs.resumePlayer();
					}
					break;
				case "next":
					musicFragmentSlidingTabs.nextMusicPlay(MusicFragmentSlidingTabs.NEXT_MUSIC);
					break;
				case "prev":
					musicFragmentSlidingTabs.nextMusicPlay(MusicFragmentSlidingTabs.PREVIOUS_MUSIC);
					break;
				case "close":
					// Uses this service's own context rather than the stored one.
					NotificationManager mNotificationManager =
							(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(PlayerInBroadcast.NOTIFICATION_ID);
					if (musicFragmentSlidingTabs.getMediaPlayer().isPlaying())
					{
						musicFragmentSlidingTabs.pausePlayer();
					}
					break;
				// The open-app `PendingIntent` targets the activity, so nothing is done here.
				case "app":
					break;
			}
		}
		catch(Exception e)
		{
			// Failures include null static fields or a missing player; the notification is removed
			// so no dead controls remain.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(PlayerInBroadcast.NOTIFICATION_ID);
			e.printStackTrace();
		}
	}
}
