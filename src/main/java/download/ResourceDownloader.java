/*
 * Keeps a local "res" folder under baseDir in step with a remote index, on its own thread, and
 * reports to a Handler through numeric message codes. The run loop first calls prepareDownload,
 * which reads the index, deletes local files the index does not name, and collects the entries
 * whose size or timestamp differ. It then calls runDownloads, which fetches those entries over
 * HTTP and unpacks zip entries into folders. The static finished flag makes the first instance
 * that finds missing files stop after sending code 15. A later instance downloads, resuming its
 * progress count from the static sharedBytesDone. Calling cancel interrupts the thread and ends
 * the loop.
 */
package download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.rentevo.push.AppConfig;
import com.rentevo.push.GameActivity;

public class ResourceDownloader extends Thread {

	static String logTag = "Down";

	private String baseUrl;
	private String baseDir = null;
	private Handler handler;
	public long expectedSize = 0;
	private String indexUrl;
	private int missingCount = 0;

	private long bytesDone = 0;
	private long bytesTotal = 0;
	/**
	 * Byte total of the missing entries, copied from bytesTotal before that is reset, so
	 * getTotalBytes can still return it.
	 */
	private long finalTotal = 0;
	private int lastPercent = 0;

	/**
	 * Every parsed index line; run treats null or empty as "index not read yet".
	 */
	List entries;
	/**
	 * Index paths with the IMG_RES/ and TXT_RES/ prefixes stripped, used as a set so pruning can
	 * tell which local files to keep.
	 */
	HashMap knownNames;
	List missingEntries;
	/**
	 * Static and shared by all instances: false makes prepareDownload stop after reporting the
	 * size, true lets it go on to download.
	 */
	static boolean finished = false;
	/**
	 * Static mirror of bytesDone that outlives an instance, so a later pass can add it to its
	 * totals and carry progress on.
	 */
	static long sharedBytesDone = 0;

	/**
	 * The thread is started as the last step, so every field must already be set before start()
	 * runs.
	 */
	public ResourceDownloader(final Handler handler, final String baseDir,
			final String indexUrl, final String baseUrl, final long minBytes) {
		this.indexUrl = indexUrl;
		this.baseUrl = baseUrl;
		this.baseDir = baseDir;
		this.handler = handler;
		this.expectedSize = minBytes;
		this.missingCount = 0;
		this.bytesDone = 0;
		this.bytesTotal = 0;
		this.lastPercent = 0;
		start();
	}

