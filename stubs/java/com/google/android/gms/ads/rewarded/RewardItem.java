// Stand-in for the Google Mobile Ads RewardItem (Google's repository only): the type and amount of a reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
	String getType();
	int getAmount();
}
