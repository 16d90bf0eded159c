/*
 * Builds and posts the ongoing player notification, with a small and a big custom layout whose
 * buttons send `DO` intents to `MusicService`. The constructor also hands `MusicService` the
 * sliding-tabs object, both layouts, the built notification and the context, which the service
 * reads when a button is tapped. The object itself is never posted; it only builds and posts a
 * separate `Notification` from the builder. The first construction in a process also starts
 * `ServiceNotifyCancel`.
 */
package com.d.imptools.music;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.MainActivity;
import com.d.imptools.R;

@SuppressLint("ParcelCreator")
public class PlayerInBroadcast extends Notification
{
	/**
	 * The same ID lets `MusicService` and `ServiceNotifyCancel` replace or cancel this
	 * notification.
	 */
	public static int NOTIFICATION_ID = 1;
	private Context context;
	/**
	 * Static, so only the first construction in a process starts the cancel service.
	 */
	private static boolean closeServiceStarted=false;

	@SuppressLint("NewApi")
	public PlayerInBroadcast(Context ctx, MusicFragmentSlidingTabs musicFragmentSlidingTabs, String musicName)
	{
		MusicService.setMusicFragmentSlidingTabs(musicFragmentSlidingTabs);
		context = GlobalAdapter.currentContext;
		RemoteViews contentViewBig = new RemoteViews(context.getPackageName(),
				R.layout.notification_player_big);
		RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(),
				R.layout.notification_player_small);
		// Must run before any button can be tapped, since the service updates these same layout
		// objects.
		MusicService.setRemoteViews(contentViewBig, contentViewSmall);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		long when = System.currentTimeMillis();
		Builder builder = new Builder(context)
			.setWhen(when)
			.setTicker(musicName)
			.setSmallIcon(R.drawable.improv_small_status_bar_logo)
			.setOngoing(true);
		Notification notification=builder.build();
		try 
		{
			// Shows pause while playing and play otherwise; if the player lookup throws, the
			// layouts keep their default icon.
			if(musicFragmentSlidingTabs.getMediaPlayer().isPlaying())
			{
				contentViewSmall.setImageViewResource(R.id.status_bar_play, R.drawable.icon_pause);
				contentViewBig.setImageViewResource(R.id.status_bar_play, R.drawable.icon_pause);
			}
			else
			{
				contentViewSmall.setImageViewResource(R.id.status_bar_play, R.drawable.icon_play);
				contentViewBig.setImageViewResource(R.id.status_bar_play, R.drawable.icon_play);
			}
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}

		
		// Assigning replaces whatever flags the builder set, leaving only `FLAG_ONGOING_EVENT`.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = contentViewSmall;
		notification.bigContentView = contentViewBig;
		notification.priority = Notification.PRIORITY_MAX;
		
		contentViewBig.setTextViewText(R.id.status_bar_track_name, musicName); //Set the track title
		contentViewSmall.setTextViewText(R.id.status_bar_track_name, musicName);
		// Both layouts get identical button intents.
		this.setListeners(contentViewSmall);
		this.setListeners(contentViewBig);
		MusicService.setNotification(notification);
		MusicService.setContext(context);
		// Posting with the fixed ID replaces the notification for the previous track.
		mNotificationManager.notify(NOTIFICATION_ID, notification);
		if (!closeServiceStarted)
		{
			GlobalAdapter.currentContext.startService(new Intent(GlobalAdapter.currentContext, ServiceNotifyCancel.class));
			closeServiceStarted=true;
		}
	}
	
	public void setListeners(RemoteViews view) {
		Intent next = new Intent(context, MusicService.class);
		next.putExtra("DO", "next");
		// Request codes 1 to 4 differ because these intents differ only in extras, which
		// `PendingIntent` matching ignores; with equal codes, every button would share a single
		// intent.
		PendingIntent pNext = PendingIntent.getService(context, 1, next, 0);
		view.setOnClickPendingIntent(R.id.status_bar_next, pNext);
		
		Intent prev = new Intent(context, MusicService.class);
		prev.putExtra("DO", "prev");
		PendingIntent pPrev = PendingIntent.getService(context, 2, prev, 0);
		view.setOnClickPendingIntent(R.id.status_bar_prev, pPrev);
		
		Intent play = new Intent(context, MusicService.class);
		play.putExtra("DO", "play");
		PendingIntent pPlay = PendingIntent.getService(context, 3, play, 0);
		view.setOnClickPendingIntent(R.id.status_bar_play, pPlay);
		
		Intent close = new Intent(context, MusicService.class);
		close.putExtra("DO", "close");
		PendingIntent pClose = PendingIntent.getService(context, 4, close, 0);
		view.setOnClickPendingIntent(R.id.status_bar_collapse, pClose);

		Intent openApp = new Intent(context, MainActivity.class);
		openApp.putExtra("DO", "app");
		// `FLAG_UPDATE_CURRENT` refreshes the extras of an existing matching `PendingIntent`
		// instead of keeping the old ones.
		PendingIntent pApp = PendingIntent.getActivity(context, 5, openApp, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.notificationbg, pApp);
	}
	
}
