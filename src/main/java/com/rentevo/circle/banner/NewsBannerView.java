/*
 * Stacks, in drawing order, a BannerWebView, a ViewFlipper of FullBannerImageView pages, a hidden
 * progress bar, a four-sided border and a two-button bar, all sized in dp by the current
 * orientation. refreshBanners picks one of two modes: when the owner has a full banner it loads a
 * single banner into the web view, choosing the eligible banner after the last one shown;
 * otherwise it refills the flipper with eligible type-2 banners and may start auto-flipping. The
 * flipper's animation listeners share defaultIndex: the in-animation records an impression and
 * saves the shown banner id per address, and the out-animation drops an exhausted page.
 */
package com.rentevo.circle.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.core.CircleConfig;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.news.Banner;
import com.rentevo.circle.news.NewsManager;

class NewsBannerView extends FrameLayout {

	/**
	 * Used only when owner.hasFullBanner is set; refreshBanners then loads one banner into it.
	 */
	BannerWebView webView ;
	ViewFlipper flipper ;
	/**
	 * Filled only in refreshBanners' flipper branch, one slot per owner.idSize entry.
	 */
	private Banner[] banners ;
	private ProgressBar progressBar ;

	final NewsAddressView owner ;
	private Context context ;
	/**
	 * Index of the page last shown, written when the in-animation ends and read when the
	 * out-animation ends.
	 */
	private int defaultIndex ;

