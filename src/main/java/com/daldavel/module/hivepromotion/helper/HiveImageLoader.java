/*
 * Caches downloaded image bytes and hands load requests to a fixed pool of workers. loadImage
 * checks the request, queues it with a main-thread Handler and wakes every worker. An idle worker
 * drains the queue through peekTaskQueue and pollTaskQueue, tries readCache first and, on a miss,
 * downloads the image and stores it through writeCache. Lookups try memory first, then a disk
 * directory whose file names are SHA-256 hex digests of the URL. The queue and every cache write
 * share the loader's monitor, and getInstance creates the single instance lazily.
 */
package com.daldavel.module.hivepromotion.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.daldavel.module.hivepromotion.base.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.Queue;

public class HiveImageLoader {

    private static final long MEMORY_CACHE_SIZE = (1024 * 1024) * 4;
    /**
     * 50 * 1024 * 1024 = 52428800 bytes, which writeDiskCache compares with the summed length of
     * the files in the cache directory.
     */
    private static final long DISK_CACHE_SIZE = (1024 * 1024) * 50;
    private static final int AVAILABLE_THREAD_COUNT = 4;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed loader.
     */
    private static volatile HiveImageLoader instance;

    private String DISK_CACHE_PATH;

    /**
     * Values are held through SoftReference, so the garbage collector may clear them; a cleared
     * entry then reads as a miss and the lookup falls through to disk.
     */
    private LruCache<String, SoftReference<byte[]>> memoryCache = new LruCache<String, SoftReference<byte[]>>((int)MEMORY_CACHE_SIZE);
    private HiveImageWorker[] workers;
    /**
     * A plain LinkedList is not thread-safe on its own; after construction it is touched only
     * inside the synchronized loadImage, peekTaskQueue and pollTaskQueue.
     */
    private Queue<HiveImageRequestData> taskQueue;
    private File diskCacheDir;

    private HiveImageLoader(Context context) {
        Logger.v("[HiveIAPImageLoader] create");
        taskQueue = new LinkedList<HiveImageRequestData>();
        workers = new HiveImageWorker[AVAILABLE_THREAD_COUNT];

        // Every worker keeps the context passed here and later uses it to fetch this same loader.
        for (int i = 0; i < AVAILABLE_THREAD_COUNT; i++)
            workers[i] = new HiveImageWorker(context);

        // The directory lives under the app's cache directory, which Android may clear when
        // storage runs low.
        DISK_CACHE_PATH = context.getCacheDir().getPath()+"/hiveiapcache";
        diskCacheDir = new File(DISK_CACHE_PATH);
        try {
            if (!diskCacheDir.exists())
                diskCacheDir.mkdirs();
            Logger.d("[HiveIAPImageLoader] make disk cache dir success: " + DISK_CACHE_PATH);
        } catch (Exception e) {
            Logger.w("[HiveIAPImageLoader] make disk cache dir failed: " + e.toString());
        }
    }

    private void doWork() {
        for (HiveImageWorker worker : workers)
            worker.work();
    }

