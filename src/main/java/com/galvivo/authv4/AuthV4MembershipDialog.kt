/*
 * Shows the membership login page in a full-screen translucent web view dialog, built on the
 * parent web view dialog with a fixed login URL, the posted data and the theme-style close button.
 * createWebViewDialog inflates the membership layout and stores the web view, spinner and resizer
 * in the inherited fields. It then wires the close button to dismiss the dialog and applies the
 * web view settings with the client it was given. On Android P and later, three spacer layouts are
 * sized from the display cutout's safe insets so the page stays clear of the notch.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.RequiresApi
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.ui.DialogResizer
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.view.HiveAnimationButton

internal class AuthV4MembershipDialog(activity: Activity, postData: String, onPostWebViewListener: AuthV4WebViewDialog.AuthV4WebViewDialogListener) :
    AuthV4WebViewDialog(
        activity,
        UrlManager.Membership.login,
        postData,
        "",
        "",
        AuthV4WebViewDialog.CloseButtonType.TYPE_THEME,
        onPostWebViewListener
    ) {
    override fun createWebViewDialog(webViewClient: HiveWebViewClient): AuthV4Dialog? {
        val dialog = AuthV4Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        val activity = activity

        dialog.setContentView(Resource.getLayoutId(activity, "hive_authv4_membership_dialog"))

        dialogResizer = DialogResizer(dialog)

        webView = dialog.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview")) as HiveWebView
        progressBar = dialog.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview_spinner")) as ProgressBar
        // The spinner starts hidden, and only when the layout actually contains it.
        if (progressBar != null) progressBar!!.visibility = View.GONE
        val closeButton = dialog.findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button"))
        // This constructor passes TYPE_THEME, so in that case the else branch runs and the button
        // keeps the images set in the layout.
        when (closeButtonType) {
            CloseButtonType.TYPE_NONE -> closeButton.visibility = View.GONE
            CloseButtonType.TYPE_NORMAL -> {
                closeButton.setImageResource(R.drawable.authv4_social_close_btn_down_to_up_dark)
                closeButton.setOffAnimationResourcesId(R.drawable.authv4_social_close_btn_up_to_down_dark)
                closeButton.setOnAnimationResourcesId(R.drawable.authv4_social_close_btn_down_to_up_dark)
            }
            else -> {}
        }
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dialog.dismiss()
            }
        })
        // This runs only after webView has been assigned above, so the settings apply to the
        // inflated view.
        setWebViewSettings(webViewClient)

        // Pad the top, left and right edges by the display cutout's safe insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // These listeners are attached only on P and later, so on older devices each spacer
            // keeps the size set in its layout.
            dialog.findViewById<LinearLayout>(Resource.getViewId(activity, "topCutoutLayout")).setOnApplyWindowInsetsListener { v: View, windowInsets: WindowInsets ->
                applyTopCutoutInsets(
                    v,
                    windowInsets
                )
            }
            dialog.findViewById<LinearLayout>(Resource.getViewId(activity, "leftCutoutLayout")).setOnApplyWindowInsetsListener { v: View, windowInsets: WindowInsets ->
                applyLeftCutoutInsets(
                    v,
                    windowInsets
                )
            }
            dialog.findViewById<LinearLayout>(Resource.getViewId(activity, "rightCutoutLayout")).setOnApplyWindowInsetsListener { v: View, windowInsets: WindowInsets ->
                applyRightCutoutInsets(
                    v,
                    windowInsets
                )
            }
        }

        return dialog
    }

    companion object {
        @RequiresApi(Build.VERSION_CODES.P)
        private fun applyTopCutoutInsets(v: View, insets: WindowInsets): WindowInsets {
            // With no cutout, the spacer keeps its current size. For example, a safeInsetTop of 80
            // px makes the top spacer 80 px tall.
            insets.displayCutout?.let {
                v.layoutParams.run {
                    height = it.safeInsetTop
                    // Setting layoutParams again, rather than only changing the field, makes the
                    // view request a new layout so the new size takes effect.
                    v.layoutParams = this
                }
            }
            // The insets are returned unchanged, so they are only read here and not consumed.
            return insets
        }

        @RequiresApi(Build.VERSION_CODES.P)
        private fun applyLeftCutoutInsets(v: View, insets: WindowInsets): WindowInsets {
            insets.displayCutout?.let {
                v.layoutParams.run {
                    // The left spacer's width tracks the cutout's left safe inset, which matters
                    // mostly in landscape.
                    width = it.safeInsetLeft
                    v.layoutParams = this
                }
            }
            return insets
        }

        @RequiresApi(Build.VERSION_CODES.P)
        private fun applyRightCutoutInsets(v: View, insets: WindowInsets): WindowInsets {
            insets.displayCutout?.let {
                v.layoutParams.run {
                    // This mirrors the left case, using the right safe inset for the right spacer.
                    width = it.safeInsetRight
                    v.layoutParams = this
                }
            }
            return insets
        }
    }
}
