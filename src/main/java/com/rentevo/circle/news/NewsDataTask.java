/*
 * Applies news JSON off the main thread: the first object goes to
 * BannerManager.updateBannerAddresses, and once that returns, NewsConfig is marked finished on the
 * main thread.
 */
package com.rentevo.circle.news;

import android.os.AsyncTask;

import com.rentevo.circle.util.CircleUtils;

import org.json.JSONObject;

public class NewsDataTask extends AsyncTask<JSONObject, Void, String>
{
    protected String parseNewsData(JSONObject... jObjs) {
        // Only the first object is used, and the task's result is always null.
        BannerManager.getInstance().updateBannerAddresses(jObjs[0]);
        return null;
    }

    protected void onTaskFinished(String result) {
        NewsConfig.setFinished(true);
        CircleUtils.log("###############################");
        CircleUtils.log("# GvNewsTask onPostExecute");
        CircleUtils.log("###############################");
    }

    @Override
	protected String doInBackground(JSONObject... params) {
		return parseNewsData(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onTaskFinished(result);
	}
}
