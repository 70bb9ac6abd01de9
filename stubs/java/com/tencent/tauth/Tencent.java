// Stand-in for the Tencent QQ SDK (qqopensdk, not on Maven Central): the SDK's entry class, whose presence tells
// the sign-in's providers that QQ can be used; the QQ account itself is the sign-in's QQ provider's stand-in.
package com.tencent.tauth;

public class Tencent {
}