	// Builds the web view, the full banner flipper, the progress bar, the border and the button bar.
	public NewsBannerView(final NewsAddressView owner, Context context) {
		super(context);
		this.owner = owner;
		this.context = context ;

		FrameLayout.LayoutParams params ;
		FrameLayout.LayoutParams params2 ;
		int rotation = CircleManager.getInstance().getOrientation() ;

		// Orientation 1 or 3 is treated as landscape. There the outer frame is 703x415 dp and the
		// content 703x394 dp, so the content has no gravity and sits at the top, leaving a 21 dp
		// strip below it. The 52 dp button bar anchored at the bottom therefore covers the lowest
		// 31 dp of the content.
		if( rotation == 1 || rotation ==3 ){
			CircleUtils.log("################ WebView landscape");
			params = new FrameLayout.LayoutParams(owner.dpToPx(703), owner.dpToPx(415));
			params2 = new FrameLayout.LayoutParams(owner.dpToPx(703), owner.dpToPx(394));
		}else{
			CircleUtils.log("################ WebView portrait ");
			params = new FrameLayout.LayoutParams(owner.dpToPx(378), owner.dpToPx(715));
			params2 = new FrameLayout.LayoutParams(owner.dpToPx(378), owner.dpToPx(694));
		}

		params.gravity = Gravity.CENTER;
		setLayoutParams(params);
		setBackgroundColor(0x00ffffff);

		if (webView == null)
		{
			CircleUtils.log("################ Web view added ");
			webView = new BannerWebView(owner, context);
			webView.setLayoutParams(params2);
			webView.setBackgroundColor( Color.TRANSPARENT );

			addView(webView, webView.getLayoutParams() );
		}

		if(flipper == null){

			CircleUtils.log("################ fullFlipper added ");
			flipper = new ViewFlipper(NewsBannerView.this.context);
			flipper.setId(566);
			// Fades in from half to full opacity over 500 ms, while the out-animation below fades
			// over only 50 ms.
			Animation in= new AlphaAnimation(0.5f, 1.0f);
			in.setDuration(500);
			in.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					View view = flipper.getCurrentView();

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// The saved "lastBannerId" key is read by refreshBanners so the next refresh
					// starts after this banner.
					View banner = flipper.getCurrentView() ;
					if( banner != null && ((FullBannerImageView)banner).banner != null) {
						String bannerId = ((FullBannerImageView)banner).banner.bannerId ;
						defaultIndex = flipper.getDisplayedChild() ;

						if( banner instanceof FullBannerImageView ){
							((FullBannerImageView)banner).banner.recordImpression();
							NewsManager.getInstance().saveStringPref(owner.addressId+"lastBannerId" ,bannerId);
						}
					}

				}
			});	
			// Because the outgoing fade ends at 50 ms and the incoming one at 500 ms, defaultIndex
			// still holds the previous page when the out-animation ends.
			flipper.setInAnimation(in);
			Animation out = new AlphaAnimation(1.0f, 0.5f);
			out.setDuration(50);
			out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					flipper.getChildAt(defaultIndex);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Index is captured as final so that the in-animation's later update of
					// defaultIndex does not change which page is removed.
					View banner = flipper.getChildAt(defaultIndex);
					final int index = defaultIndex ;
					if( banner != null && ((FullBannerImageView)banner).banner != null){
						// A page leaves the rotation when its image is missing or its volumeCount
						// has reached 0.
						if( ( ((FullBannerImageView)banner).getDrawable()  == null || ((FullBannerImageView)banner).banner.volumeCount == 0) ){
							int childCount = flipper.getChildCount() ;
							CircleUtils.log("|fullFlipper.on Out .getChildCount() : "+childCount);
							// With one page left nothing is removed, so the flipper is never
							// emptied here.
							if( childCount > 1 ){
								CircleUtils.log("|fullFlipper.on Out removeView delay 800 : "+((FullBannerImageView)banner).banner.bannerId);
								// The 800 ms delay outlasts the 500 ms incoming fade; after
								// removal auto-flipping is stopped.
								owner.handler.postDelayed( new Runnable() {

									@Override
									public void run() {
										flipper.removeViewAt(index);

										flipper.stopFlipping();
									}
								}, 800);
							}
						}
					}
				}
			});
			flipper.setOutAnimation(out);
			flipper.setBackgroundColor(0x0f0f0000);

			addView(flipper, params2);
		}

		if( progressBar == null ){
			progressBar = new ProgressBar(getContext());	
			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams( owner.dpToPx(60), owner.dpToPx(60) );
			params3.gravity = Gravity.CENTER ;
			progressBar.setLayoutParams(params3);
			// Stays hidden until showProgress is called.
			progressBar.setVisibility(View.INVISIBLE);

			addView(progressBar, progressBar.getLayoutParams());
		}

		// Border and buttons are added last, so FrameLayout draws them above the web view and the
		// flipper.
		FrameLayout borderView = createBorderLayout() ;
		addView(borderView, borderView.getLayoutParams());
		FrameLayout buttonView = createButtonLayout() ;
		addView(buttonView, buttonView.getLayoutParams());
	}

	/**
	 * Four images frame the content area: 9 dp strips on the top and bottom, 8 dp strips on the
	 * left and right. Drawable names take the "w_" prefix in landscape and "h_" in portrait. The
	 * container matches the content size, 703x394 or 378x694 dp.
	 */
	private FrameLayout createBorderLayout(){

		int rotation = CircleManager.getInstance().getOrientation() ;
		String _top ="h_top", _bottom="h_bottom", _left="h_left", _right="h_right" ;
		int _width = 378, _height=694 ;
		if( rotation == 1 || rotation ==3 ){
			_top ="w_top" ;	_bottom ="w_bottom" ;	_left ="w_left" ; _right ="w_right" ;
			_width = 703; _height=394 ;
		}

		CircleUtils.log("rotation = "+rotation);
		CircleUtils.log("_top = "+_top);

		FrameLayout containerView = new FrameLayout(context);
		containerView.setLayoutParams( new FrameLayout.LayoutParams(owner.dpToPx(_width), owner.dpToPx(_height)) );

		// Top border.
		ImageView top = new ImageView(context);
		Drawable topD = CircleConfig.getInstance().getDrawable(_top) ;
		top.setImageDrawable(topD);
		FrameLayout.LayoutParams topp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, owner.dpToPx(9) );
		topp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL ;
		top.setId(5000);
		top.setPadding(0, 0, 0, 0);
		top.setLayoutParams(topp);
		top.setScaleType(ImageView.ScaleType.FIT_XY) ;
		containerView.addView(top);

		// Bottom border.
		ImageView bottom = new ImageView(context);
		Drawable bottomD = CircleConfig.getInstance().getDrawable(_bottom) ;
		bottom.setImageDrawable(bottomD) ;
		FrameLayout.LayoutParams bottomp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, owner.dpToPx(9) );
		bottomp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ;
		bottom.setId(5001);
		bottom.setPadding(0, 0, 0, 0);
		bottom.setLayoutParams(bottomp);
		bottom.setScaleType(ImageView.ScaleType.FIT_XY) ;
		containerView.addView(bottom);

		// Left border.
		ImageView left = new ImageView(context);
		Drawable leftD = CircleConfig.getInstance().getDrawable(_left) ;
		left.setImageDrawable(leftD) ;
		FrameLayout.LayoutParams leftp = new FrameLayout.LayoutParams(owner.dpToPx(8), FrameLayout.LayoutParams.MATCH_PARENT) ;
		leftp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL ;
		left.setId(5002);
		left.setPadding(0, 0, 0, 0);
		left.setLayoutParams(leftp);
		left.setScaleType(ImageView.ScaleType.FIT_XY) ;
		containerView.addView(left);

		// Right border.
		ImageView right = new ImageView(context);
		Drawable rightD = CircleConfig.getInstance().getDrawable(_right) ;
		right.setImageDrawable(rightD) ;
		FrameLayout.LayoutParams rightp = new FrameLayout.LayoutParams(owner.dpToPx(8), FrameLayout.LayoutParams.MATCH_PARENT) ;
		rightp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL ;
		right.setId(5003);
		right.setPadding(0, 0, 0, 0);
		right.setLayoutParams(rightp);
		right.setScaleType(ImageView.ScaleType.FIT_XY) ;
		containerView.addView(right);

		return containerView ;
	}

	/**
	 * Picks drawable names by locale substring; for example "zh_HK" gives "Text_ch_T" and
	 * "B_ch_T", and a locale matching none of the four checks keeps the English names.
	 */
	private FrameLayout createButtonLayout() {
		String _bgD = "w_B_bg";
		String textName = "Text_eng" ;
		String textClickName = "Text_eng_click" ;
		String bName = "B_eng" ;
		String bClickName = "B_eng_click" ;

		String lang = CircleUtils.getLocale(context);
		if(lang.contains("ko_KR")){
			textName = "Text_kr" ;
			textClickName = "Text_kr_click" ;
			bName = "B_kr" ;
			bClickName = "B_kr_click" ;

		}else if(lang.contains("zh_TW") || lang.contains("zh_HK") || lang.contains("zh_MO")){
			textName = "Text_ch_T" ;
			textClickName = "Text_ch_T_click" ;
			bName = "B_ch_T" ;
			bClickName = "B_ch_T_click" ;

		}else if( lang.contains("zh_CN") || lang.contains("zh_SG")){
			textName = "Text_ch_S" ;
			textClickName = "Text_ch_S_click" ;
			bName = "B_ch_s" ;
			bClickName = "B_ch_s_click" ;

		}else if(lang.contains("ja_JP")){
			textName = "Text_jp" ;
			textClickName = "Text_jp_click" ;
			bName = "B_jp" ;
			bClickName = "B_jp_click" ;
		}

		CircleManager.getInstance().getOrientation() ;

		final FrameLayout containerView = new FrameLayout(context);
		// The 302 dp bar holds the 217 dp text toggle and the 85 dp go button side by side,
		// filling its width exactly.
		FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams( owner.dpToPx(302), owner.dpToPx(52)) ;
		containerParam.gravity= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ;
		containerView.setLayoutParams(containerParam);
		containerView.setBackgroundDrawable(CircleConfig.getInstance().getDrawable(_bgD));
		containerView.setId(5006);

		LinearLayout buttonLayout = new LinearLayout(context) ;
		buttonLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		final Drawable textD = CircleConfig.getInstance().getDrawable(textName) ;
		final Drawable textClickD = CircleConfig.getInstance().getDrawable(textClickName) ;
		// The selected-state entry is added first because a StateListDrawable uses the first
		// match, and the empty state set matches every state.
		StateListDrawable textList = new StateListDrawable();
		textList.addState(View.ENABLED_SELECTED_STATE_SET, textClickD );
		textList.addState(new int[]{}, textD);

		FrameLayout.LayoutParams th = new FrameLayout.LayoutParams( owner.dpToPx(217), owner.dpToPx(52) ) ;
		th.gravity = Gravity.TOP | Gravity.LEFT;

		final ImageButton goTextBtn = new ImageButton(context);
		goTextBtn.setBackgroundDrawable(textList);
		goTextBtn.setLayoutParams(th);
		// Each click flips the selected state, so this button works as a checkbox read by
		// goButton.
		goTextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if( goTextBtn.isSelected() )
					goTextBtn.setSelected(false);
				else 
					goTextBtn.setSelected(true);

			}
		}) ;
		buttonLayout.addView(goTextBtn);

		Drawable buttonD = CircleConfig.getInstance().getDrawable(bName);
		Drawable buttonClickD = CircleConfig.getInstance().getDrawable(bClickName);
		StateListDrawable buttonList = new StateListDrawable();
		buttonList.addState( View.ENABLED_SELECTED_STATE_SET, buttonClickD) ;
		buttonList.addState(new int[]{}, buttonD);

		FrameLayout.LayoutParams bh = new FrameLayout.LayoutParams( owner.dpToPx(85), owner.dpToPx(52) ) ;
		bh.gravity = Gravity.TOP | Gravity.LEFT;

		final ImageButton goButton = new ImageButton(context) ;
		goButton.setBackgroundDrawable( buttonList );
		goButton.setLayoutParams(bh);
		goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The "no more for today" mark is saved before the banner shifts up, and only when
				// the toggle is selected.
				if( goTextBtn.isSelected() ){
					owner.saveNoMoreForToday() ;
				}
				owner.shiftBannerUp() ;
			}
		});
		buttonLayout.addView(goButton);


		containerView.addView(buttonLayout) ;

		return containerView ;
	}

	public void showProgress(){
		progressBar.setVisibility(VISIBLE);
	}

	// Clears a stored "no more for today" mark once its day has passed.
	public boolean isNoMoreForToday(Banner banner) {
		long saveTime = banner.noMoreTodayTime ;
		CircleUtils.log("+-isNomoreForToday ---------------------");
		CircleUtils.log("| bannerId = "+banner.bannerId);
		CircleUtils.log("| saveTime = "+banner.noMoreTodayTime);
		CircleUtils.log("| DateUtils.isToday(saveTime) = "+DateUtils.isToday(saveTime));
		CircleUtils.log("+--------------------------------------");
		// Zero means no mark. For a mark saved on an earlier day, isToday is false, so the mark is
		// reset to 0 in memory and under bannerId+"NoMoreForToday", and the call returns false.
		if (saveTime != 0) {
			if(DateUtils.isToday(saveTime)) {
				return true ;
			}
			else{
				banner.noMoreTodayTime = 0L ;
				NewsManager.getInstance().saveLongPref(banner.bannerId+"NoMoreForToday", 0L);
			}

		}

		return false;
	}

	public void hideProgress(){
		progressBar.setVisibility(INVISIBLE);
	}

	public void refreshBanners(){

		// Clears the owner's bottom margin before the banners are rebuilt.
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) owner.self.getLayoutParams() ;
		p.bottomMargin = 0 ;
		owner.self.setLayoutParams(p);

		banners = new Banner[owner.idSize];

		// Collects the ids of banners that are not muted for today and have volumeCount above 0,
		// in priority order, at contiguous indices from 0.
		if(owner.hasFullBanner){
			String lastBannerId = NewsManager.getInstance().getStringPref( owner.addressId+"lastBannerId") ;

			SparseArray<String> smallBanner = new SparseArray<String>() ;
			int index = 0 ;
			int bannerIdx = 0 ;
			for(int i=0; i <owner.idSize; i++ ){
				Banner banner = (Banner) owner.addressData.bannerMap.get( owner.addressData.priorityList.get(i) ) ;
				if(  !isNoMoreForToday(banner) && banner.volumeCount > 0 ){
					smallBanner.put(index, banner.bannerId) ;
					index++ ;
				}
			}

			int idSize = smallBanner.size() ;


			bannerIdx = 0 ;
			// Picks the entry after lastBannerId and wraps to 0 after the last one. For ids [a, b,
			// c], a saved "c" gives 0 and a saved "a" gives 1. With one or no eligible id, index 0
			// is used.
			if( idSize > 1 ){
				for(int i=0; i <idSize; i++ ){
					if( lastBannerId != null && lastBannerId.equals(smallBanner.get(i) ) ){
						bannerIdx =  i != (idSize-1) ? i+1 :0 ;
					}
				}	
			}

			webView.loadBanner( (Banner) owner.addressData.bannerMap.get(  smallBanner.get(bannerIdx) ) ) ;

		}else{
			CircleUtils.log("# Adding fullFlipper");
			flipper.removeAllViews();

			for(int i =0; i< owner.idSize ; i++){
				banners[i] = (Banner) owner.addressData.bannerMap.get( owner.addressData.priorityList.get(i) ) ;
				// isNoMoreForToday is checked last, so a stale mark is cleared only for banners
				// that pass the type and volume tests.
				if(  banners[i].fullBannerType == 2 && banners[i].volumeCount != 0 && !isNoMoreForToday(banners[i]) )
					flipper.addView(new FullBannerImageView(owner, getContext(), banners[i]));
			}

			owner.firstIndex = 0 ;

			String lastBannerId = NewsManager.getInstance().getStringPref( owner.addressId+"lastBannerId") ;

			int childAmount = flipper.getChildCount() ;
			// The flipper starts on the page after the saved one, wrapping to the first. For
			// example, with 3 pages and the saved id at index 2, firstIndex becomes 0. With no
			// match, firstIndex stays 0.
			for( int i=0; i <childAmount; i++ ){
				ImageButton child = (ImageButton) flipper.getChildAt( i ) ;
				Banner banner = ((FullBannerImageView)child).banner ;

				if( lastBannerId != null && lastBannerId.equals(banner.bannerId) ){
					owner.firstIndex =  i!=(childAmount-1) ? i+1 :0 ;
					break ;
				}
			}


			flipper.setDisplayedChild( owner.firstIndex );
			CircleUtils.log("showFullNewsBanner");
			CircleUtils.log("firstIdx = "+owner.firstIndex);
			CircleUtils.log("idSize = "+owner.idSize);
			CircleUtils.log("addressObj.autoRollingPeriod = "+owner.addressData.autoRolling);
			// Auto-flipping needs at least two pages and a period of 5 or more seconds; a period
			// of 7 gives a 7000 ms interval.
			if( flipper.getChildCount() > 1 && owner.addressData.autoRolling >= 5 ){
				flipper.setFlipInterval( owner.addressData.autoRolling*1000 );
				flipper.startFlipping();
			}

		}
	}
}
