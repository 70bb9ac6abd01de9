package com.galvivo.ui.promotion.news

import org.json.JSONObject

/**
 * The banners of one menu of the news screen, as the promotion server lists them.
 */
class BannerList(json: JSONObject) {

    val bannerList = ArrayList<Banner>().apply {
        json.optJSONArray("banner_list")?.let { array ->
            for (index in 0 until array.length()) array.optJSONObject(index)?.let { add(Banner(it)) }
        }
    }

    /** A banner: its picture, and where a touch leads (a web address or a link for the library). */
    class Banner(json: JSONObject) {
        val pid = json.optInt("pid")
        val image: String = json.optString("image")
        val link: String = json.optString("link")

        override fun toString() = "Banner(pid=$pid, image=$image, link=$link)"
    }
}
