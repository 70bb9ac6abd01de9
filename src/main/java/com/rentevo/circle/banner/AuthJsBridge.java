/*
 * Receives calls from the terms page's JavaScript. The page can switch to the bundled fallback
 * page, record an acceptance and start an AuthTask, or fetch a query string with the corp and
 * membership type. Both accept paths write the same two keys into the private "MyPrefsFile"
 * preferences. They use a synchronous commit before starting the task, so the stored acceptance is
 * written before the task is launched.
 */
package com.rentevo.circle.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.rentevo.circle.auth.AuthTask;
import com.rentevo.circle.settings.CircleSettings;

final class AuthJsBridge {

    /**
     * Gives the bridge the web view's context for preferences and tasks, and the fallback loader.
     */
    final TermsWebView webView;

    AuthJsBridge(final TermsWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void app_error_page() {
        webView.loadFallbackPage();
    }

    @JavascriptInterface
    public void auth_accept() {
        // Seconds since the epoch, not milliseconds. auth_local_accept stores a page-supplied
        // value under the same key instead.
        long time = System.currentTimeMillis() / 1000;

        SharedPreferences settings = webView.context.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("current_auth_version", time);
        editor.putInt("auth_need_confirm", CircleSettings.authNeedConfirm);
        editor.commit();

        AuthTask task = new AuthTask();
        task.setContext(webView.context);
        task.execute("0");
    }

    @JavascriptInterface
    public void auth_all_terms() {
    }

    @JavascriptInterface
    public String auth_get_info() {
        // Builds a string such as corp=X&membership_type=Y&platform=android. The values are
        // appended as the settings return them, with no encoding step here.
        StringBuffer param = new StringBuffer();
        param.append("corp=").append(CircleSettings.getCorp());
        param.append("&membership_type=").append(
                CircleSettings.getMembershipType());
        param.append("&platform=android");

        return param.toString();
    }

    @JavascriptInterface
    public void auth_local_accept(long time) {

        SharedPreferences settings = webView.context.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong("current_auth_version", time);
        editor.putInt("auth_need_confirm", CircleSettings.authNeedConfirm);
        editor.commit();

        System.out.println("+-------------------------------");
        System.out.println("|\tlocal accept time = " + time);
        // Reads back the key just committed, so the log shows whether the stored value equals the
        // argument.
        System.out.println("|\tstart " + settings.getLong("current_auth_version", 0L));
        System.out.println("+-------------------------------");

        // Same follow-up as auth_accept: AuthTask with "0" on the web view's context.
        AuthTask task = new AuthTask();
        task.setContext(webView.context);
        task.execute("0");
    }

}
