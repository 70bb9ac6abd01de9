package com.rentevo.lib.download;

import android.os.AsyncTask;
import android.os.Bundle;

import com.rentevo.circle.util.CircleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the expansion file into file_path/file_name, going on from a part already there, and
 * tells DownloadActivity through MessageDispatcher: 1 progress in percent, 2 complete, 3 error,
 * 8 no such file on the server, 99 a finished file of another size than file_size.
 */
public class DownloadTask extends AsyncTask<Bundle, Void, Integer> {
	public boolean finished;
	private volatile boolean released;

	/** After this the task sends nothing more. */
	public void release() {
		released = true;
	}

	@Override
	protected Integer doInBackground(Bundle... params) {
		Bundle info = params[0];
		long size = info.getLong("file_size");
		File file = new File(info.getString("file_path"), info.getString("file_name"));
		long done = file.exists() ? file.length() : 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(info.getString("download_url")).openConnection();
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int status = conn.getResponseCode();
			if (status == 404) {
				return 8;
			}
			if (status != 200 && status != 206) {
				return 3;
			}
			if (status == 200) {
				done = 0;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, done > 0);
			byte[] buf = new byte[8192];
			int percent = -1;
			for (int n; !isCancelled() && !released && (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				done += n;
				if (size > 0 && done * 100 / size != percent) {
					percent = (int) (done * 100 / size);
					MessageDispatcher.getInstance().dispatch(1, null, percent, 0);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return done == size ? 2 : 99;
		} catch (IOException e) {
			CircleUtils.log("DownloadTask: " + e);
			return 3;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		finished = true;
		if (!released) {
			MessageDispatcher.getInstance().dispatch(result, null, 0, 0);
		}
	}
}
