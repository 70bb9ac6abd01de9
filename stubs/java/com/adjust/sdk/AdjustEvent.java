// Stand-in for the Adjust SDK's AdjustEvent (not served).
package com.adjust.sdk;

public class AdjustEvent {
	final String token;
	double revenue;
	String currency;
	String orderId;

	public AdjustEvent(String eventToken) {
		token = eventToken;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
