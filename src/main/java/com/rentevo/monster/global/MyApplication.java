/*
 * Hands the application instance to an external library call as soon as the process starts.
 */
package com.rentevo.monster.global;

import android.app.Application;

public class MyApplication extends Application{

	@Override
	public void onCreate() {
		com.fiksu.asotracking.e.a(this);
	}

}
