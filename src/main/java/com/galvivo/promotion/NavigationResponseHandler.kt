/*
 * Processes the navigation response for the news screen. A failed response is only logged, with
 * every key and value of each error object flattened into one debug message. A successful one is
 * parsed into a Navigation that is stored on NewsV2Activity and has its images preloaded. Its
 * menu_list is then turned into Menu objects that are passed on to request banner lists.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.newsv2.Navigation
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.promotion.news.NewsV2Activity

object NavigationResponseHandler : (Navigation) -> Unit {
    override fun invoke(navigation: Navigation) {
        LoggerImpl.d(Promotion.TAG, "[requestNavigation response]\n " + navigation.response)
        if (navigation.response.isFailure) {
            // Example: errors [{code: 1, msg: "x"}] add the lines "{code, 1}" and "{msg, x}";
            // entries that are not objects are skipped.
            val builder = StringBuilder()
            builder.append("[requestNavigation response] isFailure errors =\n")
            val errors = navigation.response.errors
            if (errors != null) {
                val count = errors.length()
                if (count > 0) {
                    for (i in 0 until count) {
                        val error = errors.optJSONObject(i)
                        if (error != null) {
                            val iterator = error.keys()
                            while (iterator.hasNext()) {
                                val key = iterator.next()
                                val value = error.opt(key)
                                builder.append("{$key, $value}\n")
                            }
                        }
                    }
                }
            }

            LoggerImpl.d(Promotion.TAG, builder.toString())
            return
        }
        val resultObject = navigation.response.resultObject
        // A success with no result object does nothing: no navigation is stored and no banners are
        // requested.
        if (resultObject != null) {
            // Any exception, such as getJSONObject throwing on a menu_list entry that is not an
            // object, is printed and stops the rest; a Navigation already stored stays set.
            try {
                val n = com.galvivo.ui.promotion.news.Navigation(resultObject)
                NewsV2Activity.navigation = n

                PromotionImpl.preLoadImageNavigation(n)

                val menuList = ArrayList<PromotionNetwork.Menu>()
                val jsonArrayMenuList = resultObject.optJSONArray("menu_list")
                if (jsonArrayMenuList != null) {
                    val count = jsonArrayMenuList.length()
                    if (count > 0) {
                        for (i in 0 until count) {
                            val jsonObject = jsonArrayMenuList.getJSONObject(i)
                            val menu = PromotionNetwork.Menu(jsonObject)
                            menuList.add(menu)
                        }
                    }
                }

                // Called even when menu_list is missing or empty, with an empty list.
                PromotionImpl.requestBannerList(menuList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
