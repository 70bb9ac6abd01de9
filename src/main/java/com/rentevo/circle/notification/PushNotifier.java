/*
 * Turns a push payload carried as Intent extras into a posted system notification, and for one
 * push type also opens GvPushActivity with the same extras. showNotification reads the extras,
 * picks an id and loads optional images through BitmapLoader. It then either fills a
 * caller-supplied RemoteViews layout or passes a Notification.Builder to one of the build*
 * methods, chosen by viewStyle. Those methods set the same basic fields and fall back to
 * buildBasicNotification when their extra content is missing. One shared instance comes from
 * getInstance, and the id counter is static.
 */
package com.rentevo.circle.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.rentevo.circle.image.BitmapLoader;

@SuppressLint("NewApi")
public class PushNotifier {

	/**
	 * Created on the first getInstance call and returned on every later one.
	 */
	private static PushNotifier _instance;
	
	/**
	 * Used both by the builder and by the channel created on Android O and later; the same id
	 * makes later posts land on one channel.
	 */
	private String CHANNEL_ID = "rentevo_circle_channel";
	private CharSequence CHANNEL_NAME = "CIRCLE_DEFAULT";
	private String CHANNEL_DESCRIPTION = "This is Default Notification Channel of SAMPLE STUDIO.";
	
	private int IMPORTANCE = NotificationManager.IMPORTANCE_MAX;

	public static PushNotifier getInstance() {
		if (_instance == null) {
			_instance = new PushNotifier();
		}
		return _instance;
	}

