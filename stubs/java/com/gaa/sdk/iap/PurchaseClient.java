// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store service is not installed on
// this device, so every call answers RESULT_NEED_UPDATE (11, "install or update ONE store"), as the SDK does there.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;

public class PurchaseClient {
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		public Builder setBase64PublicKey(String key) {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			return this;
		}

		public PurchaseClient build() {
			return new PurchaseClient();
		}
	}

	public void startConnection(PurchaseClientStateListener listener) {
		listener.onSetupFinished(IapResult.notInstalled());
	}

	public void endConnection() {
	}

	public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener listener) {
		listener.onProductDetailsResponse(IapResult.notInstalled(), null);
	}

	public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
		return IapResult.notInstalled();
	}

	public void queryPurchasesAsync(String productType, PurchasesListener listener) {
		listener.onPurchasesResponse(IapResult.notInstalled(), null);
	}

	public void consumeAsync(ConsumeParams params, ConsumeListener listener) {
		listener.onConsumeResponse(IapResult.notInstalled(), null);
	}

	public void acknowledgeAsync(AcknowledgeParams params, AcknowledgeListener listener) {
		listener.onAcknowledgeResponse(IapResult.notInstalled(), null);
	}

	public void getStoreInfoAsync(StoreInfoListener listener) {
		listener.onStoreInfoResponse(IapResult.notInstalled(), null);
	}

	public void launchLoginFlowAsync(Activity activity, IapResultListener listener) {
		listener.onResponse(IapResult.notInstalled());
	}

	public void launchUpdateOrInstallFlow(Activity activity, IapResultListener listener) {
		listener.onResponse(IapResult.notInstalled());
	}
}
