/*
 * An empty final class that defines no attribute constants.
 */
package com.rentevo.push;

public final class ResAttr {
    public ResAttr() {
    }
}
