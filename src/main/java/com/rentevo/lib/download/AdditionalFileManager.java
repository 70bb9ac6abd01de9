/*
 * Checks whether an expansion file of the expected size already sits under the app's external
 * files directory or, failing that, its internal files directory, and otherwise starts
 * DownloadActivity for a result. downloadAdditionalFile drives this: it sets sdCardMounted, calls
 * resolveFilePath to fill basePath and storageState, compares the stored length with the expected
 * size, and clears the expansion directory before a fresh download. These public fields live on
 * one shared instance, so they hold the last call's outcome. startDownloadActivity and
 * getExpansionPath read basePath from them. The free-space and network helpers stand alone.
 */
package com.rentevo.lib.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.rentevo.circle.util.CircleUtils;

import java.io.File;
import java.io.InputStream;

public class AdditionalFileManager {

	// ----------------------------------------------------
	// constants
	// ----------------------------------------------------
	public static final String expansionDir = File.separator + "expansion";
	public static final String dlcDir = File.separator + "dlcSO";
	
	// ====================================================
	// variables
	// ----------------------------------------------------
	private static AdditionalFileManager instance = null;
	private static DownloadPlaceholder helper = null;
	private static InputStream stream = null;
	private static String currentPath = "";

	public String basePath;
	public int storageState;
	public boolean forceDownload;
	public boolean sdCardMounted;

	// ====================================================
	// Singleton
	// ----------------------------------------------------
	public static AdditionalFileManager getInstance() {
		// Created on the first call; each later call returns the same object, so its fields carry
		// over between calls.
		if (instance == null)
			instance = new AdditionalFileManager();
		return instance;
	}

	private void startDownloadActivity(Activity activity, String fileUrl, String filename, long totalSize) {
		Intent intent = new Intent(activity, DownloadActivity.class);
		intent.putExtra("download_url", fileUrl);
		intent.putExtra("file_name", filename);
		// With no resolved root, DownloadActivity gets the literal string "null" rather than a
		// missing extra. Because it is started for a result, the outcome arrives in the calling
		// activity's onActivityResult.
		if (basePath == null )
			intent.putExtra("file_path", "null");
		else
			intent.putExtra("file_path", getExpansionPath());
		intent.putExtra("file_size", totalSize);
		activity.startActivityForResult(intent, 33339);
	}
	
	private long getFileLength(Context context, String filePath) {
		File additionalFile = new File(filePath);
		// -1 marks a missing file, so an existing empty file with length 0 still counts as found.
		if ( additionalFile.exists() ) {
			return additionalFile.length();
		} else {
			return -1L;	
		}
	}
	
	public int createDirectory(Context context, String path, String targetDir) {
		File dir = new File(path + targetDir);
		// Returns -1 when the directory already exists and 1 otherwise, after mkdirs creates any
		// missing parents.
		if (dir.exists())
			return -1;

		File file = new File(path, targetDir);
		file.mkdirs();
		dir = null;
		file = null;

		return 1;
	}

	public String getInternalPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
	
	public String resolveFilePath(Context context, String filename ) {
		String externalPath = getExternalPath(context);
		// This local basePath shadows the field, so neither this assignment nor the null below
		// touches the field. The caller stores the returned root itself.
		String basePath = expansionDir+File.separator+filename;
		String  filePath = null;
		long fileLength = -1L;

		//External Search
		storageState = 1;
		// storageState ends as 1 when the file is under the external root, 2 under the internal
		// root, and 0 when it is in neither. The return value is the root directory, not the file;
		// finding <external>/expansion/data.bin returns <external> with state 1.
		if (sdCardMounted) {
			fileLength = getFileLength(context, externalPath+basePath);
			if ( fileLength >= 0L )
				filePath = externalPath;
		}
		
		externalPath = null;
		
		//Internal Search
		if ( filePath == null ) {
			filePath = getInternalPath(context);
			storageState = 2;
			fileLength = getFileLength(context, filePath + basePath);
			if ( fileLength < 0L ) {
				storageState = 0;
				filePath = null;	
			}
		}
		
		basePath = null;
		return filePath;
	}
	
	public boolean startDownload(Activity activity, String fileUrl, String filename, long totalSize) {
		return downloadAdditionalFile(activity, fileUrl, filename, totalSize, false);
	}
	
