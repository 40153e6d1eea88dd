/*
 * Turns incoming GCM intents into a status-bar notification, working on the service's worker
 * thread. When the intent has extras and its message type is a regular message, the "message"
 * extra becomes the notification text, and tapping the notification opens UnityPlayerActivity.
 */
package com.lantano.gcmunityplugin;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayerActivity;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    	
        Bundle extras = intent.getExtras();
        
        String messageType = gcm.getMessageType(intent);
        
        if (!extras.isEmpty() && messageType != null) {
        	
            // Other message types are ignored, so no notification appears for them.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                showNotification(extras.getString("message"));
            }
            
        }
        
        // Reached whether or not a notification was posted, handing the intent back to
        // GCMBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
        
    }

    private void showNotification(String message) {
    	
    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	NotificationCompat.Builder mBuilder =
		new NotificationCompat.Builder(this)
		.setSmallIcon(android.R.drawable.ic_dialog_info)
		.setContentTitle(Constants.NOTIFICATION_GCM_TITLE)
		.setContentText(message);
		
    	Intent notificationIntent = new Intent(this, UnityPlayerActivity.class);
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
    	mBuilder.setContentIntent(contentIntent);
		
    	// A fixed id makes each new message replace the previous notification, and lets
    	// GCMLantano.init cancel it by the same id.
    	mNotificationManager.notify(Constants.NOTIFICATION_GCM_ID, mBuilder.build());
    	
    }
  
}