	/**
	 * Sets icon, time, title, text and content info on the given builder and builds it. build()
	 * exists from Jelly Bean on, so earlier releases use getNotification.
	 */
	public Notification buildBasicNotification(Notification.Builder builder,
			Bitmap largeIcon, int smallIcon, String title, String message,
			String contentInfo) {

		builder.setSmallIcon(smallIcon).setLargeIcon(largeIcon)
				.setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setContentText(message).setShowWhen(true).setContentInfo(contentInfo);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			return builder.build();
		} else {
			return builder.getNotification();
		}
	}

	public Notification buildBigPictureNotification(
			Notification.Builder builder, Bitmap largeIcon, int smallIcon,
			String title, String message, String contentInfo,
			Bitmap bigPicture, String bigContentTitle, String bigSummaryText) {

		builder.setSmallIcon(smallIcon).setLargeIcon(largeIcon)
				.setContentTitle(title).setContentText(message).setShowWhen(true)
				.setContentInfo(contentInfo);

		// With no picture the style is skipped, and the builder, already filled above, goes to
		// buildBasicNotification, which sets the same fields again plus the timestamp.
		if (bigPicture != null) {
			Notification.BigPictureStyle style = new Notification.BigPictureStyle(
					builder);
			style.bigPicture(bigPicture);
			style.setBigContentTitle(bigContentTitle);
			style.setSummaryText(bigSummaryText);
			return style.build();
		} else {
			return buildBasicNotification(builder, largeIcon, smallIcon, title,
					message, contentInfo);
		}
	}

	public Notification buildBigTextNotification(
			Notification.Builder builder, Bitmap largeIcon, int smallIcon,
			String title, String message, String contentInfo,
			String bigString, String bigContentTitle, String bigSummaryText) {

		builder.setSmallIcon(smallIcon).setLargeIcon(largeIcon)
				.setContentTitle(title).setContentText(message).setShowWhen(true)
				.setContentInfo(contentInfo);

		// Expanded text under 10 characters, or none at all, is replaced by the short message, so
		// "See more" (8 characters) shows the message instead.
		if (bigString == null || bigString.length() < 10) {
			bigString = message;
		}

		Notification.BigTextStyle style = new Notification.BigTextStyle(builder);
		style.bigText(bigString);
		style.setBigContentTitle(bigContentTitle);
		style.setSummaryText(bigSummaryText);
		return style.build();
	}

	public Notification buildInboxNotification(Notification.Builder builder,
			Bitmap largeIcon, int smallIcon, String title, String message,
			String contentInfo, List<String> stringList, String bigContentTitle, String bigSummaryText) {

		builder.setSmallIcon(smallIcon).setLargeIcon(largeIcon)
				.setContentTitle(title).setContentText(message).setShowWhen(true)
				.setContentInfo(contentInfo);

		// A null list falls back to the basic layout, while an empty list still builds an inbox
		// style with no lines.
		if (stringList != null) {
			Notification.InboxStyle style = new Notification.InboxStyle(builder);
			style.setBigContentTitle(bigContentTitle);
			style.setSummaryText(bigSummaryText);
			for (String s : stringList) {
				style.addLine(s);
			}

			return style.build();
		} else {
			return buildBasicNotification(builder, largeIcon, smallIcon, title,
					message, contentInfo);
		}
	}

	/**
	 * Process-wide counter that supplies ids when the payload gives none, an unparseable one or 0.
	 */
	private static int _noitificationId = 0;

	public void showNotification(Context context, Intent notificationIntent,
			RemoteViews remoteViews) {
		
		String largeIconUrl = notificationIntent.getStringExtra("largeIconUrl");
		String bigImageUrl = notificationIntent.getStringExtra("bigImageUrl");
		String bannerImgUrl = notificationIntent.getStringExtra("banner_img");
		
		String display_type = notificationIntent.getStringExtra("display_type");
		boolean showBannerImg = false;
		if (display_type != null && display_type.equals("2")) {
			showBannerImg = true;
		}

		int smallIconId = notificationIntent.getIntExtra("iconId", 0);
		int largeIconId = notificationIntent.getIntExtra("iconLayoutId", 0);
		int bannerImgId = notificationIntent.getIntExtra("bannerLayoutId", 0);
		
		String id = notificationIntent.getStringExtra("gvNotificationId");

		// On a first call with no gvNotificationId, noticeID takes 0 and the counter becomes 1;
		// the zero check below then makes noticeID 1. A payload id "7" gives 7, while "0" or an
		// unparseable id takes the incremented counter. Posting again with the same id replaces
		// the earlier notification.
		int noticeID = _noitificationId;

		_noitificationId++;

		if (id != null) {

			try {

				noticeID = Integer.parseInt(id);

			} catch (NumberFormatException e) {

				noticeID = _noitificationId;

				e.printStackTrace();
			}

		}
		if (noticeID == 0) {
			noticeID = _noitificationId;
		}

		// viewStyle selects the builder layout: 1 basic, 2 big picture, 3 big text, 4 inbox,
		// anything else basic. If it is absent or unparseable, 3 is used.
		int notificationViewStyle = 3;

		String viewStyle = notificationIntent.getStringExtra("viewStyle");
		if (viewStyle != null) {
			try {
				notificationViewStyle = Integer.parseInt(viewStyle);
			} catch (NumberFormatException e) {
				notificationViewStyle = 3;
				e.printStackTrace();
			}
		}

		// pushtype becomes 0 when absent and 1 when unparseable; only 2 also opens GvPushActivity.
		int notificationType = 0;
		String pushType = notificationIntent.getStringExtra("pushtype");
		if (pushType != null) {
			try {
				notificationType = Integer.parseInt(pushType);
			} catch (NumberFormatException e) {
				notificationType = 1;
				e.printStackTrace();
			}
		}

		Bitmap largeIconBitmap = null;
		// Image URLs of 10 characters or fewer count as absent; the numbers are the width and
		// height passed to BitmapLoader.
		if (largeIconUrl != null && largeIconUrl.length() > 10) {
			largeIconBitmap = BitmapLoader.getInstance().loadBitmap(largeIconUrl, 82, 82);
		}

		Bitmap remoteBannerBitmap = null;
		if (bannerImgUrl != null && bannerImgUrl.length() > 10) {
			remoteBannerBitmap = BitmapLoader.getInstance().loadBitmap(bannerImgUrl, 800, 120);
		}

		NotificationManager notificationManager;
		Notification notif;
		int notifFlag;

		// The request code is the notification id, and FLAG_UPDATE_CURRENT refreshes the extras of
		// a matching pending intent, so notifications with different ids keep separate tap
		// intents. FLAG_IMMUTABLE stops the receiving side from changing the intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, noticeID,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// With a caller layout, the notification is built bare and its legacy public fields are
		// set directly; on Android O the builder is still used to attach the channel id.
		if (remoteViews != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				notif = new Notification.Builder(context, CHANNEL_ID).build();
				
				notif.icon = smallIconId;
				notif.tickerText = "";
				notif.when = System.currentTimeMillis();
				
			} else {
				notif = new Notification(smallIconId, "",
						System.currentTimeMillis());
			}
			if (remoteViews != null) {

				if (largeIconBitmap != null) {
					// The large icon is placed into the layout only when the loaded bitmap is
					// mutable.
					if (largeIconBitmap.isMutable()) {
						remoteViews.setImageViewBitmap(largeIconId,
								largeIconBitmap);
					}
				}

				if (showBannerImg) {
					// If the banner is requested but not usable, the banner view is hidden and the
					// view whose id comes from messageBodylayoutId is shown in its place.
					if (remoteBannerBitmap != null && remoteBannerBitmap.isMutable()) {
						remoteViews.setImageViewBitmap(bannerImgId,
								remoteBannerBitmap);
					} else {
						Log.v("#GvLib##", "+-------------------------------");
						Log.v("#GvLib##", "| Notification Banner Image is null");
						Log.v("#GvLib##", "+-------------------------------");

						int viewLayoutID = notificationIntent.getIntExtra("messageBodylayoutId", 0);

						remoteViews.setViewVisibility(bannerImgId, View.GONE);
						remoteViews.setViewVisibility(viewLayoutID, View.VISIBLE);
						
					}
				}

				notif.contentView = remoteViews;

			}
		} else {
			Notification.Builder builder = null;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				builder = new Notification.Builder(context, CHANNEL_ID);
			}else{
				builder = new Notification.Builder(context);
			}
			
			
			String contentInfo = notificationIntent
					.getStringExtra("contentInfo");

			String title = notificationIntent.getStringExtra("sender");
			String message = notificationIntent.getStringExtra("msg");

			String bigContentTitle = notificationIntent
					.getStringExtra("bigContentTitle");
			String bigSummaryText = notificationIntent
					.getStringExtra("bigSummaryText");

			switch (notificationViewStyle) {
			case 1:
				notif = PushNotifier.getInstance().buildBasicNotification(
						builder, largeIconBitmap, smallIconId, title, message,
						contentInfo);

				break;
			case 2:
				// The big-picture case loads its own image here at 500x256;
				// buildBigPictureNotification falls back to the basic layout when no bitmap comes
				// back.
				Bitmap bigPicture = BitmapLoader.getInstance().loadBitmap(
						bigImageUrl, 500, 256);
				notif = PushNotifier.getInstance().buildBigPictureNotification(
						builder, largeIconBitmap, smallIconId, title, message,
						contentInfo, bigPicture, bigContentTitle,
						bigSummaryText);
				break;
			case 3:
				String bigString = notificationIntent
						.getStringExtra("bigContentText");
				notif = PushNotifier.getInstance().buildBigTextNotification(
						builder, largeIconBitmap, smallIconId, title, message,
						contentInfo, bigString, bigContentTitle, bigSummaryText);
				break;
			case 4:
				JSONArray jsArray;
				try {
					// bigInboxJson must be a JSON array of strings, so ["a","b"] gives two inbox
					// lines; malformed JSON falls back to the basic layout.
					jsArray = new JSONArray(
							notificationIntent.getStringExtra("bigInboxJson"));
					int length = jsArray.length();

					List<String> stringList = new ArrayList<String>();
					for (int i = 0; i < length; i++) {
						stringList.add(jsArray.getString(i));
					}
					notif = PushNotifier.getInstance().buildInboxNotification(
							builder, largeIconBitmap, smallIconId, title,
							message, contentInfo, stringList, bigContentTitle,
							bigSummaryText);

				} catch (JSONException e) {
					notif = PushNotifier.getInstance().buildBasicNotification(
							builder, largeIconBitmap, smallIconId, title,
							message, contentInfo);
				}

				break;
			default:
				notif = PushNotifier.getInstance().buildBasicNotification(
						builder, largeIconBitmap, smallIconId, title, message,
						contentInfo);
				break;
			}

		}
		
		if (notif == null) {
			Log.v("#GvLib##", "+-------------------------------");
			Log.v("#GvLib##", "| GvNotificationResourceTask doInBackground");
			Log.v("#GvLib##", "| Notification notif is null");
			Log.v("#GvLib##", "+-------------------------------");
		} else {

			notif.contentIntent = contentIntent;
			// The vibration pattern alternates wait and vibrate in milliseconds: wait 100, vibrate
			// 250, wait 100, vibrate 500.
			notif.vibrate = new long[] { 100, 250, 100, 500 };

			String soundUri = notificationIntent.getStringExtra("soundUri");
			// A sound URI is used only when longer than 15 characters; otherwise the default-sound
			// flag is added.
			if (soundUri != null && soundUri.length() > 15) {
				notif.sound = Uri.parse(soundUri);
			} else {
				notif.defaults |= Notification.DEFAULT_SOUND;
			}

			// Auto-cancel removes the notification when the user taps it.
			notifFlag = Notification.FLAG_AUTO_CANCEL;

			notif.flags |= notifFlag;

			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Channel settings apply on Android O and later, and the channel must exist before
			// notify; repeating the call for an existing id does not reset the importance the
			// channel already has.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, IMPORTANCE);
				
				channel.setDescription(CHANNEL_DESCRIPTION);
				channel.enableLights(true);
				channel.setShowBadge(false);
				channel.enableVibration(true);
				
				notificationManager.createNotificationChannel(channel);
			}
			
			notificationManager.notify(noticeID, notif);

			Log.v("#GvLib##", "+-------------------------------");
			Log.v("#GvLib##", "| showNotification Notification Type = "
					+ notificationType);
			Log.v("#GvLib##", "| showNotification notificationViewStyle = "
					+ notificationViewStyle);
			Log.v("#GvLib##", "| showNotification _noitificationId  = "
					+ noticeID);
			Log.v("#GvLib##", "+-------------------------------");

			// Push type 2 also shows the full-screen GvPushActivity with every extra copied, and
			// that activity reads sender, msg, leftbtn, rightbtn, popup_time, display_type and
			// callback from them. FLAG_ACTIVITY_NEW_TASK is needed because context need not be an
			// activity.
			if (notificationType == 2) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(context, "com.rentevo.circle.notification.GvPushActivity");
				intent.putExtras(notificationIntent.getExtras());

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);

			}
		}
	}

}
