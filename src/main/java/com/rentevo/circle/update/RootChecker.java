package com.rentevo.circle.update;

import android.os.Build;

import java.io.File;

/**
 * A device counts as rooted when its build is signed with test keys or an su binary is on one of
 * the usual paths.
 */
public class RootChecker {
	private static final String[] suPaths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

	public static boolean isRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : suPaths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
