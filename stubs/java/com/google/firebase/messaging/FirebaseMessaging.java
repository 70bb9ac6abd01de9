// Stand-in for Firebase Cloud Messaging (firebase-messaging, not to be had: Google's Maven repository only): the
// device's registration token, one per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
	private final String token = "fcm:" + UUID.randomUUID();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<String> getToken() {
		return new Task<>(token, null);
	}
}