	private boolean downloadEntry(final ResourceEntry entry, final int index) {
		boolean ret = true;
		BufferedInputStream is = null;
		byte[] buffer = new byte[32768];
		int bytesRead;
		String filename;
		filename = entry.resourcePath.replace("IMG_RES/", "").replace(
				"TXT_RES/", "");
		File output;
		// Archives are written as "name.zip_" and become "name.zip" only once unzipArchive renames
		// them, so the existence check in prepareDownload finds the archive only after that step.
		if (filename.indexOf(".zip") >= 0) {
			output = new File(baseDir, "res/" + filename + "_");
		} else {
			output = new File(baseDir, "res/" + filename);
		}
		FileOutputStream outputStream;

		ensureDirectory(output.getParent());
		String url;

		try {
			url = baseUrl + entry.resourcePath;
			is = new BufferedInputStream(openStream(url));
			outputStream = new FileOutputStream(output);

			while (true) {
				bytesRead = is.read(buffer);
				if (bytesRead <= 0) {
					break;
				}
				outputStream.write(buffer, 0, bytesRead);
				// bytesDone counts across all entries of the pass, so the percentage is for the
				// whole batch, not one file.
				bytesDone += bytesRead;
				sharedBytesDone = bytesDone;
				if (bytesTotal > 0) {
					// Example: bytesTotal 2000 and bytesDone 500 give 25; code 11 is sent only
					// when that value changes.
					int percent = (int) ((100 * bytesDone) / bytesTotal);
					if (percent != lastPercent) {
						lastPercent = percent;
						// progress update, percent in arg1
						Message msgForDisplay = handler.obtainMessage();
						msgForDisplay.what = 11;
						msgForDisplay.arg1 = lastPercent;
						handler.sendMessage(msgForDisplay);
					}
				}
			}
			outputStream.close();
			// Stamps the index time on the file so the next prepareDownload treats it as current.
			output.setLastModified(entry.lastModified);

		} catch (FileNotFoundException e) {
			Log.d("_ndk_", "check file ==> " + baseUrl + entry.resourcePath);
			Message msgForDisplay = handler.obtainMessage();
			msgForDisplay.what = 14;
			handler.sendMessage(msgForDisplay);
			ret = false;
		} catch (Exception e) {
			Message msgForDisplay = handler.obtainMessage();
			msgForDisplay.what = 10;
			handler.sendMessage(msgForDisplay);
			ret = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Stops the loop first, then sends code 10 with a "result" text in the bundle.
	 */
	private void reportError() {
		cancel();
		Message msgForDisplay = handler.obtainMessage();
		msgForDisplay.what = 10;
		Bundle b = new Bundle();
		b.putString("result", "DW RES Error [errcode:1]");
		msgForDisplay.setData(b);
		handler.sendMessage(msgForDisplay);
	}

	protected File writeStream(ZipInputStream is, File file) throws IOException {
		byte[] buf = new byte[10485760];
		int len;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// ZipInputStream.read returns -1 at the end of the current entry, so only that entry's
			// bytes are written.
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
		} finally {
			if (fos != null)
				fos.close();
		}
		return file;
	}

	public void prepareDownload() {
		entries = new ArrayList();
		knownNames = new HashMap();
		missingEntries = new ArrayList();

		BufferedReader reader;
		String[] arr;
		String resName;
		ResourceEntry entry;
		boolean indexReadSuccess = false;
		try {
			reader = new BufferedReader(
					new InputStreamReader(openStream(indexUrl)));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Index lines are "path|size|lastModified"; lines with fewer fields are ignored
				// apart from the "---" marker.
				arr = line.split("\\|");
				if (arr.length >= 3) {
					entry = new ResourceEntry(this);
					entry.resourcePath = arr[0];
					entry.size = Long.parseLong(arr[1]);
					entry.lastModified = Long.parseLong(arr[2]);
					entries.add(entry);
					resName = arr[0].replace("IMG_RES/", "").replace("TXT_RES/",
							"");
					knownNames.put(resName, new Object());
				} else if (line.equals("---")) {
					// Without the "---" line the index counts as incomplete, and nothing on disk
					// is pruned or downloaded.
					indexReadSuccess = true;
				}
			}

			reader.close();
		} catch (Exception e) {
			reportError();
			return;
		}
		if (!indexReadSuccess) {
			reportError();
			return;
		} else {
			File file = new File(baseDir);
			if (!file.isDirectory()) {
				file.mkdirs();
			} else if (entries.size() > 0) {
				File root = new File(file, "res");
				pruneDirectory(root, root, "");
			}

			File f = null;
			long sizeToSave = 0l;
			for (int i = 0; i < entries.size(); i++) {
				entry = (ResourceEntry) entries.get(i);
				resName = entry.resourcePath;
				resName = (baseDir + "res/" + resName).replace("IMG_RES/", "")
						.replace("TXT_RES/", "");
				f = new File(resName);
				// One second of timestamp slack: an index time of 5000 against a file time of 4500
				// is current, while a file time of 3900 makes it stale.
				if (!f.exists() || f.length() != entry.size
						|| entry.lastModified > f.lastModified() + 1000) {
					missingCount++;
					bytesTotal += entry.size;
					missingEntries.add(entry);
					// Only the bytes still to fetch count against free space, e.g. an entry of
					// 1000 with a local 400 adds 600.
					if (f.exists())
						sizeToSave += entry.size - f.length();
					else
						sizeToSave += entry.size;
				}
			}

			// not enough free space for the missing files
			if (GameActivity.mlAvailSize <= sizeToSave) {
				Message msgForDisplay = handler.obtainMessage();
				msgForDisplay.what = 14;
				handler.sendMessage(msgForDisplay);
				cancel();
				return;
			}			

			if (missingCount > 0) {
				Message msgForDisplay;
				finalTotal = bytesTotal;
				// The first pass that finds missing files clears its lists and stops after code
				// 15; since entries is null again, run would only re-read the index.
				if (!finished) {
					missingEntries = null;
					entries = null;
					knownNames = null;
					bytesTotal = 0;
					missingCount = 0;
					sharedBytesDone = 0;
					finished = true;
					// this pass only reports the size: ResumeDownRes starts the download
					cancel();
					msgForDisplay = handler.obtainMessage();
					msgForDisplay.what = 15;
					handler.sendMessage(msgForDisplay);
				} else if (sharedBytesDone > 0) {
					bytesDone = sharedBytesDone;
					bytesTotal += sharedBytesDone;
				}
			} else {
				// Nothing is missing, so the thread stops and sends code 16.
				cancel();
				Message msgForDisplay = handler.obtainMessage();
				msgForDisplay.what = 16;
				handler.sendMessage(msgForDisplay);
			}
		}
	}
	
	
	public void unzipArchive(File archive, File outputDir) throws IOException {
        FileInputStream fis = null;
        ZipInputStream ins = null;
        try {
            fis = new FileInputStream(archive);
            ins = new
            ZipInputStream(fis);
            ZipEntry entry;
            while ((entry = ins.getNextEntry()) != null) {
                    String zipEntryName = entry.getName();
                    File file = new File(outputDir, zipEntryName);
                    // Canonical paths catch names such as "../x" that would land outside
                    // outputDir; those entries are skipped.
                    if (!isWithinDirectory(outputDir, file)) {
                            Log.w(logTag, " skip zip entry " + zipEntryName);
                            continue;
                    }
                    if (entry.isDirectory()) {
                            ensureDirectory(file.getAbsolutePath());
                    } else {
                    	ensureDirectory(file.getParent());
                        writeStream(ins, file);
                    }
             }
        } finally {
             if (ins != null) {
                        ins.close();
             }
             if (fis != null) {
                  fis.close();
             }
             
             
             // The archive path must contain ".zip_"; this runs in finally, so the rename happens
             // even when extraction threw.
             String path = archive.getPath().substring(0, archive.getPath().indexOf(".zip_"));
             String path_zip = path + ".zip";
            
             Log.i(logTag, " zip " + path_zip);
             archive.renameTo(new File(path_zip));
        }
	}

