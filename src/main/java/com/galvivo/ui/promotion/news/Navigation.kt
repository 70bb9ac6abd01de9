package com.galvivo.ui.promotion.news

import org.json.JSONObject

/**
 * The menus of the news screen, and the icon that marks a gift's banner.
 */
class Navigation(json: JSONObject) {

    val giftBoxIconUrl: String = json.optString("gift_box_icon")

    val menuList = ArrayList<Menu>().apply {
        json.optJSONArray("menu_list")?.let { array ->
            for (index in 0 until array.length()) array.optJSONObject(index)?.let { add(Menu(it)) }
        }
    }

    /** A menu: its title and icons, and what it shows (banners of the library, or a page). */
    class Menu(json: JSONObject) {
        val id = json.optInt("id")
        val title: String = json.optString("title")
        val icon = json.optJSONObject("icon")?.let { Icon(it) }
        val area: String = json.optJSONObject("contents")?.optString("area") ?: ""
        val accept: String = json.optJSONObject("contents")?.optString("accept") ?: ""
        val link: String = json.optJSONObject("contents")?.optString("link") ?: ""

        override fun toString() = "Menu(id=$id, title=$title, area=$area, accept=$accept, link=$link)"
    }

    class Icon(json: JSONObject) {
        val offDark: String = json.optString("off_dark")
        val offLight: String = json.optString("off_light")
        val onLightDark: String = json.optString("on_light_dark")
    }
}
