package com.daldavel.module.inappv4;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import com.galvivo.base.HiveInitProvider;
import com.galvivo.iapv4.lebi.LebiOnWXPay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppV4UtilTest {

	@Test
	public void setWechatPayHandsTheGamesWeChatSettingsToTheLebiCharge() {
		Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
		Robolectric.buildActivity(Activity.class).setup();

		InAppV4Util.getInstance().setWechatPay();

		// What the Lebi charge page is given (wid, and WeChat Pay offered with the key).
		assertEquals("wx-app-monster", LebiOnWXPay.INSTANCE.getWechatAppId());
		assertEquals("wx-pay-key-monster", LebiOnWXPay.INSTANCE.getWechatPaymentKey());
	}
}
