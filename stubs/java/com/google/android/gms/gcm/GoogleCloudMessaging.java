// Stand-in for Google Cloud Messaging (play-services-gcm, not to be had, and the service is shut
// down): register gives this device a registration id, made here and kept in registered; a push
// arrives as a com.google.android.c2dm.intent.RECEIVE broadcast, as GCM sent it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final List<String> registered = Collections.synchronizedList(new ArrayList<String>());
	static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		String id = "gcm-" + UUID.randomUUID();
		registered.add(id);
		return id;
	}

	/** "gcm" for a message; null for an intent that GCM did not send. */
	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}
}