	//AdditionalFile Download
	public boolean downloadAdditionalFile(Activity activity, String fileUrl, String filename, long totalSize, boolean always) {

		forceDownload = always;
		
		sdCardMounted = isExternalMounted();
		
		// Not forced: no file anywhere means clear and download. A stored file longer than
		// totalSize is deleted and restarted; a shorter one is resumed without deleting; an equal
		// one falls through to true. For example, with totalSize 1000, a length of 400 resumes,
		// 1200 restarts and 1000 returns true.
		if ( forceDownload == false) {
			basePath = resolveFilePath(activity, filename);
			CircleUtils.log("+---------------------------");
			CircleUtils.log("|downloadAdditionalFile ");
			CircleUtils.log("|isSdCardMounted "+sdCardMounted);
			CircleUtils.log("+---------------------------");

			
			if ( basePath == null ) {
				storageState = 0;
				CircleUtils.log("+---------------------------");
				CircleUtils.log("|downloadAdditionalFile New Start");
				CircleUtils.log("+---------------------------");
				deleteDirectory(activity, expansionDir);
				startDownloadActivity(activity, fileUrl, filename, totalSize);
				return false;
			}
			// Re-reads the length under basePath plus the expansion directory, the same root
			// resolveFilePath just found.
			long fileLength = getFileLength(activity, getExpansionPath() + File.separator + filename); 
			if ( totalSize < fileLength ) {
				CircleUtils.log("+---------------------------");
				CircleUtils.log("|downloadAdditionalFile Reset & Start");
				CircleUtils.log("+---------------------------");
				deleteDirectory(activity, expansionDir);
				startDownloadActivity(activity, fileUrl, filename, totalSize);
				return false;
			} else if( totalSize > fileLength ) {
				CircleUtils.log("+---------------------------");
				CircleUtils.log("|downloadAdditionalFile Resume");
				CircleUtils.log("+---------------------------");
				startDownloadActivity(activity, fileUrl, filename, totalSize);
				return false;
			}
		} else {
			// Forced: basePath is still resolved so DownloadActivity receives a path, and then the
			// old directory is cleared.
			basePath = resolveFilePath(activity, filename);
			deleteDirectory(activity, expansionDir);
			startDownloadActivity(activity, fileUrl, filename, totalSize);
			return false;
		}
		CircleUtils.log("+---------------------------");
		CircleUtils.log("|downloadAdditionalFile Complete file is Existed");
		CircleUtils.log("+---------------------------");
		return true;
	}

	public String getExpansionPath( ) {
		return basePath == null ? null: basePath + expansionDir;
	}
	
	public String getExternalPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir.toString() : null;
	}

	
	public boolean deleteDirectory(Context context, String targetDir) {
		File[] files;
		// Uses the external root first and falls back to internal only if the external directory
		// is absent. Nothing in either place counts as success.
		File deleteDir = new File( getExternalPath(context) + targetDir );
		if (!deleteDir.exists()) {
			deleteDir = new File( getInternalPath(context) + targetDir );
			if (!deleteDir.exists())
				return true;
		}

		files = deleteDir.listFiles();
		int size = files.length;
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				// Only plain files one level down are deleted, so a subdirectory left inside makes
				// the final delete fail and the method return false.
				if (files[i].isFile()) {
					files[i].delete();
				}
			}
		}
		deleteDir.delete();

		return ( !deleteDir.exists() );
	}

	public int getNetworkType(Context context) {
		int result = -1;
		boolean isAvailable = false;
		
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// -1 means there is no active, connected network; otherwise the result is the
		// ConnectivityManager TYPE_ constant of the active network.
		if ( info != null && info.isConnected() ) {
				isAvailable = true;
		}
		if ( isAvailable == true )
			result = info.getType();
		
		return result;
	}

	public long getInternalFreeSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = (long) stat.getBlockSize();
	 	// Four blocks are held back from the count; for example, 4096-byte blocks with 1000
	 	// available give 4096*996 = 4,079,616 bytes.
	 	long availableBlocks = (long) stat.getAvailableBlocks() - 4;
	 	
	 	return blockSize * availableBlocks;
	}
	
	public long getExternalFreeSpace() {
		boolean possible;
		possible = isExternalMounted();
		// Returns -1 when shared storage is not mounted. This measures the shared external storage
		// root, not getExternalFilesDir.
		if( !possible ) {
			return -1;
		}
		
		File dir = Environment.getExternalStorageDirectory();
		if( dir == null ) {
			return -1;
		}
		
		StatFs stat = new StatFs(dir.getPath());
		long blockSize = (long) stat.getBlockSize();
	    long availableBlocks = (long) stat.getAvailableBlocks() - 4;
		return blockSize * availableBlocks;
	}
	
	public boolean isExternalMounted() {
		String mediaStorageState = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so read-only media is treated as unmounted.
		return mediaStorageState.equals( Environment.MEDIA_MOUNTED );
	}

}
