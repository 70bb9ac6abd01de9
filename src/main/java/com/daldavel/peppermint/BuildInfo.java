/*
 * Holds the version numbers as constants; toString joins them, giving "version : 2.9.10".
 */
package com.daldavel.peppermint;

public class BuildInfo {
	public static final int VERSION_MAJOR  = 2;
	public static final int VERSION_MINOR  = 9;
	public static final int VERSION_BUILD  = 10;

	public String toString() {
        return "version : " + VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_BUILD;
	}

}
