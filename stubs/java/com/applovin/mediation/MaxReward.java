// Stand-in for the AppLovin MAX SDK (published only as an AAR): the reward of a rewarded ad unit.
package com.applovin.mediation;

public final class MaxReward {
	private final String mLabel;
	private final int mAmount;

	public MaxReward(String label, int amount) {
		mLabel = label;
		mAmount = amount;
	}

	public String getLabel() {
		return mLabel;
	}

	public int getAmount() {
		return mAmount;
	}
}
