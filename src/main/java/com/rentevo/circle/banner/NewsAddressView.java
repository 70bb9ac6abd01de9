/*
 * Holds one banner slot for an address and shows it in one of two ways: type 2 rotates banner
 * images in a ViewFlipper behind a pull tab and a close button, and any other type hosts a single
 * BannerContainer. setBannerAddressData supplies the banner list and flags it as new. show2 builds
 * the child views and makes the view visible, and hide tears them down. For type 2, openBanner and
 * closeBanner slide the view between a hidden negative margin and a zero margin and start or stop
 * auto-rolling; each close schedules a redisplay timer. Shared preferences keyed by the address id
 * carry the last shown banner id and a pending-news flag between these calls.
 */
package com.rentevo.circle.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;
import com.rentevo.circle.core.CircleConfig;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.news.Banner;
import com.rentevo.circle.news.BannerAddress;
import com.rentevo.circle.news.NewsConfig;
import com.rentevo.circle.news.NewsManager;

public class NewsAddressView extends SizedFrameLayout {

	/**
	 * Distance in dp by which the view is pushed off its edge while hidden; the margin is set to
	 * its negative, so a margin of exactly zero means open.
	 */
	private final int slideDistance = 120;

	/**
	 * Lets addBannerViews tell, through findViewById, whether the flipper is already attached
	 * before adding it again.
	 */
	private final int flipperViewId = 565;
	private final int secondaryViewId = 566;
	ViewFlipper bannerFlipper;
	ImageButton newsButton;
	Button closeButton; // for flipper

	TranslateAnimation slideOutAnimation;
	TranslateAnimation slideInAnimation;

	BannerContainer singleBannerView; // banner content inside this view

	/**
	 * Index of the flipper child shown first on open; openBanner sets it to the child after the
	 * last banner that was impressed.
	 */
	int firstIndex = 0;

	Handler handler = new Handler();
	private Handler timerHandler = new Handler();
	private Runnable redisplayTask;

	int position; // 1: bottom, otherwise top

	private Context context;

	int addressId;
	int displayedChild;

	BannerAddress addressData;
	/**
	 * Number of ids in addressData.priorityList, or 0 when no address data is set; every loop here
	 * runs over this count, and hasBannerToDisplay returns false when it is 0.
	 */
	int idSize;
	/**
	 * Set only for type 1, when some banner has fullBannerType 1; it is not reset when new address
	 * data arrives.
	 */
	boolean hasFullBanner;
	static int defaultIndex;

	/**
	 * @param position
	 *            1: bottom, otherwise top
	 */
	public NewsAddressView(Context ctx, int addressId, int type, int position) {
		super(ctx, type);
		this.context = ctx;
		this.position = position;
		this.addressId = addressId;
		this.setId(addressId);
		addressData = null;
		hasFullBanner = false;
		// self must be assigned before any of the listeners below run, since every callback
		// reaches the view through it.
		self = this;

		CircleUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
		CircleUtils.log("|Create GvNewsAddressView");
		CircleUtils.log("|addressId : " + addressId);
		CircleUtils.log("|position : " + position);
		CircleUtils.log("|type : " + this.type);
		CircleUtils.log("+-------------------");

		// Type 2 builds the flipper, tab button, close button and slide animations; any other type
		// only adds a BannerContainer.
		if (this.type == 2) {
			bannerFlipper = new ViewFlipper(context);
			bannerFlipper.setId(flipperViewId);
			AlphaAnimation in = new AlphaAnimation(0.5f, 1.0f);
			in.setDuration(500);
			in.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					final View v = self.bannerFlipper.getCurrentView();
					String str = ((BannerImageView) v).banner.bannerId;
					CircleUtils.log("|flipper.on In AnimationEnd() : " + str);
					// Kept in a field so the out-animation listener can find the child that is leaving
					// on the next flip.
					displayedChild = self.bannerFlipper.getDisplayedChild();
					if (v instanceof BannerImageView) {
						((BannerImageView) v).banner.recordImpression();
						// The id is stored under "<addressId>lastBannerId" so that openBanner can
						// resume with the next banner after a reopen.
						NewsManager.getInstance().saveStringPref(
								NewsAddressView.this.addressId + "lastBannerId",
								str);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			bannerFlipper.setInAnimation(in);
			AlphaAnimation out = new AlphaAnimation(1.0f, 0.5f);
			out.setDuration(50);

			out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Uses the index saved by the previous in-animation, which is the child that
					// has just faded out.
					final View v = self.bannerFlipper.getChildAt(displayedChild);
					// Copied to a local so that the delayed removal uses this index even if
					// displayedChild changes within the 800 ms.
					final int i = displayedChild;
					String str = ((BannerImageView) v).banner.bannerId;
					CircleUtils.log("|flipper.on Out AnimationEnd() : " + str);
					// A child with no image or no remaining volume is dropped, but only while the
					// flipper holds more than one child.
					if (((BannerImageView) v).getDrawable() == null
							|| ((BannerImageView) v).banner.volumeCount == 0) {
						int s = self.bannerFlipper.getChildCount();
						CircleUtils.log("|flipper.on Out .getChildCount() : " + s);
						if (s > 1) {
							CircleUtils.log("|flipper.on Out removeView delay 800: "
									+ ((BannerImageView) v).banner.bannerId);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									self.bannerFlipper.removeViewAt(i);
									// Flipping stops after the removal; openBanner restarts it on
									// the next open.
									self.bannerFlipper.stopFlipping();
								}
							}, 800);
						}
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			bannerFlipper.setOutAnimation(out);
			// Expects the layout params to be FrameLayout.LayoutParams already; the view starts
			// hidden by setting the margin on its anchored edge to -slideDistance.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

			if (this.position == 1) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.bottomMargin = dpToPx(-slideDistance);
			} else {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.topMargin = dpToPx(-slideDistance);
			}
			this.setLayoutParams(layoutParams);

