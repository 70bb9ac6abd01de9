/*
 * Receives Firebase Cloud Messaging messages and turns a data payload into an Intent. Each data
 * key becomes a string extra, a numeric noticeID is shifted into its own range, and
 * PushConfig.setReceiveData builds the push intent from the result. PushConfig.setPushType then
 * runs on that intent. When the intent names a broadcastAction, its extras are broadcast again
 * under that action. Notification payloads are only logged.
 */
package com.daldavel.module.fcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galvivo.push.PushConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushConfig.LogI("[FirebaseMsgService] From: " + remoteMessage.getFrom());

        Context context = getApplicationContext();
        // Messages with no data entries skip all intent handling.
        if (remoteMessage.getData().size() > 0) {
            PushConfig.LogI("[FirebaseMsgService] Message data payload: " + remoteMessage.getData());
            
            Intent intent = new Intent();

            for ( String key : remoteMessage.getData().keySet() ) {
                PushConfig.LogI(key + " = " + remoteMessage.getData().get(key));
                
                intent.putExtra( key, remoteMessage.getData().get(key));
            }

            intent.putExtra("isGCMPush", true);
            int iNotiID = 1100001;
            try {
                // A string noticeID "42" becomes the int 1000042, and that int replaces the string
                // under the same extra key.
                iNotiID = Integer.parseInt(intent.getStringExtra("noticeID")) + 1000000;
                
            } catch(Exception e)
            {
                // missing or non-numeric noticeID keeps the default id
            }
            intent.putExtra("noticeID",iNotiID);   
            
            Intent pushIntent = PushConfig.setReceiveData(context, intent);
            
            // A null push intent from PushConfig ends processing before setPushType and before any
            // broadcast.
            if(pushIntent == null) {
                return;
            }

            // A missing flag counts as true, so only an explicit false stops processing here.
            Boolean isGCMOperation = pushIntent.getBooleanExtra("isGCMOperation", true);
            if(isGCMOperation == false) {
                return;
            }

            PushConfig.LogI("setPushType");
            PushConfig.setPushType(context, pushIntent);
            String strBroadcastAction = pushIntent.getStringExtra("broadcastAction");
            // An empty or missing broadcastAction means no broadcast is sent; the push type has
            // still been set above.
            if (TextUtils.isEmpty(strBroadcastAction) == false) {
                PushConfig.LogI("[FirebaseMsgService] start broadcasting");
                Intent broadcastIntent = new Intent(pushIntent.getStringExtra("broadcastAction"));
                broadcastIntent.putExtras(pushIntent);
                PushConfig.LogI("[FirebaseMsgService] context.getPackageName() : " + context.getPackageName());
                context.sendBroadcast(broadcastIntent);
            }
        }

        if (remoteMessage.getNotification() != null) {
            PushConfig.LogI("[FirebaseMsgService] Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
