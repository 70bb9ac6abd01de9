/*
 * View ids as fixed integer constants. Each value must agree with the id in the built resource
 * table; if the resources are rebuilt and the ids shift, these constants point at other views
 * without any error.
 */
package com.rentevo.push;

public final class ResId {

    public static final int close_btn_top = 0x7f0b003c;
    public static final int frame_message = 0x7f0b003d;
    public static final int frame_inner_message = 0x7f0b003e;
    public static final int message_icon = 0x7f0b003f;
    public static final int message_title = 0x7f0b0040;
    public static final int view1 = 0x7f0b0041;
    public static final int scrollView1 = 0x7f0b0042;
    public static final int message_content = 0x7f0b0043;
    public static final int message_btn_left = 0x7f0b0045;
    public static final int message_btn_right = 0x7f0b0047;
    /**
     * The list is not in value order: View01 and View02 fall between message_btn_left and
     * message_btn_right.
     */
    public static final int View01 = 0x7f0b0044;
    public static final int View02 = 0x7f0b0046;
    public static final int noti_icon = 0x7f0b0048;
    public static final int noti_image_banner = 0x7f0b0049;
    public static final int noti_message_body = 0x7f0b004a;
    public static final int noti_sender = 0x7f0b004b;
    public static final int noti_time = 0x7f0b004c;
    public static final int noti_message = 0x7f0b004d;
    public static final int rentevoLayout = 0x7f0b004e;
    public static final int splashVideo = 0x7f0b004f;
    public static final int menu_settings = 0x7f0b0050;
    /**
     * img_background and frame_background have the lowest values, although they are listed last.
     */
    public static final int img_background = 0x7f0b003b;
    public static final int frame_background = 0x7f0b003a;
}