			// The tab sits on the inner edge, at the top of a bottom-anchored view and at the
			// bottom of a top-anchored one, so it stays on screen while the rest is offset.
			newsButton = new ImageButton(ctx);
			FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
					dpToPx(113), dpToPx(40));

			if (this.position == 1) {
				fp.gravity = Gravity.TOP | Gravity.LEFT;
				fp.bottomMargin = dpToPx(0);
			} else {
				fp.gravity = Gravity.BOTTOM | Gravity.LEFT;
				fp.topMargin = dpToPx(0);
			}
			fp.leftMargin = dpToPx(15);
			newsButton.setId(202);
			newsButton.setLayoutParams(fp);
			newsButton.setScaleType(ImageView.ScaleType.FIT_XY);
			if (this.position == 1) {
				Drawable nDra = CircleConfig.getInstance().getDrawable(
						"news_b_bottom");
				Drawable pDra = CircleConfig
						.getInstance().getDrawable("news_b_bottom_over");
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { android.R.attr.state_pressed }, pDra);
				states.addState(new int[] {}, nDra);
				newsButton.setBackgroundDrawable(states);
			} else {
				Drawable nDra = CircleConfig.getInstance().getDrawable(
						"news_b_top");
				Drawable pDra = CircleConfig
						.getInstance().getDrawable("news_b_top_over");
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { android.R.attr.state_pressed }, pDra);
				states.addState(new int[] {}, nDra);
				newsButton.setBackgroundDrawable(states);
			}
			newsButton.setClickable(true);
			newsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					System.out.println("Click buttonNewsTxt");

					// A non-zero margin on the anchored edge means the view is at its hidden
					// offset, so a tap opens it; a zero margin means it is open, so a tap closes
					// it.
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) self.getLayoutParams();

					if (self.position == 1) {
						if (layoutParams.bottomMargin != 0) {
							self.openBanner();
						} else {
							self.closeBanner();
						}
					} else {
						if (layoutParams.topMargin != 0) {
							self.openBanner();
						} else {
							self.closeBanner();
						}

					}
				}
			});
			addView(newsButton);

			closeButton = new Button(ctx);
			fp = new FrameLayout.LayoutParams(dpToPx(80), dpToPx(80));
			fp.gravity = Gravity.RIGHT | Gravity.TOP;
			if (position == 1) {
				fp.topMargin = dpToPx(30);
			}
			closeButton.setLayoutParams(fp);
			closeButton.setBackgroundColor(255);
			closeButton.setClickable(true);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					self.closeBanner();
				}
			});
			addView(closeButton);

			AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator(
					1.5f);
			interpolator.getInterpolation(0);

			// For a top view this animation closes the banner by moving it up slideDistance; for a
			// bottom view openBanner uses it to open, moving up from slideDistance below into
			// place.
			if (this.position != 1) {
				slideOutAnimation = new TranslateAnimation(0, 0, 0, dpToPx(-slideDistance));
			} else {
				slideOutAnimation = new TranslateAnimation(0, 0, dpToPx(slideDistance), 0);
			}
			slideOutAnimation.setDuration(700);
			slideOutAnimation.setInterpolator(interpolator);

			slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only the top view acts here, because for it this is the closing animation:
					// the margin returns to -slideDistance, then the view hides if nothing is
					// playable, or else the tab reappears after 500 ms.
					if (position != 1) {
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) self.getLayoutParams();
						layoutParams.topMargin = dpToPx(-slideDistance);
						self.setLayoutParams(layoutParams);

						if (!hasBannerToDisplay()) {
							self.hide();
						} else {
							// schedule a task
							{
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										newsButton.setVisibility(View.VISIBLE);
									}
								}, 500);
							}
						}
					}

				}
			});


			// Mirrors slideOutAnimation: it opens a top view by dropping it in from
			// -slideDistance, and closes a bottom view by moving it down slideDistance.
			if (this.position != 1) {
				slideInAnimation = new TranslateAnimation(0, 0, dpToPx(-slideDistance), 0);
			} else {
				slideInAnimation = new TranslateAnimation(0, 0, 0, dpToPx(slideDistance));
			}
			slideInAnimation.setDuration(700);
			slideInAnimation.setInterpolator(interpolator);
			slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only the bottom view acts here, because for it this is the closing
					// animation; the margin reset and follow-up match the top view's slideOut
					// handler.
					if (self.position == 1) {
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) self.getLayoutParams();
						layoutParams.bottomMargin = dpToPx(-slideDistance);
						self.setLayoutParams(layoutParams);

						if (!self.hasBannerToDisplay()) {
							self.hide();
						} else {
							// schedule a task
							{
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										newsButton.setVisibility(View.VISIBLE);
									}
								}, 500);
							}
						}
					}
				}
			});
		} else {
			// single banner view
			singleBannerView = new BannerContainer(this, this.getContext());
			addView(singleBannerView, singleBannerView.getLayoutParams());
		}
	}

	/**
	 * Removes the queued redisplayTask so that a stale timer from an earlier close cannot reopen
	 * the banner.
	 */
	final void cancelRedisplayTimer() {
		timerHandler.removeCallbacks(redisplayTask);
	}

	public NewsAddressView self;

	/**
	 * Does nothing unless hasBannerToDisplay is true; the work is posted to handler so that the
	 * layout and animation changes run on that handler's looper.
	 */
	final void openBanner() {
		if (self.hasBannerToDisplay()) {
			handler.post(new Runnable() {
				@Override
				public void run() {

					System.out.println("openNewsBanner");

					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) self.getLayoutParams();
					// Setting the margin to 0 places the view in its open position, and the
					// animation then plays from the offset into that position.
					if (position == 1) {
						lp.bottomMargin = 0;
						self.setLayoutParams(lp);
						self.startAnimation(slideOutAnimation);
					} else {
						lp.topMargin = 0;
						self.setLayoutParams(lp);
						self.startAnimation(slideInAnimation);
					}
					// The tab is hidden while the banner is open; the end handler of the closing
					// animation shows it again.
					newsButton.setVisibility(View.INVISIBLE);
					firstIndex = 0;
					{
						String lastBannerId = NewsManager.getInstance().getStringPref(addressId + "lastBannerId");
						// For example, with three banners, a stored id matching child 0 gives
						// firstIndex 1, a match on the last child (2) wraps to 0, and no match
						// leaves 0. This relies on the flipper holding idSize children in priority
						// order, as addBannerViews builds them.
						for (int i = 0; i < idSize; i++) {
							Banner b = ((BannerImageView) bannerFlipper.getChildAt(i)).banner;
							if (lastBannerId != null && lastBannerId.equals(b.bannerId)) {
								firstIndex = (i < idSize - 1) ? i + 1 : 0;
								break;
							}
						}
					}

					if (self.type == 2) {
						self.bannerFlipper.setDisplayedChild(firstIndex);

						CircleUtils.log("openNewsBanner");
						CircleUtils.log("firstIdx = " + firstIndex);
						CircleUtils.log("idSize = " + idSize);
						CircleUtils.log("addressObj.autoRollingPeriod = "
								+ addressData.autoRolling);

						// Auto-rolling needs at least two children and a period of 5 s or more;
						// for example, an autoRolling of 8 flips every 8000 ms.
						if (self.bannerFlipper.getChildCount() > 1
								&& addressData.autoRolling >= 5) {
							self.bannerFlipper.setFlipInterval(addressData.autoRolling * 1000);
							self.bannerFlipper.startFlipping();
						}

						CircleUtils.log("addressObj.autoRollingPeriod = "
								+ addressData.autoRolling);

						// Opening cancels the pending redisplay, so the timer set by the last
						// close cannot fire while the banner is open.
						cancelRedisplayTimer();
					}
				}
			});
		}
	}

	/**
	 * Posts unconditionally, with no hasBannerToDisplay check; the margin is reset in the closing
	 * animation's end listener, not here.
	 */
	final void closeBanner() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) self.getLayoutParams();
				if (position == 1) {
					self.startAnimation(slideInAnimation);
				} else {
					self.startAnimation(slideOutAnimation);
				}

				if (self.type == 2) {
					self.bannerFlipper.stopFlipping();

					// For type 2, each close schedules a reopen after addressData.redisplayRate
					// seconds.
					self.setRedisplayTimer(addressData.redisplayRate);
				}

				System.out.println("closeNewsBanner");
			}
		});
	}

	/**
	 * 
	 * @param seconds
	 *            : reappearance interval
	 */
	final void setRedisplayTimer(int seconds) {
		// Sets a floor of 60 s: a rate of 30 becomes 60, and the task fires after 60000 ms.
		if (seconds < 60) {
			seconds = 60;
		}

		// One Runnable is created lazily and reused, so cancelRedisplayTimer can remove it by
		// identity.
		if (redisplayTask == null) {
			redisplayTask = new Runnable() {
				@Override
				public void run() {
					// If the view is not ready when the timer fires, the "<addressId>isNewNews"
					// flag is set instead, and the next show2 call consumes it.
					if (self.ready) {
						self.openBanner();
					} else {
						NewsManager.getInstance().saveIntPref(
								addressId + "isNewNews", 1);
					}
				}
			};
		}
		timerHandler.postDelayed(redisplayTask, seconds * 1000);
	}

	public void show2() {
		CircleUtils.log("#######>>>> GvNewsFrame show() " + addressId);
		// ready is set before any check, so it is true even when nothing ends up displayed.
		ready = true;
		if (NewsConfig.enabled) {
			if (addressData == null) {
				CircleUtils.log("#######>>>> No Address Object of id " + addressId);
			} else if (hasBannerToDisplay()) {
				// The views are rebuilt before the visibility change, so the flipper or container
				// has content when it appears.
				addBannerViews();
				// Type 1 becomes visible only when CircleUtils.checkAvailability returns 0 or
				// more; type 2 is always made visible here.
				if (type == 2 || (type == 1 && CircleUtils.checkAvailability(context) >= 0)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							self.setVisibility(View.VISIBLE);
						}
					});
				}

				int isNewNews = NewsManager.getInstance().getIntPref(addressId + "isNewNews");

				// The flag is written by setBannerAddressData or by the redisplay task; it is
				// consumed here by resetting it to 0, and a type 2 banner then opens at once.
				if (isNewNews == 1) {
					NewsManager.getInstance().saveIntPref(addressId + "isNewNews", 0);
					if (type == 2) {
						openBanner();
					}
				}

			}
		}
	}

	public void hide() {
		// Clearing ready makes a redisplay timer that fires while the view is hidden set the
		// isNewNews flag instead of opening the banner.
		ready = false;
		if (self.type == 2) {
			if (self.bannerFlipper != null) {
				self.bannerFlipper.stopFlipping();
			}
			// all defaultBanner Objects
			self.removeBannerViews();
		} else if (self.type == 1) {
			if (singleBannerView != null) {
				singleBannerView.reset();
			}
		}

		synchronized (self) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The visibility change is posted like the other UI updates and only applies
					// when the view is currently VISIBLE.
					if (self.getVisibility() == View.VISIBLE) {
						self.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	/**
	 * When the bottom margin is 0, raises the view by its height plus 10 px (a height of 50 gives
	 * a margin of 60); singleBannerView is reset in either case.
	 */
	public void shiftBannerUp() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) self.getLayoutParams();

		if (lp.bottomMargin == 0) {
			lp.bottomMargin = self.getHeight() + 10;
			self.setLayoutParams(lp);
		}
		singleBannerView.reset();
	}

	/**
	 * Each flag is worked out across all banners. For type 2 the result is true once any banner
	 * has volumeCount above 0. For type 1, some banner must not be blocked for today by the
	 * container, and some banner, not necessarily the same one, must have volume left.
	 */
	public boolean hasBannerToDisplay() {
		CircleUtils.log("+-isThereAnyBannerIdToDisplay ---------------");
		if (idSize == 0) {
			CircleUtils.log("+-isThereAnyBannerIdToDisplay  return = false");
			return false;
		}

		boolean isNotBlocked = false;
		boolean isPlayable = false;
		Banner bannerObj;
		boolean returnValue = false;

		for (int i = 0; i < idSize; i++) {
			bannerObj = (Banner) addressData.bannerMap.get(addressData.priorityList.get(i));

			if (type == 1) {
				if (!singleBannerView.content.isNoMoreForToday(bannerObj)) {
					isNotBlocked = true;
				}
				if (bannerObj.volumeCount > 0) {
					isPlayable = true;
				}
			} else {
				isNotBlocked = true;
				if (bannerObj.volumeCount > 0) {
					isPlayable = true;
				}
			}

			CircleUtils.log("| banner Id  = " + (String) addressData.priorityList.get(i));
			CircleUtils.log("| noMoreForToday = " + bannerObj.noMoreTodayTime);
			CircleUtils.log("| volumeCount  = " + bannerObj.volumeCount);
		}

		returnValue = isNotBlocked && isPlayable;
		CircleUtils.log("+-isThereAnyBannerIdToDisplay  return = " + returnValue);

		return returnValue;
	}

	@SuppressWarnings("static-access")
	public void saveNoMoreForToday() {
		long currentTime = System.currentTimeMillis();
		NewsManager nMgr = NewsManager.getInstance();

		SharedPreferences.Editor e = nMgr.getEditor();
		for (int i = 0; i < idSize; i++) {
			// Only type 1 records anything; for other types the loop writes nothing, but the
			// editor is still committed.
			if (type == 1) {
				currentTime = System.currentTimeMillis();
				Banner b = (Banner) addressData.bannerMap.get(addressData.priorityList.get(i));
				b.noMoreTodayTime = currentTime;

				// The timestamp is stored under "<bannerId>NoMoreForToday", matching the in-memory
				// noMoreTodayTime.
				e.putLong((String) addressData.priorityList.get(i) + "NoMoreForToday", currentTime);
			}
		}
		e.commit();
	}

	/**
	 * Each call replaces the flipper's children with idSize new ones.
	 */
	public void addBannerViews() {
		if (self.type == 2) {
			CircleUtils.log("@@@@@@##### flipper.addView ========================== " + idSize);
			// Clearing first keeps the child count at idSize and in priorityList order, which the
			// index search in openBanner relies on.
			self.bannerFlipper.removeAllViews();
			for (int i = 0; i < idSize; i++) {
				self.bannerFlipper.addView(new BannerImageView(self,
						this.getContext(), (Banner) addressData.bannerMap.get(addressData.priorityList.get(i))));
			}
			CircleUtils.log("@@@@@@##### flipper.addView End ==========================");
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The flipper is added only when it is not already a child, since hide
					// detaches it; the close button is then raised so the flipper does not cover
					// it.
					View v = self.findViewById(flipperViewId);
					if (v == null) {
						self.addView(bannerFlipper);
					}
					closeButton.bringToFront();
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Type 1 content is refreshed on the handler rather than rebuilt.
					singleBannerView.refresh();
				}
			});
		}
	}

	public void removeBannerViews() {
		if (bannerFlipper != null) {
			// The children are cleared and the flipper is detached; addBannerViews reattaches it
			// on the next show2.
			bannerFlipper.removeAllViews();
			this.removeView(bannerFlipper);
		}
	}

	public void setBannerAddressData(BannerAddress bannerAddress) {
		CircleUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
		CircleUtils.log("|GvNewsAddressView.setBannerAddressData");
		CircleUtils.log("|addressId : " + addressId);

		this.addressData = bannerAddress;
		// A null argument sets idSize to 0, which makes hasBannerToDisplay return false and leaves
		// every loop empty.
		if (addressData != null) {
			idSize = addressData.priorityList.size();
			CircleUtils.log("|bannerIdsSize : " + idSize);
			CircleUtils.log("+-------------------");
			for (int i = 0; i < idSize; i++) {
				if (type == 1) {
					Banner banner = (Banner) addressData.bannerMap.get(addressData.priorityList.get(i));
					int fbt = banner.fullBannerType;
					if (fbt == 1) {
						CircleUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
						CircleUtils.log("|GvNewsAddressView.setBannerAddressData");
						CircleUtils.log("|bannerIds : " + (String) addressData.priorityList.get(i));
						CircleUtils.log("|fullBannerType : " + fbt);
						CircleUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
						hasFullBanner = true;
					}
				}
			}

			{
				// Every non-null address is marked as new news, so the next show2 call opens a
				// type 2 banner immediately.
				NewsManager.getInstance().saveIntPref(addressId + "isNewNews", 1);
			}
		} else {
			idSize = 0;
		}
	}
}
