/*
 * Builds a three-button popup dialog from per-popup-type texts, colors and sizes, and records
 * which button the user pressed. The full constructor fills the layout slots for the given type
 * and then calls Initialize. Initialize stores the context and this dialog in static fields and,
 * unless the type is MERCURY_POPUP_NULL, calls setPopupLayout, which reads those slots back
 * through the static instance. Taps go through one shared touch listener that shows a pressed
 * image and one shared click listener that runs the matching button handler on the main looper and
 * then dismisses. The handlers set nButtonUserSelected, which getUserInput maps to a result word,
 * and clear Mercury.isPopupOpened.
 */
package com.daldavel.module.mercury;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

public class MercuryPopupDialog extends Dialog
{
	/**
	 * Overwritten by every Initialize call; setPopupLayout resolves the layout and all view ids
	 * through it, so it must be set before setPopupLayout runs.
	 */
	private static Context context;
	/**
	 * Most recently initialized dialog. Initialize assigns it before building the layout, because
	 * setPopupLayout reads its layout text and the button handlers call setUserSelected and
	 * getStrUrl on it.
	 */
	public static MercuryPopupDialog instance = null;
	/**
	 * The non-null type values double as indices into the two-slot LayoutText arrays and the rows
	 * of getUserInput; MAX equals that slot count of 2.
	 */
	public static final int MERCURY_POPUP_REVIEW 		= 0;
	public static final int MERCURY_POPUP_MOREGAMES 	= 1;
	public static final int MERCURY_POPUP_MAX		 	= 2;
	public static final int MERCURY_POPUP_NULL			= -1;
	/**
	 * Stays MERCURY_POPUP_NULL until Initialize; with -1, no layout is built and the arrays must
	 * not be indexed.
	 */
	public int popupType = MERCURY_POPUP_NULL;

	//
	// Default Layout variables
	//

	public LayoutText ltMainTitle[]		= {null,null};
	/**
	 * Each array has one slot per popup type (0 review, 1 more games). Only the full constructor
	 * fills them, and only for its own type.
	 */
	public LayoutText ltSubTitle[]		= {null,null};
	public LayoutText ltTextButton1[]	= {null,null};
	public LayoutText ltTextButton2[]	= {null,null};
	public LayoutText ltTextButton3[]	= {null,null};
	
	/**
	 * URL that the right-button handler opens for either popup type; null until setStrUrl is
	 * called.
	 */
	private String strUrl = null;
	
	// index of the button the user selected
	private int nButtonUserSelected = -1;

	/**
	 * Created in setPopupLayout and null before it; the click listener checks each one for null
	 * before calling it.
	 */
	private View.OnClickListener button1Listener = null;
	private View.OnClickListener button2Listener = null;
	private View.OnClickListener button3Listener = null;
	
	//
	//		GETTER & SETTER
	// 
	
    public HashMap<String, LayoutText>  getPopupLayoutText()
    {
    	// Builds a fresh map under the fixed keys that setPopupLayout looks up, taking each
    	// array's entry at popupType. For example, popupType 1 returns the more-games slot of
    	// every array. popupType must be 0 or 1.
    	HashMap<String, LayoutText> config = new HashMap<String, LayoutText>();
    	config.put("mainTitle", ltMainTitle[this.popupType]);
    	config.put("subTitle", 	ltSubTitle[this.popupType]);
    	config.put("textButton1", 	ltTextButton1[this.popupType]);
    	config.put("textButton2", 	ltTextButton2[this.popupType]);
    	config.put("textButton3", 	ltTextButton3[this.popupType]);
    	
    	return config;
    }
    
    public void setUserSelected(int nSelect)
    {
        // Holds 0, 1 or 2 for the left, center or right button, as set by the three button
        // handlers; it stays -1 until one of them runs.
        this.nButtonUserSelected = nSelect;
    }
    public int getUserSelected()
    {
        return this.nButtonUserSelected;
    }
    public void setStrUrl(String strUrl)
    {
    	// Stores a copy made with the String constructor, so a null argument throws
    	// NullPointerException.
    	this.strUrl = new String(strUrl);
    }
    public String getStrUrl()
    {
    	return this.strUrl;
    }
    
