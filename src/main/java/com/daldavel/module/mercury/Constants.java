/*
 * Shared constants for the module: a log tag, version numbers that VersionEx combines into the
 * Version string, and the Android permissions the module declares as required.
 */
package com.daldavel.module.mercury;

import com.daldavel.module.util.VersionEx;

public interface Constants {
    public static final String TAG = "Mercury";
    
    public static final int VERSION_MAJOR = 2;
    public static final int VERSION_MINOR = 14;
    public static final int VERSION_BUILD = 2;
    public static final String VERSION_STATUS = null;
    public static final int REVISION = 0;
    public static final String Version = new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, VERSION_STATUS, REVISION).toString();
    
    public static final String[] PERMISSION = {
        android.Manifest.permission.INTERNET
    };
}
