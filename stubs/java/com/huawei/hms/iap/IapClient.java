// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): HMS Core is not installed on this device,
// so every call of the client fails with an IapApiException, as the SDK does there.
package com.huawei.hms.iap;

import android.content.Intent;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.*;
import com.huawei.hms.support.api.client.Status;

public class IapClient {
	public interface PriceType {
		int IN_APP_CONSUMABLE = 0;
		int IN_APP_NONCONSUMABLE = 1;
		int IN_APP_SUBSCRIPTION = 2;
	}

	private static <T> Task<T> notInstalled() {
		return new Task<>(new IapApiException(new Status(907135000, "HMS Core is not installed")));
	}

	public Task<IsEnvReadyResult> isEnvReady() {
		return notInstalled();
	}

	public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
		return notInstalled();
	}

	public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
		return notInstalled();
	}

	public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
		return notInstalled();
	}

	public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
		return notInstalled();
	}

	public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
		PurchaseResultInfo info = new PurchaseResultInfo();
		info.setReturnCode(OrderStatusCode.ORDER_STATE_FAILED);
		info.setErrMsg("HMS Core is not installed");
		return info;
	}
}
