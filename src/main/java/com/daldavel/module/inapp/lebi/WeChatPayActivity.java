/*
 * Invisible activity that receives WeChat SDK callbacks. onCreate and onNewIntent pass the
 * incoming intent to the SDK's handleIntent, which calls back onReq or onResp on this activity. A
 * payment response is packed into JSON and handed to LebiBilling.setWeChatPayResultData, and the
 * activity then finishes.
 */
package com.daldavel.module.inapp.lebi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.daldavel.module.inapp.DefaultBilling;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeChatPayActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Static, so the app id read in onCreate stays visible to other code in the same process after
	 * the activity is gone.
	 */
	public static String WECHAT_APPID = "";

	// IWXAPI 是第三方app和微信通信的openapi接口
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DefaultBilling.LogI("WeChatPayActivity onCreate");
        
        // A blank View gives the activity nothing visible to show while it only forwards the
        // result.
        View view = new View(this);
    	setContentView(view);

    	// A failing lookup is logged and swallowed, leaving WECHAT_APPID unchanged, so the empty
    	// check below decides whether the SDK is set up at all.
    	try {
    		WECHAT_APPID = DefaultBilling.getWechatAppId();
    	}catch(Exception e) {
    		DefaultBilling.LogI("WeChatPayActivity onCreate getWechatId exception..");
    		e.printStackTrace();
    	}

    	if(!TextUtils.isEmpty(WECHAT_APPID)) {
    		DefaultBilling.LogI("WeChatPayActivity createWXAPI start");
	        api = WXAPIFactory.createWXAPI(getApplicationContext(), WECHAT_APPID);
	        api.registerApp(WECHAT_APPID);
	        // handleIntent parses the intent that started the activity and dispatches it to onReq
	        // or onResp on this handler.
	        api.handleIntent(getIntent(), this);
    	}else {
    		DefaultBilling.LogI("WeChatPayActivity, wechat appid is empty");
    	}
    	
    }

    @Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DefaultBilling.LogI("WeChatPayActivity onNewIntent");
		// setIntent keeps getIntent returning the newest intent, and the SDK then parses it just
		// as in onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
    
	@Override
    public void onReq(BaseReq req) {
		DefaultBilling.LogI("WeChatPayActivity onReq");
        
        final Runnable r = new Runnable() {
			public void run() {

			}
		};
		
    }

	@Override
    public void onResp(BaseResp resp) {
		DefaultBilling.LogI("WeChatPayActivity onResp");
	    if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			DefaultBilling.LogI("WeChatPayActivity onResp COMMAND_PAY_BY_WX");
			DefaultBilling.LogI("WeChatPayActivity errCode : " + resp.errCode);
			DefaultBilling.LogI("WeChatPayActivity errStr : " + resp.errStr);
			DefaultBilling.LogI("WeChatPayActivity transaction : " + resp.transaction);
			DefaultBilling.LogI("WeChatPayActivity openId : " + resp.openId);
			
			// If any put throws, null is sent to LebiBilling instead of a partly filled object.
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("errCode", resp.errCode);
				jsonData.put("errStr", resp.errStr);
				jsonData.put("transcation", resp.transaction);
				jsonData.put("openId", resp.openId);
			}catch(Exception e) {
				DefaultBilling.LogI("WeChatPayActivity onResp jsonData exception : ");
				jsonData = null;
				e.printStackTrace();
			}

			DefaultBilling.LogI("WeChatPayActivity onResp data send to LebiBilling");
			LebiBilling.setWeChatPayResultData(jsonData);
		}
	    // Runs for every response type, not just payments, so the activity never stays open after
	    // a callback.
	    finish();
    }
}
