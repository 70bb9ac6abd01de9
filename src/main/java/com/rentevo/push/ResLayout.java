/*
 * Layout resource ids as fixed integer constants, which must match the packaged resources.
 */
package com.rentevo.push;

public final class ResLayout {

    public static final int custom_full_notification = 0x7f03000f;
    public static final int custom_notification = 0x7f030010;
    public static final int main = 0x7f030011;
    public static final int video = 0x7f030012;

    public ResLayout() {
    }
}
