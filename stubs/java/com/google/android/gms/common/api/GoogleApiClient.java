// Stand-in for Google Play services' GoogleApiClient (not to be had): the connection that the
// GameHelper stand-in opens for the signed-in player.
package com.google.android.gms.common.api;

public class GoogleApiClient {
	String account;

	public void connect(String account) {
		this.account = account;
	}

	public void disconnect() {
		account = null;
	}

	public boolean isConnected() {
		return account != null;
	}

	public String getAccountName() {
		return account;
	}
}