	//
	//		Constructors
	//
	
	public MercuryPopupDialog(Context context, int popupType, String title, String text, String textLeft, String textMiddle, String textRight)
	{
		super(context);

		// Picks the font sizes below: on a tablet, title 36 and others 28; otherwise 30 and 22.
		boolean bIsTablet = Mercury.instance.isTablet(); 
		Mercury.logger.d("Mercury", "MercuryPopupDialog:: => isTablet : " + bIsTablet);
		
		// The slots are written before Initialize because Initialize calls setPopupLayout, which
		// reads them immediately. Only the right button text gets a blue color; the rest are gray.
		ltMainTitle[popupType]		= new LayoutText(title, 						Color.rgb(68, 68, 68), 	bIsTablet ? 36 : 30 );
		ltSubTitle[popupType]		= new LayoutText(text, 							Color.rgb(119, 119, 119), bIsTablet ? 28 : 22  );
		ltTextButton1[popupType]	= new LayoutText(textLeft, 	Color.rgb(68, 68, 68), 	bIsTablet ? 28 : 22, Gravity.CENTER  );
		ltTextButton2[popupType]	= new LayoutText(textMiddle, 	Color.rgb(68, 68, 68), 	bIsTablet ? 28 : 22, Gravity.CENTER  );
		ltTextButton3[popupType]	= new LayoutText(textRight, 	Color.rgb(42, 132, 216), 	bIsTablet ? 28 : 22, Gravity.CENTER  );
    	
		Initialize(context, popupType);
	}

	public MercuryPopupDialog(Context context, int popupType)
	{
		super(context);
	
		// This constructor fills no layout slots, so setPopupLayout sees whatever the arrays of
		// this new dialog hold.
		Initialize(context, popupType);
	}

	public void Initialize(Context context, int popupType)
	{		
		// Order matters: the context, type and instance must all be set before setPopupLayout
		// reads them.
		MercuryPopupDialog.context = context;
		this.popupType = popupType;
		instance = this;
		Mercury.logger.d("Mercury", "MercuryPopupDialog::Initialize -> instance ? " + instance);

		if( this.popupType == MERCURY_POPUP_NULL ){
			Mercury.logger.d("Mercury", "MercuryPopupDialog :: popupLayout NOT generated (popupType is null)");
			return;
		}
		
    	Mercury.logger.d("Mercury", "MercuryPopupDialog :: generate popup (popupType = " + this.popupType +")");
    	setPopupLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);
		
