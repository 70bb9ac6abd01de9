/*
 * String resource ids as fixed integer constants, numbered in sequence from 0x7f070000. Each must
 * match its entry in the packaged resources, or text lookups return a different string.
 */
package com.rentevo.push;

public final class ResString {

    public static final int app_real_name = 0x7f070000;
    
    public static final int hello_world = 0x7f070001;
    
    public static final int menu_settings = 0x7f070002;
    public static final int title_activity_monster_warlord = 0x7f070003;
    public static final int quit_title = 0x7f070004;
    public static final int quit_msg = 0x7f070005;
    public static final int quit_btn_yes = 0x7f070006;
    public static final int quit_btn_no = 0x7f070007;
    public static final int gift_msg = 0x7f070008;

    public ResString() {
    }
}
