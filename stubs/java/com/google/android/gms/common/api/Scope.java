// Stand-in for Google Play services' Scope (not to be had).
package com.google.android.gms.common.api;

public class Scope {
	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}

	public String getScopeUri() {
		return uri;
	}
}
