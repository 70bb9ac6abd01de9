/*
 * Shows a full-screen, non-cancelable popup when a sign-in with the given provider conflicts with
 * the current account, and reports the user's choice to the helper listener. The constructor
 * builds the whole UI from layout and string resources looked up by name. Both buttons go through
 * dismiss(Boolean), which closes the dialog once and sends either a player-change result or a
 * default result.
 */
package com.galvivo.authv4.helper

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

class AuthV4HelperConflictDialog(activity: Activity, providerType: AuthV4.ProviderType, private val listener: AuthV4.Helper.AuthV4HelperListener) :
    Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen) {

    /**
     * Set by the first dismiss(Boolean) call, so the listener fires at most once even if both
     * buttons are tapped in quick succession.
     */
    private var isDismiss = false
    private var titleText: TextView? = null
    private var messageText: TextView? = null
    private var buttonYes: TextView? = null
    private var buttonNo: TextView? = null

    init {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val params = window?.attributes
        params?.dimAmount = 0.8f

        setContentView(Resource.getLayoutId(activity, "hive_authv4_helper_conflict_popup"))
        // Back presses and outside taps cannot close the dialog, so the buttons are the way out;
        // the inherited no-argument dismiss() does not notify the listener.
        setCancelable(false)

        titleText = findViewById(Resource.getViewId(activity, "hive_helper_conflict_dialog_title"))
        messageText = findViewById(Resource.getViewId(activity, "hive_helper_conflict_dialog_message"))
        // The "yes" action is bound to the view named sub_button and the "no" action to
        // main_button.
        buttonYes = findViewById(Resource.getViewId(activity, "hive_helper_conflict_dialog_sub_button"))
        buttonNo = findViewById(Resource.getViewId(activity, "hive_helper_conflict_dialog_main_button"))

        var text = Resource.getString("hive_authv4helper_dialog_conflictmsg2")
        // The title string is a format pattern filled with the provider's display name; a missing
        // resource formats an empty pattern and leaves the title empty.
        titleText?.text = String.format(text ?: "", AuthV4Impl.providerTypeToString(providerType))

        text = Resource.getString("hive_authv4helper_dialog_warningmsg")
        messageText?.text = text

        text = Resource.getString("hive_authv4helper_dialog_yesbutton")
        buttonYes?.text = text

        text = Resource.getString("hive_authv4helper_dialog_nobutton")
        buttonNo?.text = text

        buttonYes?.setTouchEffect {
            dismiss(true)
        }

        buttonNo?.setTouchEffect {
            dismiss(false)
        }
    }

    fun dismiss(isChangeAccout: Boolean) {
        if (isDismiss) {
            return
        }

        super.dismiss()
        isDismiss = true

        if (isChangeAccout) {
            listener.onAuthV4Helper(
                ResultAPI(
                    ResultAPI.PLAYER_CHANGE,
                    ResultAPI.Code.AuthV4PlayerChange
                ), null
            )
        } else {
            listener.onAuthV4Helper(
                ResultAPI(), null
            )
        }
    }
}
