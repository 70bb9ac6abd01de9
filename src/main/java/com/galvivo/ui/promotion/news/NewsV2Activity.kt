package com.galvivo.ui.promotion.news

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.prilerex.hivecore.startActivityCatching
import java.io.Serializable
import java.util.Calendar
import org.json.JSONObject

/**
 * The news (or notice) screen: the menus of the [navigation], each showing either the library's banners of its
 * [bannerLists] or the menu's page; a close button, and "not again today". The page's links go to the scheme
 * function, the banners' touches to the button listener.
 */
class NewsV2Activity : AppCompatActivity() {

    /** How the screen is opened: shown always, news or notice, the menu to open first, upright. */
    data class Data(val isForce: Boolean, val newsType: String, val menu: String?, val portraitMode: Boolean) : Serializable

    interface ForceListener {
        fun getSavedForceTime(key: String): String
        fun onClickedForceButton(key: String)
    }

    interface ButtonClickedListener {
        fun onBanner(banner: BannerList.Banner)
        fun onClose()
    }

    /** When each menu was last opened (menu id to seconds). */
    interface MenuListener {
        var clickedTime: JSONObject
    }

    companion object {
        private var instance: NewsV2Activity? = null

        fun getInstance() = instance

        fun isShow() = instance != null

        @get:JvmName("navigationProp")
        @set:JvmName("navigationProp")
        var navigation: Navigation? = null

        fun getNavigation() = navigation

        fun setNavigation(navigation: Navigation?) {
            this.navigation = navigation
        }

        /** The banners of each menu (by menu id). */
        val bannerLists = HashMap<Int, BannerList>()

        /** The banners whose picture is downloaded (pid to its address). */
        val downloadBannerList = HashMap<Int, String?>()

        /** The pids of the gift packages, whose banners show the gift icon. */
        @get:JvmName("giftPidListProp")
        @set:JvmName("giftPidListProp")
        var giftPidList: List<Int>? = null

        fun setGiftPidList(giftPidList: List<Int>) {
            this.giftPidList = giftPidList
        }

        private var basePostData = JSONObject()
        private var forceListener: ForceListener? = null
        private var buttonClickedListener: ButtonClickedListener? = null
        private var menuListener: MenuListener? = null
        private var schemeEventFunc: ((Scheme) -> Boolean)? = null

        fun setBasePostData(basePostData: JSONObject) {
            this.basePostData = basePostData
        }

        fun setOnForceListener(listener: ForceListener) {
            forceListener = listener
        }

        fun setOnButtonClickedListener(listener: ButtonClickedListener) {
            buttonClickedListener = listener
        }

        fun setOnMenuListener(listener: MenuListener) {
            menuListener = listener
        }

        fun setSchemeEventFunc(func: (Scheme) -> Boolean) {
            schemeEventFunc = func
        }

        private fun today() = Calendar.getInstance().let { "${it[Calendar.YEAR]}${it[Calendar.MONTH]}${it[Calendar.DAY_OF_MONTH]}" }
    }

    private lateinit var data: Data
    private lateinit var recyclerView: RecyclerView
    private lateinit var webView: HiveWebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        data = intent.getSerializableExtra("data") as Data
        setContentView(Resource.getLayoutId(this, "promotion_news_activity"))
        recyclerView = findViewById(Resource.getViewId(this, "promotion_news_banner_recyclerview"))
        webView = findViewById(Resource.getViewId(this, "promotion_news_webview"))
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : HiveWebViewClient() {
            override fun schemeEvent(view: WebView, scheme: Scheme) = schemeEventFunc?.invoke(scheme) ?: false
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {}
        }
        findViewById<View>(Resource.getViewId(this, "promotion_news_close_btn")).setOnClickListener { finish() }
        findViewById<CheckBox>(Resource.getViewId(this, "promotion_news_force_checkbox")).apply {
            isChecked = forceListener?.getSavedForceTime(data.newsType) == today()
            setOnClickListener { if (isChecked) forceListener?.onClickedForceButton(data.newsType) }
        }
        val menuLayout = findViewById<LinearLayout>(Resource.getViewId(this, "promotion_news_menu_layout"))
        val menuList = navigation?.menuList ?: arrayListOf()
        menuList.forEach { menu ->
            menuLayout.addView(Button(this).apply {
                text = menu.title
                setOnClickListener { selectMenu(menu) }
            })
        }
        (menuList.firstOrNull { data.menu != null && (it.title == data.menu || it.id.toString() == data.menu) }
            ?: menuList.firstOrNull())?.let { selectMenu(it) }
    }

    /** The menu shown. */
    var selectedMenu: Navigation.Menu? = null
        private set

    private fun selectMenu(menu: Navigation.Menu) {
        selectedMenu = menu
        menuListener?.let { it.clickedTime = it.clickedTime.put(menu.id.toString(), System.currentTimeMillis() / 1000) }
        if (menu.area == "native" && menu.accept == "banner") {
            webView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            val banners = bannerLists[menu.id]?.bannerList ?: arrayListOf()
            recyclerView.adapter = NewsV2BannerRecyclerViewAdapter(this, banners).apply {
                setOnItemClickListener(object : NewsV2BannerRecyclerViewAdapter.OnItemClickListener {
                    override fun onItemClick(v: View, position: Int) = onBanner(banners[position])
                })
            }
        } else {
            recyclerView.visibility = View.GONE
            webView.visibility = View.VISIBLE
            val postData = JSONObject(basePostData.toString()).put("promotion", JSONObject()
                .put("type_webview", data.newsType)
                .put("menu", menu.id)
                .put("forced", if (data.isForce) "on" else "off"))
            webView.postUrl(menu.link, postData.toString().toByteArray(Charsets.UTF_8))
        }
    }

    private fun onBanner(banner: BannerList.Banner) {
        buttonClickedListener?.onBanner(banner)
        val scheme = Scheme(banner.link)
        if (scheme.scheme == "http" || scheme.scheme == "https") {
            startActivityCatching(Intent(Intent.ACTION_VIEW, Uri.parse(banner.link)))
        } else {
            schemeEventFunc?.invoke(scheme)
        }
    }

    /** Opens the page of a "windowopen" link over the menu's contents. */
    fun addView(scheme: Scheme) {
        val url = scheme.parameter["url"] ?: return
        recyclerView.visibility = View.GONE
        webView.visibility = View.VISIBLE
        webView.loadUrl(url)
    }

    /** Shows the offerwall's menu; false when the screen has none. */
    fun showOfferwall(): Boolean {
        val menu = navigation?.menuList?.firstOrNull { it.accept == "offerwall" } ?: return false
        selectMenu(menu)
        return true
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        buttonClickedListener?.onClose()
        super.onDestroy()
    }
}
