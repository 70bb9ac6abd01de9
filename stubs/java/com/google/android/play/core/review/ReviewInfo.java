// Stand-in for Play Core's in-app review (an AAR, which Maven puts on no class path): the token of one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
