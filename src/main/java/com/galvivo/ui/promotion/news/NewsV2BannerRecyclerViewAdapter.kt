/*
 * Shows a nullable list of banners in a RecyclerView, followed by one footer row. A banner whose
 * pid is not yet in NewsV2Activity.downloadBannerList is collapsed to zero height and its position
 * is recorded in notDownloadIndex. A banner whose pid is present loads its image through Universal
 * Image Loader and sizes its row to the image's aspect ratio, using parentWidth captured in
 * onCreateViewHolder. The footer is visible only while notDownloadIndex has entries. Its refresh
 * button reloads those banners, records each success in downloadBannerList and calls
 * notifyDataSetChanged so the rows bind again. Item taps reach the OnItemClickListener after a 100
 * ms darkened press effect.
 */
package com.galvivo.ui.promotion.news

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.prilerex.hivecore.Logger
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

import com.nostra13.universalimageloader.core.DisplayImageOptions as c
import com.nostra13.universalimageloader.core.ImageLoader as d
import com.nostra13.universalimageloader.core.assist.FailReason as b
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener as a

/**
 * When mItemList is null the adapter reports no rows at all, not even the footer.
 */
class NewsV2BannerRecyclerViewAdapter(
    private val activity: Activity, private val mItemList: ArrayList<BannerList.Banner>?
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * onCreateViewHolder builds a footer for any view type other than TYPE_ITEM.
     */
    private val TYPE_FOOTER = 1
    private var TYPE_ITEM = 0
    private var itemClickListener: OnItemClickListener? = null
    /**
     * Width of the RecyclerView when a holder was last created; banner heights are derived from
     * it. It is 0 if the parent has not been laid out yet, which makes loaded banners zero height.
     */
    internal var parentWidth = 0

    /**
     * Positions of bound banners whose image is not downloaded yet. The footer reads it to decide
     * visibility, and the refresh button uses it as the list of loads to start. A position bound
     * repeatedly can appear more than once.
     */
    private var notDownloadIndex = ArrayList<Int>()

    override fun getItemCount(): Int {
        // One extra row for the footer: 3 banners give 4 rows, positions 0 to 2 for banners and 3
        // for the footer.
        return mItemList?.let{ items -> items.size + 1 } ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The position equal to the list size is the footer, so banner positions always index
        // inside the list. With a null list every position maps to an item, but getItemCount then
        // reports none.
        return mItemList?.let { x -> if (position == x.size) TYPE_FOOTER else TYPE_ITEM } ?: TYPE_ITEM
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            // screenSize.y is used as the screen height for all the percentage-based sizes below.
            val screenSize = Util.getScreenSize(activity)

            holder.layout.layoutParams.let { layoutParams ->
                (layoutParams as ViewGroup.MarginLayoutParams)
                    .apply {
                        // Only the first banner gets a top margin, a fraction of the screen
                        // height; for example a 2000 px screen and a fraction of 0.05 give 100 px.
                        // Other rows are set back to zero because a recycled holder would
                        // otherwise keep the margin from an earlier position-0 bind.
                        if (position == 0) {
                            val topMargin = Util.getFloat(activity, "promotion_news_banner_item_marginTop_percent")
                            setMargins(0, (screenSize.y * topMargin).toInt(), 0, 0)
                        } else {
                            setMargins(0, 0, 0, 0)
                        }
                    }
            }

            mItemList?.let { itemList ->
                /**
                 * 다운로드되지 않은 배너는 높이를 0으로 숨기고, 다운로드된 배너는 이미지를 표시함.
                 */
                if (!NewsV2Activity.downloadBannerList.containsKey(itemList[position].pid)) {
                    // Recording the position makes the footer appear and lets its refresh button
                    // retry this banner.
                    notDownloadIndex.add(position)

                    holder.layout.layoutParams.let { params ->
                        (params as ViewGroup.MarginLayoutParams)
                            .apply {
                                height = 0
                            }
                    }
                } else {
                    // The row's height is set only in onLoadingComplete below, so until the image
                    // arrives the row keeps the height the holder last had.
                    holder.layout.visibility = View.VISIBLE

                    if (!itemList[position].image.isBlank()) {
                        val configBuilder = c.Builder()
                        // EXACTLY scales the decoded image to the target view's size.
                        configBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)

                        val options = configBuilder.build()

                        // displayImage returns at once; the height change happens later in the
                        // listener on completion.
                        d.getInstance().displayImage(
                            itemList[position].image,
                            holder.itemImageView,
                            options,
                            object : a {
                                override fun onLoadingCancelled(
                                    imageUri: String?,
                                    view: View?
                                ) {
                                    Logger.d("Resource.displayImage() onLoadingCancelled (imageUri: $imageUri)")
                                }

                                override fun onLoadingComplete(
                                    imageUri: String?,
                                    view: View?,
                                    loadedImage: Bitmap?
                                ) {
                                    Logger.d("Resource.displayImage() onLoadingComplete (imageUri: $imageUri)")

                                    val width = loadedImage?.width ?: 0
                                    val height = loadedImage?.height ?: 0

                                    // A 1080×540 bitmap gives 0.5, so with parentWidth 1000 the
                                    // row becomes 500 px tall. A null bitmap gives 0/0, which is
                                    // NaN, and NaN.toInt() is 0, collapsing the row.
                                    val ratio = height.toFloat() / width.toFloat()

                                    /**
                                     * 이미지 비율에 맞게 배너 아이템의 세로 크기 설정
                                     */
                                    holder.layout.layoutParams.let { params ->
                                        (params as ViewGroup.MarginLayoutParams).apply {
                                            this.height = (ratio * parentWidth).toInt()
                                        }
                                    }
                                }

                                override fun onLoadingFailed(
                                    imageUri: String?,
                                    view: View?,
                                    failReason: b?
                                ) {
                                    Logger.d("Resource.displayImage() onLoadingFailed (imageUri: $imageUri, type: ${failReason?.type}, cause: ${failReason?.cause})")
                                }

                                override fun onLoadingStarted(
                                    imageUri: String?,
                                    view: View?
                                ) {
                                    Logger.d("Resource.displayImage() onLoadingStarted (imageUri: $imageUri)")
                                }

                            })
                    }

                    // The icon is shown only when the pid is in giftPidList and navigation has a
                    // non-blank icon URL. Otherwise the icon is hidden with INVISIBLE, which keeps
                    // its space in the layout.
                    NewsV2Activity.giftPidList?.let { giftPidList ->
                        if (giftPidList.contains(itemList[position].pid)) {
                            /**
                             * 선물하기 패키지의 배너에 선물 아이콘을 표시
                             */
                            NewsV2Activity.navigation?.let { navigation ->
                                if (!navigation.giftBoxIconUrl.isBlank()) {
                                    holder.giftImageView.visibility = View.VISIBLE
                                    Resource.displayImage(navigation.giftBoxIconUrl, holder.giftImageView)
                                }
                            }
                        } else {
                            holder.giftImageView.visibility = View.INVISIBLE
                        }
                    }

                }
            }
        } else if (holder is FooterHolder) {
            val screenSize = Util.getScreenSize(activity)

            holder.layout.layoutParams.let { layoutParams ->
                (layoutParams as ViewGroup.MarginLayoutParams)
                    .apply {
                        // Footer height is a fraction of the screen height, read the same way as
                        // the item margin.
                        val heightPercent = Util.getFloat(activity, "promotion_news_banner_footer_item_height_percent")
                        height = (screenSize.y * heightPercent).toInt()

                        // This reuses the first banner's top-margin key, so the space below the
                        // footer equals the space above the first banner.
                        val botMargin = Util.getFloat(activity, "promotion_news_banner_item_marginTop_percent")
                        setMargins(0, 0, 0, (screenSize.y * botMargin).toInt())
                    }
            }

            for ((_, bannerList) in NewsV2Activity.bannerLists) {
                bannerList.bannerList.size
            }
            // Depends on what earlier banner binds put into notDownloadIndex. INVISIBLE keeps the
            // footer's height, so the spacing at the end of the list stays.
            holder.layout.visibility =
                if (notDownloadIndex.isNotEmpty()) View.VISIBLE else View.INVISIBLE

            // The listener is replaced on every footer bind.
            holder.refreshButton.setOnClickListener {
                // Same 100 ms darkened press feedback as banner items, after which the reload work
                // runs.
                holder.refreshButton.setColorFilter(Color.argb(102, 0 ,0 ,0), android.graphics.PorterDuff.Mode.DARKEN)
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    holder.refreshButton.clearColorFilter()
                    val configBuilder = c.Builder()
                    // Downloaded images are cached on disk only, not in memory. The bitmap
                    // delivered to the listener is not used here.
                    configBuilder.cacheInMemory(false)
                    configBuilder.cacheOnDisk(true)

                    val option = configBuilder.build()

                    // Loads are only started here, and notDownloadIndex is cleared right after.
                    // Each banner whose load completes fills downloadBannerList and is bound again;
                    // the others are re-added when they are bound again.
                    for (index in notDownloadIndex) {
                        mItemList?.let { itemList ->
                            d.getInstance()
                                .loadImage(itemList[index].image, option, object : a {
                                    override fun onLoadingCancelled(
                                        imageUri: String?,
                                        view: View?
                                    ) {
                                        Logger.d("ImageLoader.loadImage onLoadingCancelled (imageUri: $imageUri)")
                                    }

                                    override fun onLoadingComplete(
                                        imageUri: String?,
                                        view: View?,
                                        loadedImage: Bitmap?
                                    ) {
                                        Logger.d("ImageLoader.loadImage onLoadingComplete (imageUri: $imageUri)")

                                        // Filling this map is what lets the banner pass the
                                        // containsKey check on the bind that follows.
                                        NewsV2Activity.downloadBannerList[itemList[index].pid] =
                                            imageUri
                                        // removeAll drops every copy of this position, since
                                        // repeated binds can add it more than once.
                                        notDownloadIndex.removeAll { it == index }
                                        // Rebinds all rows so this banner passes the
                                        // downloadBannerList check and loads into view.
                                        notifyDataSetChanged()
                                    }

                                    override fun onLoadingFailed(
                                        imageUri: String?,
                                        view: View?,
                                        failReason: b?
                                    ) {
                                        Logger.d("ImageLoader.loadImage onLoadingFailed (imageUri: $imageUri, type: ${failReason?.type}, cause: ${failReason?.cause})")
                                    }

                                    override fun onLoadingStarted(
                                        imageUri: String?,
                                        view: View?
                                    ) {
                                        Logger.d("ImageLoader.loadImage onLoadingStarted (imageUri: $imageUri)")
                                    }
                                })
                        }
                    }

                    notDownloadIndex.clear()
                    // This rebinds immediately, so banners whose loads haven't finished yet
                    // collapse again and bring the footer back until their load completes.
                    notifyDataSetChanged()
                }, 100)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Captured here because this is the point where the adapter sees its parent.
        parentWidth = parent.width

        return if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.promotion_news_banner_item, parent, false)
            ItemHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.promotion_news_banner_footer_item, parent, false)
            FooterHolder(view)
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
    }

    inner class ItemHolder(itemView: View) : ViewHolder(itemView) {
        internal val layout: ConstraintLayout = itemView.findViewById(R.id.bannerItem_layout)
        internal val itemImageView: AppCompatImageView = itemView.findViewById(R.id.promotion_news_banner_item_imageView)
        internal val giftImageView: AppCompatImageView = itemView.findViewById(R.id.promotion_news_banner_item_gift_imageView)

        init {
            itemView.setOnClickListener { view ->
                val position = absoluteAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    /**
                     * 리사이클러뷰 클릭 시 딜레이
                     */
                    itemImageView.setColorFilter(Color.argb(102, 0 ,0 ,0), android.graphics.PorterDuff.Mode.DARKEN)
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        itemImageView.clearColorFilter()
                        // A tap with no listener set still shows the press effect but does nothing
                        // else.
                        if (itemClickListener != null) {
                            itemClickListener?.onItemClick(view, position)
                        }
                    }, 100)

                }
            }
        }
    }

    /**
     * Holds the footer's container, whose height, margin and visibility are set on bind, and the
     * refresh button.
     */
    inner class FooterHolder(footer: View) : ViewHolder(footer) {
        internal val layout: ConstraintLayout = footer.findViewById(R.id.footerItem_layout)
        internal val refreshButton: AppCompatImageView = footer.findViewById(R.id.refreshButton)
    }
}