		Mercury.logger.d("Mercury", "MercuryPopupDialog :: onCreate " );
	}

	public String getUserInput(int serviceNo)
	{
		// The row is chosen by serviceNo and the column by the pressed button. For example,
		// serviceNo 0 with the left button (0) gives "no", and serviceNo 1 with the right button
		// (2) gives "more". This is valid only after a handler has set the index to 0–2.
		String[][] returnValue = {
				{"no","next","ok"},
				{"close", "cancel", "more"}
				};

	    Mercury.logger.d("Mercury", "MercuryPopupLayout::getUserInput => " + returnValue[serviceNo][this.nButtonUserSelected]);
	    return returnValue[serviceNo][this.nButtonUserSelected];
	}

	//
	//		public Method
	//

	@Override
	public void dismiss(){
		super.dismiss();

		// Clearing the flag on every dismissal, including close() and the click listener's call,
		// marks that no popup is showing.
		Mercury.isPopupOpened = false;
		Mercury.logger.d("Mercury", "MercuryPopup dismiss()" );
	}
	
	public void close(){
		Mercury.logger.d("Mercury", "MercuryPopupDialog.close()" );

		this.dismiss();
	}
	
	public void setPopupLayout()  
	{
		Mercury.logger.d("Mercury", "MercuryPopup setPopupLayout()" );

		HashMap<String, LayoutText> config = MercuryPopupDialog.instance.getPopupLayoutText();
		
		// Android requires window features to be requested before setContentView; the no-title
		// window is drawn on a transparent background, and everything behind it is dimmed to 0.8.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		// The layout and every view id are looked up by resource name at runtime, so renaming
		// those resources makes getIdentifier return 0 and the lookups fail.
		setContentView(context.getResources().getIdentifier("promotion_popup_3btn_dialog", "layout", context.getPackageName()));
		
		final TextView titleView 					= (TextView)findViewById(context.getResources().getIdentifier("promotion_popup_dialog_title", "id", context.getPackageName()));
		final TextView messageView 					= (TextView)findViewById(context.getResources().getIdentifier("promotion_popup_dialog_message", "id", context.getPackageName()));
		
		final TextView tv_btnLeft 					= (TextView)findViewById(context.getResources().getIdentifier("promotion_popup_dialog_3button_1_left", "id", context.getPackageName()));
		final ImageView iv_btnLeft 					= (ImageView)findViewById(context.getResources().getIdentifier("promotion_popup_dialog_3touch_1_left", "id", context.getPackageName()));

		final TextView tv_btnCenter 				= (TextView)findViewById(context.getResources().getIdentifier("promotion_popup_dialog_3button_2_center", "id", context.getPackageName()));
		final ImageView iv_btnCenter 				= (ImageView)findViewById(context.getResources().getIdentifier("promotion_popup_dialog_3touch_2_center", "id", context.getPackageName()));

		final TextView tv_btnRight 					= (TextView)findViewById(context.getResources().getIdentifier("promotion_popup_dialog_3button_3_right", "id", context.getPackageName()));
		final ImageView iv_btnRight 					= (ImageView)findViewById(context.getResources().getIdentifier("promotion_popup_dialog_3touch_3_right", "id", context.getPackageName()));


		// An empty title hides the title view. Otherwise more-games popups allow up to three title
		// lines, and the title is drawn fake-bold.
		if (TextUtils.isEmpty(config.get("mainTitle").getString())) {
			titleView.setVisibility(View.GONE);
		} else {
			if (this.popupType == MERCURY_POPUP_MOREGAMES) {
				titleView.setMaxLines(3);
		}
			titleView.setText(config.get("mainTitle").getString());
			titleView.setPaintFlags(titleView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		}

		// With no subtitle, the message area is hidden and the spacer heights are set in dp
		// converted to pixels. For example, density 2.0 gives a bottom spacer of 34 px and a top
		// spacer of 64 px.
		if (TextUtils.isEmpty(config.get("subTitle").getString())) {
			ScrollView scrollView = (ScrollView) findViewById(context.getResources().getIdentifier("promotion_popup_dialog_message_scrollview", "id", context.getPackageName()));
			scrollView.setVisibility(View.GONE);

			float scale = context.getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(context.getResources().getIdentifier("promotion_popup_dialog_article_bottom", "id", context.getPackageName())).getLayoutParams();
			layoutParams.height = (int)(17*scale);
			RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) findViewById(context.getResources().getIdentifier("promotion_popup_dialog_article_top", "id", context.getPackageName())).getLayoutParams();
			topLayoutParams.height = (int)(32*scale);
		} else {
			messageView.setText(config.get("subTitle").getString());
		}

		// An empty button text keeps whatever text the layout already defines.
		if (!TextUtils.isEmpty(config.get("textButton1").getString())) {
			tv_btnLeft.setText(config.get("textButton1").getString());
		}
		if (!TextUtils.isEmpty(config.get("textButton2").getString())) {
			tv_btnCenter.setText(config.get("textButton2").getString());
		}
		if (!TextUtils.isEmpty(config.get("textButton3").getString())) {
			tv_btnRight.setText(config.get("textButton3").getString());
		}


		// Matches the touched view by id and posts to the main looper: ACTION_DOWN shows that
		// button's pressed image and ACTION_UP hides it. Returning false leaves the event
		// unconsumed, so the click listener still fires.
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					public void run() {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (v.getId() == tv_btnLeft.getId()) {
								iv_btnLeft.setVisibility(View.VISIBLE);
							} else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
								iv_btnCenter.setVisibility(View.VISIBLE);
							} else if (tv_btnRight != null && v.getId() == tv_btnRight.getId()) {
								iv_btnRight.setVisibility(View.VISIBLE);
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							if (v.getId() == tv_btnLeft.getId()) {
								iv_btnLeft.setVisibility(View.INVISIBLE);
							} else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
								iv_btnCenter.setVisibility(View.INVISIBLE);
							} else if (tv_btnRight != null && v.getId() == tv_btnRight.getId()) {
								iv_btnRight.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
				return false;
			}

		};

		// Posts to the main looper, runs the handler for the clicked button, then dismisses the
		// dialog for whichever button was tapped.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (v.getId() == tv_btnLeft.getId()) {
							if (button1Listener != null) {
								button1Listener.onClick(v);
							}
						} else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
							if (button2Listener != null) {
								button2Listener.onClick(v);
							}
						} else if (tv_btnRight != null && v.getId() == tv_btnRight.getId()) {
							if (button3Listener != null) {
								button3Listener.onClick(v);
							}
						}

						dismiss();
					}
				});
			}
		};

		// The left and center handlers record 0 and 1, send logging for the popup type and clear
		// the open flag.
		button1Listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				Mercury.logger.d("Mercury", "MercuryPopup onClick leftButton");
				MercuryPopupDialog.instance.setUserSelected(0);
				Mercury.instance.sendPopoupLogging(popupType);
				Mercury.isPopupOpened = false;
			}
		};

		button2Listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				Mercury.logger.d("Mercury", "MercuryPopup onClick centerButton");
				MercuryPopupDialog.instance.setUserSelected(1);
				Mercury.instance.sendPopoupLogging(popupType);
				Mercury.isPopupOpened = false;
			}
		};

		// The right handler records 2 and, for both known popup types, opens strUrl in an
		// activity-type view before clearing the open flag.
		button3Listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				Mercury.logger.d("Mercury", "MercuryPopup onClick rightButton");
				MercuryPopupDialog.instance.setUserSelected(2);

				Mercury.instance.sendPopoupLogging(popupType);

				switch (popupType) {
					case MERCURY_POPUP_REVIEW: {
						Mercury.instance.openUrl(MercuryPopupDialog.instance.getStrUrl(), Mercury.VIEW_TYPE.ACTIVITY_TYPE);
						break;
					}
					case MERCURY_POPUP_MOREGAMES: {
						Mercury.instance.openUrl(MercuryPopupDialog.instance.getStrUrl(), Mercury.VIEW_TYPE.ACTIVITY_TYPE);
						break;
					}
				}

				Mercury.isPopupOpened = false;
			}
		};

		// Listeners are attached only to button views that the layout provides.
		if (tv_btnLeft != null) {
			tv_btnLeft.setOnTouchListener(touchListener);
			tv_btnLeft.setOnClickListener(clickListener);
		}

		if (tv_btnCenter != null) {
			tv_btnCenter.setOnTouchListener(touchListener);
			tv_btnCenter.setOnClickListener(clickListener);
		}

		if (tv_btnRight != null) {
			tv_btnRight.setOnTouchListener(touchListener);
			tv_btnRight.setOnClickListener(clickListener);
		}
	}

	/**
	 * Text plus color, size and gravity for one dialog element. The three-argument constructor
	 * turns null into "" and uses LEFT gravity; the four-argument one copies the text as given.
	 */
	public class LayoutText 
	{
		public String str;
	    public int color;
	    public int size;
	    public int gravity;
	    
	    public LayoutText(String str, int color, int size){
	    	  
	    	if(str == null){
	    		str = "";
	    	}
    		this.str = new String(str);
    		this.color 				= color;
    		this.size 				= size;
    		this.gravity 			= Gravity.LEFT;
	    }
	    
	    public LayoutText(String str, int color, int size, int gravity){
	    	this.str 				= new String(str);
	    	this.color 			= color;
	    	this.size 			= size;
	    	this.gravity 		= gravity;
	    }
	    
	    public int	 	getSize(){
	      return this.size;
	    }
	     
	    public String 	getString(){
	      return this.str;
	    }
	    
	    public int 	getColor(){
	      return this.color;
	    }
	    
	    public int		getGravity(){
	      return this.gravity;
	    }
	     
	}
	
}
