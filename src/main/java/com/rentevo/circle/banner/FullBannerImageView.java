/*
 * Creates the clickable image button used as one page of the full-banner flipper, showing the
 * banner's PNG loaded by banner id through NewsManager. It sets no layout parameters of its own,
 * so its size comes from the container it is added to. A missing bitmap turns off NewsConfig
 * globally and leaves the view without a click handler. A click on a "close-pass" log URL shifts
 * the owner's banner up and reports event 70; any other non-null log URL is opened with statistics
 * parameters and BANNER_ID appended.
 */
package com.rentevo.circle.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rentevo.circle.core.EventTracker;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.news.Banner;
import com.rentevo.circle.news.NewsConfig;
import com.rentevo.circle.news.NewsManager;

class FullBannerImageView extends ImageButton{

	final NewsAddressView owner ;
	Banner banner ;

	public FullBannerImageView(final NewsAddressView owner, Context context, Banner banner) {
		super(context);
		this.owner = owner ;
		this.banner = banner ;

		CircleUtils.log("|======================");
		CircleUtils.log("|BannerIdFullImageView !!!!!");
		CircleUtils.log("|Banner Id: "+banner.bannerId);
		CircleUtils.log("|priority: "+banner.priority);
		CircleUtils.log("|displayVolume: "+banner.displayVolume);
		CircleUtils.log("|pushResponseCode: "+banner.pushResponseCode);
		CircleUtils.log("|logUrl: "+banner.logUrl);
		CircleUtils.log("|Url: "+banner.imageUrl);
		CircleUtils.log("|======================");

		Bitmap bitmap = NewsManager.getInstance().loadPngFile(banner.bannerId);

		setId(owner.addressId);
		setPadding(0, 0, 0, 0);
		setClickable(true);
		setScaleType(ImageView.ScaleType.FIT_XY) ;
		// Zero is fully transparent, so only the scaled bitmap is visible.
		setBackgroundColor(0) ;
		setImageBitmap(bitmap);

		if(bitmap == null){

			NewsConfig.enabled = false ;

		}else{

			setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					Context context = FullBannerImageView.this.getContext() ;
					String logUrl = FullBannerImageView.this.banner.logUrl ;
					if( logUrl != null ){
						CircleUtils.log("Full Banner Click : "+logUrl );
						if (logUrl.contains("close-pass")) {
							// Unlike the small banner view, which calls closeBanner, this path
							// calls shiftBannerUp on the owner.
							owner.shiftBannerUp() ;
							EventTracker.getInstance().sendEvent(
									70, logUrl, 0, 0);
						}else{
							// Same URL shape as the small banner: logUrl, "?", the stat params,
							// then "&BANNER_ID=" and the id.
							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder.append(logUrl);
							stringBuilder.append("?");
							stringBuilder.append(NewsManager.getInstance().buildStatParams());
							stringBuilder.append("&BANNER_ID=");
							stringBuilder.append(FullBannerImageView.this.banner.bannerId);
							CircleUtils.openUrl(context, stringBuilder.toString());
						}
					}

				}
			});
		}
	}
}