    /**
     * Only the first call's context is used; later calls return the existing loader, whatever
     * context they pass.
     */
    public static HiveImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (HiveImageLoader.class) {
                if (instance == null) {
                    instance = new HiveImageLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the 64-character lowercase hex form of the 32-byte SHA-256 digest of the key's
     * default-charset bytes, or null if hashing throws.
     */
    private String makeToSHA256(String key) {
        String SHA = null;
        try {
            MessageDigest sh = MessageDigest.getInstance("SHA-256");
            sh.update(key.getBytes());
            byte[] byteData = sh.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two digits with any
                // leading zero: byte 0x0a gives 10 + 256 = 266, then "10a", then "0a".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            SHA = sb.toString();
        } catch(Exception e) {
            Logger.w("[HiveIAPImageLoader] makeToSHA256 exception: " + e.toString());
        }
        return SHA;
    }

    /**
     * Returns the cached file's bytes, or null when hashing fails, no file exists or reading
     * throws.
     */
    private byte[] readDiskCache(String url) {
        Logger.d("[HiveIAPImageLoader] readDiskCache: " + url);
        String keystring = makeToSHA256(url);

        if (TextUtils.isEmpty(keystring)) {
            Logger.w("[HiveIAPImageLoader] readDiskCache invaild hash string: " + keystring);
            return null;
        }

        File file = new File(DISK_CACHE_PATH + "/" + keystring);
        if (!file.exists()) {
            Logger.d("[HiveIAPImageLoader] not found disk cache file (not exception)");
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[8096];
        int len = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // read returns -1 at end of file, which ends the loop; the 8096-byte buffer only sets
            // the chunk size.
            while ((len = fis.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            Logger.w("[HiveIAPImageLoader] read file failed: " + e.toString());
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
            }
            try {
                baos.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Returns null both for a missing key and for an entry whose soft reference was cleared.
     */
    private byte[] readMemoryCache(String url) {
        Logger.d("[HiveIAPImageLoader] readMemoryCache: " + url);
        if (memoryCache.get(url) != null)
            return memoryCache.get(url).get();
        else
            return null;
    }

    /**
     * Synchronized on the loader, like writeMemoryCache and writeCache, so concurrent workers
     * cannot interleave the size check, the wipe and the write.
     */
    private synchronized void writeDiskCache(String url, byte[] data) {
        Logger.d("[HiveIAPImageLoader] writeDiskCache: " + url);

        long curdiskcachesize = 0;

        // The size is summed before the new entry is written, so the file about to be stored is
        // not counted and this pass never removes it.
        if (diskCacheDir.exists()) {
            File[] filelist = diskCacheDir.listFiles();
            if (filelist != null) {
                for (File file : filelist)
                    curdiskcachesize += file.length();
            }

            Logger.i("[HiveIAPImageLoader] disk cache size: " + curdiskcachesize);
            // Over the limit the whole disk cache is wiped
            if (curdiskcachesize > DISK_CACHE_SIZE) {
                Logger.i("[HiveIAPImageLoader] disk cache size overflow. now delete cache files.");
                if (filelist != null) {
                    for (File file : filelist)
                        file.delete();
                }
            }
        }

        String keystring = makeToSHA256(url);
        if (TextUtils.isEmpty(keystring)) {
            Logger.w("[HiveIAPImageLoader] writeDiskCache invaild hash string: " + keystring);
            return;
        }

        File file = new File(DISK_CACHE_PATH + "/" + keystring);
        try {
            // Recreates the cache directory if it has disappeared since the constructor ran.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            if (!file.exists())
                file.createNewFile();
        } catch (Exception e) {
            Logger.w("[HiveIAPImageLoader] create file failed: " + e.toString());
            return;
        }

        FileOutputStream fos = null;
        try {
            // Opening without append truncates an existing file, so a repeated URL overwrites its
            // earlier bytes.
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            Logger.w("[HiveIAPImageLoader] write file failed: " + e.toString());
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
            }
        }
    }

    private synchronized void writeMemoryCache(String url, byte[] data) {
        Logger.d("[HiveIAPImageLoader] writeMemoryCache: " + url);
        memoryCache.put(url, new SoftReference<byte[]>(data));
    }

    /**
     * With a null listener the request is dropped with only a log line; with an empty URL the
     * failure is reported at once on the caller's thread.
     */
    public synchronized void loadImage(String url, HiveImageLoadingListener listener) {
        Logger.d("[HiveIAPImageLoader] loadImage: " + url);
        if (listener == null) {
            Logger.w("[HiveIAPImageLoader] loadImage: " + url + " listener is null");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Logger.w("[HiveIAPImageLoader] loadImage url is empty");
            listener.onLoadingFailed(url, "loadImage url is empty");
            return;
        }

        // The Handler is bound to the main looper, so the worker's success and failure callbacks
        // run on the main thread.
        taskQueue.offer(new HiveImageRequestData(new Handler(Looper.getMainLooper()), url, listener));
        // Wakes all four workers; busy ones return at once, and idle ones start a thread to drain
        // the queue.
        doWork();
    }

    public synchronized HiveImageRequestData peekTaskQueue() {
        return taskQueue.peek();
    }

    /**
     * Can return null even after a non-null peek, because another worker may take the item in
     * between; the worker loop skips that case.
     */
    public synchronized HiveImageRequestData pollTaskQueue() {
        return taskQueue.poll();
    }

    /**
     * Tries memory before disk; a disk hit is returned without being copied back into the memory
     * cache.
     */
    public byte[] readCache(String url) {
        Logger.d("[HiveIAPImageLoader] readCache: " + url);

        if (TextUtils.isEmpty(url))
            return null;

        byte[] ret = null;
        ret = readMemoryCache(url);
        if (ret != null)
            return ret;

        ret = readDiskCache(url);
        return ret;
    }

    /**
     * Ignores empty URLs and null data; otherwise stores the bytes in memory and then on disk
     * while holding the loader's monitor.
     */
    public synchronized void writeCache(String url, byte[] data) {
        Logger.d("[HiveIAPImageLoader] writeCache: " + url);
        if (TextUtils.isEmpty(url) || data == null)
            return;

        writeMemoryCache(url, data);
        writeDiskCache(url, data);
    }
}
