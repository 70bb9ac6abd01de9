/*
 * Holds the module's version numbers and logging tag as compile-time values. The Version string is
 * built from the same numbers as VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, STATUS and REVISION,
 * so a version bump must change both places to keep them in step.
 */
package com.daldavel.module.manager;

import com.daldavel.module.util.Version;
import com.daldavel.module.util.VersionEx;

public interface Constants
{
    public static final String Version =
// version as major.minor.build.status.revision
          new VersionEx(2,           // major
                        6,           // minor
                        11,           // build
                        "2",         // status
                        0).toString();  // revision

    public static final String STATUS = "2";

	public static final String TAG = "ModuleManager";

    public static final int VERSION_MAJOR = 2;
    public static final int VERSION_MINOR = 6;
    public static final int VERSION_BUILD = 11;
    public static final int REVISION = 0;

    public static final Version supportedActiveUserVersion = new Version(1, 0, 0);
    public static final Version supportedNewsBanner2Version = new Version(1, 0, 0);
}
