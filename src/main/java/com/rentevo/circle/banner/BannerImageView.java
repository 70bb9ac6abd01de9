/*
 * Creates a clickable image button that shows one banner's stored PNG, looked up by banner id
 * through NewsManager, inside a NewsAddressView owner. The view is full width and 120 dp tall, and
 * it is pinned bottom-left when the owner's position is 1. When no bitmap loads, news display is
 * turned off globally and no click handler is attached. Otherwise a click either closes the banner
 * through the owner or opens the banner's log URL with statistics parameters appended.
 */
package com.rentevo.circle.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rentevo.circle.core.EventTracker;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.news.Banner;
import com.rentevo.circle.news.NewsConfig;
import com.rentevo.circle.news.NewsManager;

class BannerImageView extends ImageButton{

	final NewsAddressView owner ;
	Banner banner ;

	public BannerImageView(final NewsAddressView owner, Context context, Banner banner) {
		super(context);
		this.owner = owner ;
		this.banner = banner ;

		CircleUtils.log("|======================");
		CircleUtils.log("|BannerIdView !!!!!");
		CircleUtils.log("|Banner Id: "+banner.bannerId);
		CircleUtils.log("|priority: "+banner.priority);
		CircleUtils.log("|displayVolume: "+banner.displayVolume);
		CircleUtils.log("|pushResponseCode: "+banner.pushResponseCode);
		CircleUtils.log("|logUrl: "+banner.logUrl);
		CircleUtils.log("|Url: "+banner.imageUrl);
		CircleUtils.log("|======================");

		// A null result here decides the branch below: it clears NewsConfig.enabled instead of
		// wiring a click handler.
		Bitmap bitmap = NewsManager.getInstance().loadPngFile(banner.bannerId);
	
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, owner.dpToPx(120) );
		if( owner.position == 1 )
			p.gravity = Gravity.BOTTOM | Gravity.LEFT ;

		setId(owner.addressId);
		setPadding(0, 0, 0, 0);
		setLayoutParams(p);
		setClickable(true);
		setScaleType(ImageView.ScaleType.FIT_XY) ;
		// The top byte of this color is alpha and it is zero, so the background is fully
		// transparent.
		setBackgroundColor(0x00005500) ;
		setImageBitmap(bitmap);

		setLayoutParams((FrameLayout.LayoutParams) getLayoutParams());

		if(bitmap == null){

			NewsConfig.enabled = false ;

		}else{

			setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					Context context = BannerImageView.this.getContext() ;
					String logUrl = BannerImageView.this.banner.logUrl ;
					if( logUrl != null ){
						CircleUtils.log("Banner Click : "+logUrl );
						// A log URL containing "close-pass" closes the banner instead of
						// navigating, and reports event code 70 with that URL.
						if (logUrl.contains("close-pass")) {
							owner.closeBanner() ;
							EventTracker.getInstance().sendEvent(
									70, logUrl, 0, 0);
						}else{
							// Builds logUrl + "?" + stat params + "&BANNER_ID=" + id, so a log URL
							// "/go" with banner id 7 opens "/go?<params>&BANNER_ID=7".
							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder.append(logUrl);
							stringBuilder.append("?");
							stringBuilder.append(NewsManager.getInstance().buildStatParams());
							stringBuilder.append("&BANNER_ID=");
							stringBuilder.append(BannerImageView.this.banner.bannerId);
							CircleUtils.openUrl(context, stringBuilder.toString());
						}
					}

				}
			});
		}
	}
}
