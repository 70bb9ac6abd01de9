// Stand-in for Google Play services' Result (not to be had).
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
