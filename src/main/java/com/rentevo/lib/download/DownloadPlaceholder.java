/*
 * Declares an empty public class with no fields or methods.
 */
package com.rentevo.lib.download;

public class DownloadPlaceholder
{
}
