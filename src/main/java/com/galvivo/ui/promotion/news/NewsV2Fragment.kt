/*
 * Base fragment that routes the system back press to an overridable onBackPressed through an
 * OnBackPressedCallback on the host activity's dispatcher. The callback starts disabled, so
 * onBackPressed runs only after a subclass enables backPressedCallback.
 */
package com.galvivo.ui.promotion.news

import android.content.Context
import android.os.Bundle

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import com.prilerex.hivecore.Logger

abstract class NewsV2Fragment : Fragment() {
    lateinit var backPressedCallback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        backPressedCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }

        }
        try {
            requireActivity().onBackPressedDispatcher.addCallback(requireActivity(), backPressedCallback)
        } catch (e: Exception) {
            Logger.e("NewsV2Fragment requireActivity is null")
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // On first attach onAttach runs before onCreate, so the callback exists here only when the
        // retained instance attaches again.
        if (::backPressedCallback.isInitialized) {
            requireActivity().onBackPressedDispatcher.addCallback(requireActivity(), backPressedCallback)
        }
    }

    open fun onBackPressed() {

    }
}