	private boolean isWithinDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// The added separator keeps a base of "res/ab" from matching "res/abc".
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	protected void pruneDirectory(File root, File dir, String prefix) {
		File[] files = dir.listFiles();
		if (files == null)
			return;

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				// a zip of the index unpacks into the folder of its name
				if (knownNames.get(prefix + file.getName() + ".zip") == null)
					pruneDirectory(root, file, prefix + file.getName() + "/");
			} else if (file.isFile()) {
				// A partial download named "name.zip_" is not in knownNames, so it is deleted
				// here; directories themselves are never removed.
				pruneFile(file, prefix + file.getName());
			}
		}
	}

	protected void pruneFile(File file, String resName) {
		if (knownNames.get(resName) == null) {
			file.delete();
		}
	}

	/**
	 * Returns true whether or not mkdirs created anything.
	 */
	public boolean ensureDirectory(String path) {
		File resfile = new File(path);
		resfile.mkdirs();
		return true;
	}

	public Bundle runDownloads() {
		int i;
		Bundle bundle = new Bundle();
		String resName;
		ensureDirectory(baseDir + "res");

		String fileName;
		int index = 0;
		for (i = 0; i < missingEntries.size(); i++) {
			// a cancel from the manager stops the files that remain
			if (isInterrupted()) {
				return bundle;
			}
			ResourceEntry entry = (ResourceEntry) missingEntries.get(i);
			resName = entry.resourcePath;
			fileName = (baseDir + "res/" + resName).replace("IMG_RES/", "")
					.replace("TXT_RES/", "");
			index++;
			// A failed entry stops the whole pass; downloadEntry has already sent the error code.
			if (!downloadEntry(entry, index)) {
				cancel();
				return bundle;
			}

			if (resName.indexOf(".zip") >= 0) {
				// Example: "IMG_RES/maps.zip" gives dirName "maps", and res/maps.zip_ is unpacked
				// into res/maps/.
				String dirName = resName.substring(0, resName.indexOf(".zip")).replace("IMG_RES/", "").replace("TXT_RES/", "");

				File zipEntry = new File(fileName + "_");
				File outputFile = new File(baseDir + "res/" + dirName + "/");
				try {
					unzipArchive(zipEntry, outputFile);
				} catch (Exception e) {
				}
			}
		}
		// Code 13 is sent only after every missing entry was fetched without an interruption.
		cancel();
		Message msgForDisplay = handler.obtainMessage();
		msgForDisplay.what = 13;
		handler.sendMessage(msgForDisplay);
		return bundle;
	}

	InputStream openStream(final String resName) throws IOException {
		// A new client is built for each request; the name is passed through AppConfig.serverUrl
		// before use.
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(AppConfig.serverUrl(resName));
		HttpResponse response = httpclient.execute(request);
		int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			throw new IOException("HTTP status " + status + " for " + resName);
		}
		return response.getEntity().getContent();
	}

	public void cancel() {
		// Sets the interrupt flag that run and runDownloads poll; isInterrupted does not clear it,
		// so the thread stays stopped.
		if (!isInterrupted()) {
			interrupt();
		}
	}

	long getTotalBytes() {
		return finalTotal;
	}

	@Override
	public void run() {
		// Alternates between reading the index and downloading until an interrupt is set.
		while (!isInterrupted()) {
			if (entries == null || entries.size() == 0) {
				prepareDownload();
			} else {
				runDownloads();
			}
		}
	}
}
