/*
 * Drawable resource ids as integer constants; each must match the id in the packaged resource
 * table, or a lookup gets a different image.
 */
package com.rentevo.push;

public final class ResDrawable {
    public static final int ic_launcher = 0x7f020047;

    public static final int ic_notification = 0x7f020048;

    public static final int img_full_back = 0x7f02004d;

    public static final int img_full_back2 = 0x7f02004e;

    public static final int img_full_close = 0x7f02004f;

    public static final int img_full_front = 0x7f020050;

    public static final int transparent2_background = 0x7f020053;
}
