/*
 * Wraps a single ResourceDownloader, which start creates and which cancel and getTotalBytes then
 * use.
 */
package download;

import android.os.Handler;

public class DownloadManager {
	private ResourceDownloader downloader = null;

	public void cancel() 
	{	
		if(downloader != null)
			downloader.cancel();
	}
	
	public void start(final Handler handler, final String dirBase,
			final String indexUrl, final String baseUrl, final long minBytes)
	{
		downloader = new ResourceDownloader(handler, dirBase, indexUrl,
				baseUrl, minBytes);
	}
	public long getTotalBytes() {
		
		// Calling this before start throws NullPointerException, since downloader is still null.
		long ret = downloader.getTotalBytes();
		return ret;
	}

}
