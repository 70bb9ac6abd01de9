/*
 * Runs an in-app purchase flow through a billing object m_bp held in static fields and hands
 * verification to the game's GL renderer. StartBillingService creates m_bp, and the handler's
 * onBillingInitialized caches m_bp.B() in m_isOneTimePurchase, which onCreate and GetProductInfo
 * require before starting a purchase or a price lookup. procPurchase takes a numeric payload from
 * the last ':'-separated part of the transaction's payload string and queues onVerify on the GL
 * thread. It then starts mHandler, which polls every 10 ms until m_lVerifyState is 1. The activity
 * ends through ActivityClose, which returns a result code and two error codes as intent extras.
 */
package com.rentevo.monster.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.rentevo.bridge.BridgeMain;

import d.a.a.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class InAppV3Activity extends Activity {

	private static final String 	mV3InAppTag = "_InAppV3" ;
	private static final String		m_StrLicenseKey = "YOUR_BASE64_LICENSE_KEY" ;
	
	/**
	 * Set in onCreate so the static handlers and mHandler can close the current activity; it keeps
	 * pointing at the last created instance.
	 */
	private static InAppV3Activity inAppV3Activity = null;
	
	private static c_2 	  m_bp ;
	
	private static String   		 m_StrProductID = null ;
	private static String 			 m_StrPayLoad = null ;
	/**
	 * Parsed by procPurchase, passed to onVerify and sent again with the check result.
	 */
	private static long 	 		 m_lDevPayLoad ;
	/**
	 * Written on the GL thread by the queued onVerify call and read by mHandler; only the value 1
	 * stops the polling.
	 */
	private static long     		 m_lVerifyState ; 
	/**
	 * Holds the latest value of m_bp.B(); while false, onCreate closes without purchasing and
	 * GetProductInfo returns null prices.
	 */
	private static boolean		     m_isOneTimePurchase ;  
	
	public static boolean GetAsyncInProgress()
	{
		return false ;
	}
	
	public static c_2.c_3 iB_Handler = new c_2.c_3() 
	{

		public void onProductPurchased(String productId, TransactionDetails details) 
		{
			procPurchase(productId, details) ;
		}

		public void onBillingError(int index, Throwable error) {

			Log.d(mV3InAppTag, ":: onBillingError() errCode = " + index) ;			
			int nActivityExitCode = 1 ;	
			
			// Index 1 gives exit code 1 and any other index gives -1; ActivityClose gets result
			// code 1 either way.
			if (index == 1)
			{
				nActivityExitCode = 1 ;
			}else {	nActivityExitCode = -1 ; }
			
			if (inAppV3Activity != null)
			{
				inAppV3Activity.ActivityClose(1, nActivityExitCode, index) ;
			}
		}

		public void onBillingInitialized() {
			
			if (m_bp != null)
			{
				m_isOneTimePurchase = m_bp.B() ;
				
				Log.d(mV3InAppTag, ":: onBillingInitialized :: isOneTimePurchaseSupported = " + m_isOneTimePurchase) ;
				Log.d(mV3InAppTag, ":: onBillingInitialized :: bLoadOwned = " + m_bp.G()) ;
			}

		} 

		public void onPurchaseHistoryRestored() 
		{
			Log.d(mV3InAppTag, ":: onPurchaseHistoryRestored() called") ;
		} 
	};	
	
	public static void procPurchase(String productID, TransactionDetails details)
	{
		m_StrProductID = productID ;
		boolean bError = false ;

		// A null or empty payload string sends the product id to m_bp.n and returns before any
		// verification.
		String devPayLoad = details.e.c.f ;

		if (devPayLoad == null || devPayLoad == "" || devPayLoad.equals("")) {
			bError = true ;
		}else { bError = false ; }
		
		if (bError)
		{
			m_bp.n(m_StrProductID) ;
			return ;
			
		}else
		{
			String[] parsed = devPayLoad.split(":") ;
			
			String devPayload = null ;
			
			// Keeps only the last ':'-separated part, e.g. "abc:12345" yields "12345"; a string
			// without ':' is used whole.
			for (int i=0; i < parsed.length; i++)
			{
				if (i == (parsed.length - 1))
				{
					devPayload = parsed[i] ;
					break ;
				}
			}
			
			
			if (devPayload != null && devPayload != "" && !devPayload.equals("")) 
			{
				try 
				{
					// A part that is not a valid long, e.g. "12a", takes the same m_bp.n path and
					// returns without verifying.
					m_lDevPayLoad = Long.parseLong(devPayload) ;
					
				}  catch (Exception e) 
				{ 
					Log.d(mV3InAppTag, ":: procPurchase() Exception = " + e.getMessage()) ;
					m_bp.n(m_StrProductID) ;
					return ;
				}
				
			}else
			{
				m_bp.n(m_StrProductID) ;
				return ;
			}
		}
		
		final String strSignature = details.e.b ;
		// The purchase data gets the "[v3]!|!" prefix before it goes to the renderer with the
		// signature and payload.
		final String tmpPurchaseData = "[v3]!|!" + details.e.a ;
		
		// onVerify runs later on the GL thread, so its result is not ready when this method
		// returns; the delayed message below polls for it.
		MainBase.mContext.mGLSurfaceView.queueEvent(new Runnable()
		{
			public void run() 
			{
				m_lVerifyState = MainBase.mContext.mGLRenderer.onVerify(tmpPurchaseData.getBytes(), strSignature.getBytes(), m_lDevPayLoad) ;
	
			}
		}) ;
		
		mHandler.sendEmptyMessageDelayed(0, 10) ;
	}
	
	public static void ConsumePurchase()
	{
		if (m_bp != null)
		{
			// With no owned products the renderer gets a zero check result, and the early return
			// also skips the onSetTouchState call.
			m_OwnedProducts = m_bp.F() ;
			
			if (m_OwnedProducts.size() <= 0) 
			{ 
				MainBase.mContext.mGLRenderer.onPurchaseCheckResult(0, 0, 0) ;
				return ; 
			}
			
			for (int i=0; i < m_OwnedProducts.size(); i++)
			{
				String strOwnedProductID = m_OwnedProducts.get(i) ;
				
				// Each owned product runs through procPurchase in turn, and all of them write the
				// same static fields m_StrProductID, m_lDevPayLoad and m_lVerifyState.
				TransactionDetails detail = m_bp.s(strOwnedProductID) ;
					
				procPurchase(strOwnedProductID, detail) ;			
			}
		}		
		MainBase.mContext.mGLRenderer.onSetTouchState(0) ;
	}
	
	private static List<String> m_OwnedProducts = null ;
	
	public static void StartBillingService(Context context)
	{
		// While m_bp is null, GetCheckGooglePlayLogin returns 0 and GetProductInfo and
		// ConsumePurchase do no billing work, so this must run first.
		m_bp = new c_2(context, m_StrLicenseKey, iB_Handler) ;
		
		m_bp.y() ;	
	}
	
	public static void StopBillingService()
	{
		if (m_bp != null)
		{
			m_bp.M() ;	
		}	
	}
	public static int GetCheckGooglePlayLogin()
	{
		if (m_bp == null) { return 0 ; }
		
		// Refreshes the cached flag so a later onCreate or GetProductInfo sees the current value.
		m_isOneTimePurchase = m_bp.B() ;
		
		if (m_isOneTimePurchase)
		{
			return 1 ;
			
		}else { return 0 ; }
		
	}
	
	public static void GetProductInfo(final ArrayList<String> list)
	{
		if (m_bp == null) { return ; }

		 // Even when the flag is false the bridge still receives a call, with null, on the GL
		 // thread.
		 if (m_isOneTimePurchase == false)
		 {
			MainBase.mContext.mGLSurfaceView.queueEvent(new Runnable()
	        {
	            public void run() 
	            {
	            	Log.d(mV3InAppTag, ">> m_isOneTimePurchase is false <<") ;
	            	BridgeMain.SetLocalizedPrice(null) ;
	            }
	        }) ;
			return ;
		 }
		
        // Lookups run on a new thread, and the collected prices go back on the GL thread.
        new Thread(new Runnable() 
        {
            public void run() 
            {
				// One entry per requested product in request order; an entry stays null when the
				// lookup returns null or throws.
				String[] price_str = new String[list.size()] ;
				
				for (int i=0; i < list.size(); i++)
				{
					String strProduct = list.get(i) ;					
					price_str[i] = null ;
					
					try 
					{
						SkuDetails sd = m_bp.q(strProduct) ;
						
						if (sd != null)
						{
							price_str[i] = sd.o ;
						}
						
					} catch (Exception e) {
						
						Log.d(mV3InAppTag, "GetProductInfo Exception = " + e.getMessage()) ;
					}
				}
	        					
				MainBase.mContext.mGLSurfaceView.queueEvent(new Runnable()
		        {
		            public void run() 
		            {
		            	BridgeMain.SetLocalizedPrice(price_str) ;
		            }
		        }) ;
            }
            
        }).start();
	}
	
	public void ActivityClose(int nResultCode, int iap_err_code, int iap_sub_err_code)
	{
		Intent intent = new Intent() ;
		
		// The codes travel as the "iap_err" and "iap_sub_err" extras to the activity that started
		// this one.
		intent.putExtra("iap_err", iap_err_code) ;
		intent.putExtra("iap_sub_err", iap_sub_err_code) ;
		
		setResult(nResultCode, intent) ;
		finish() ;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        // m_bp.x handles the result first, and the default handling runs only when it returns
        // false.
        if (m_bp.x(requestCode, resultCode, data)) 
        {
            // handled by the billing processor
        } else 
        {
        	super.onActivityResult(requestCode, resultCode, data);
        }
	}

	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.main) ;
		inAppV3Activity = this ;
		
		Intent intent = getIntent() ;
				
		m_StrProductID = intent.getStringExtra("pid") ;		
		// A missing "payload" extra becomes the string "-1".
		m_StrPayLoad = Long.toString(intent.getLongExtra("payload", -1)) ;	
		MainBase.IAP_serviceDestroy = 0 ;
		
		Log.d(mV3InAppTag, ":: InAppV3Activity productID = " + m_StrProductID + ", PayLoad = " + m_StrPayLoad) ;	
		boolean bCheckSvc = c_2.z(this) ;
		
		// A purchase starts only when c_2.z(this) and the cached flag are both true; otherwise the
		// activity closes with result 1 and zero error codes.
		if (bCheckSvc && m_isOneTimePurchase == true)
		{
			m_bp.I(this, m_StrProductID, m_StrPayLoad) ;
			
		}else
		{
			Log.d(mV3InAppTag, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
			ActivityClose(1, 0, 0) ; 
		}
	}
    
    private static Handler mHandler = new Handler(Looper.myLooper()) 
	{
		    public void handleMessage(Message msg) 
		    {
		    	if (m_lVerifyState == 1L) 
		    	{
		    		// A false result from m_bp.n counts as a consume error. The renderer is told
		    		// either way, and only without that error does the activity close with result
		    		// -1; the check result is reported in both cases.
		    		boolean consumeError = (!m_bp.n(m_StrProductID));
		    		
		    		MainBase.mContext.mGLRenderer.onConsumeFailed( (consumeError ? 1 : 0) ) ;
        			
		    		if (!consumeError && inAppV3Activity != null) 
		    		{
		    			inAppV3Activity.ActivityClose(-1, 1610612736, 0) ;
        			}
        			
		    		MainBase.mContext.mGLRenderer.onPurchaseCheckResult(m_lVerifyState, 1, m_lDevPayLoad) ;
        			
		    	}else 
		    	{       
		    		// poll until the renderer has finished verifying
		    		mHandler.sendEmptyMessageDelayed(0, 10) ;
		        }
		    }
	} ;
	
	public void onDestroy()
	{
		super.onDestroy() ;
		// Marks the service as destroyed; onCreate sets it back to 0.
		MainBase.IAP_serviceDestroy = 1 ;
	}
	
}
