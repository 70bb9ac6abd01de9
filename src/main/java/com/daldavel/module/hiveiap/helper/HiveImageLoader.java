package com.daldavel.module.hiveiap.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.Queue;

/**
 * HIVE IAPHC 서버에서 이미지를 가져오기 위한 클래스
 *
 * 사용법:
 * HiveImageLoader loader = HiveImageLoader.getInstance(context);
 * loader.loadImage(url, HiveImageLoadingListener);
 */
public class HiveImageLoader {
    public static final Logger logger = LoggerGroup.createLogger("HiveIAP");

    // 최대 메모리 사이즈
    public static final long MEMORY_CACHE_SIZE = 4 * 1024 * 1024; // 4MByte

    // 디스크 최대 사용 사이즈
    public static final long DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MByte

    // 디스크 캐시 폴더 경로
    public String DISK_CACHE_PATH;

    // 디스크 캐시를 사용하기 위한 File 변수
    public File diskCacheDir;

    // 작업 스레드 갯수
    public static final int AVAILABLE_THREAD_COUNT = 4;

    // 이미지 로더 인스턴스
    public static volatile HiveImageLoader instance = null;

    // 이미지 요청 큐
    public Queue<HiveImageRequestData> taskQueue;

    // 작업 스레드
    public HiveImageWorker[] workers;

    // 메모리 캐시
    public LruCache<String, SoftReference<byte[]>> memoryCache = new LruCache<String, SoftReference<byte[]>>((int) MEMORY_CACHE_SIZE);

    /**
     * HIVE IAPHC 서버에서 이미지를 가져오기 위한 클래스
     * 보통은 getInstance()를 호출해서 사용.
     */
    public HiveImageLoader(Context context) {
        logger.v("[HiveIAPImageLoader] create");

        // Requests wait here until a worker thread polls them; every access goes through
        // synchronized loader methods because the queue is a plain LinkedList.
        this.taskQueue = new LinkedList<>();
        // A fixed pool of four workers, so at most four downloads run at once however many
        // requests are queued.
        this.workers = new HiveImageWorker[AVAILABLE_THREAD_COUNT];
        for (int i = 0; i < AVAILABLE_THREAD_COUNT; i++) {
            this.workers[i] = new HiveImageWorker(context);
        }

        // Cache files live under the app cache directory, so the system may clear them at any
        // time; reads treat a missing file as a miss.
        DISK_CACHE_PATH = context.getCacheDir().getPath() + "/hiveiapcache";
        diskCacheDir = new File(DISK_CACHE_PATH);
        try {
            if (!diskCacheDir.exists()) {
                // A failed mkdirs is not fatal here: writeDiskCache tries again to create the
                // parent before each write.
                diskCacheDir.mkdirs();
            }

            logger.d("[HiveIAPImageLoader] make disk cache dir success: " + DISK_CACHE_PATH);
        } catch (Exception e) {
            logger.w("[HiveIAPImageLoader] make disk cache dir failed: " + e.toString());
        }
    }

    /**
     * 작업 스레드에 작업이 들어갈 때마다 모든 스레드의 상태를 보고 작업 시도를 시킨다.<br/>
     * (작업 여부를 알아서 검사한 후 수행)
     */
    private void doWork() {
        // Every worker is poked; busy ones return at once, and idle ones start a thread that
        // drains the shared queue.
        for (HiveImageWorker worker : this.workers) {
            worker.work();
        }
    }

    /**
     * 이미지 로더 객체 반환
     */
    public static HiveImageLoader getInstance(Context context) {
        // Double-checked locking on the volatile field, so only the first caller's context is kept
        // and later contexts are ignored.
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
     * string to SHA-256 hash string
     *
     * @param text text string
     * @return hash string
     */
    private String makeToSHA256(String text) {
        // Stays null if the digest fails, which callers detect with TextUtils.isEmpty and treat as
        // a cache miss or a skipped write.
        String sha = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Uses the platform default charset, so the same URL always hashes to the same file
            // name on one device.
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexBuff = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 and dropping the first character pads each byte to two hex digits,
                // e.g. 0x0A becomes "10a" and then "0a", giving 64 characters.
                hexBuff.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
            }
            sha = hexBuff.toString();
        } catch (Exception e) {
            logger.w("[HiveIAPImageLoader] makeToSHA256 exception: " + e.toString());
        }

        return sha;
    }

    /**
     * 디스크 캐시에서 데이터 읽기
     *
     * @param url 키 URL
     * @return byte array image data
     */
    private byte[] readDiskCache(String url) {
        logger.d("[HiveIAPImageLoader] readDiskCache: " + url);

        String hash = makeToSHA256(url);
        if (TextUtils.isEmpty(hash)) {
            logger.w("[HiveIAPImageLoader] readDiskCache invaild hash string: " + hash);
            return null;
        }

        // The file name is the URL hash, which keeps arbitrary URL characters out of the path.
        File file = new File(DISK_CACHE_PATH + "/" + hash);
        if (!file.exists()) {
            logger.d("[HiveIAPImageLoader] not found disk cache file (not exception)");
            return null;
        }

        FileInputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[8096];

        try {
            in = new FileInputStream(file);

            int readlen;
            // Reads until end of stream (-1); a zero-length read would also end the loop.
            while ((readlen = in.read(buff)) > 0) {
                out.write(buff, 0, readlen);
            }

            return out.toByteArray();
        } catch (Exception e) {
            logger.w("[HiveIAPImageLoader] read file failed: " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }


            try {
                out.close();
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * 메모리 캐시에서 데이터 읽기
     *
     * @param url 키 URL
     * @return byte array image data
     */
    private byte[] readMemoryCache(String url) {
        logger.d("[HiveIAPImageLoader] readMemoryCache: " + url);

        // The entry can become null between the two get calls, and the SoftReference may already
        // be cleared, so null means a miss either way.
        return memoryCache.get(url) != null ? memoryCache.get(url).get() : null;
    }

    /**
     * 이미지 데이터를 디스크 캐시에 저장
     *
     * @param url  키 URL
     * @param data byte array image data
     */
    synchronized private void writeDiskCache(String url, byte[] data) {
        logger.d("[HiveIAPImageLoader] writeDiskCache: " + url);

        if (diskCacheDir.exists()) {
            long size = 0;
            // Sizes are summed before this write is counted, so the directory can briefly go above
            // the limit by one image.
            File[] files = diskCacheDir.listFiles();

            if (null != files) {
                for (File f : files) {
                    size += f.length();
                }
            }

            logger.i("[HiveIAPImageLoader] disk cache size: " + size);

            // When the total passes 50 MB, the whole directory is cleared instead of evicting the
            // oldest files.
            if (size > DISK_CACHE_SIZE) {
                logger.i("[HiveIAPImageLoader] disk cache size overflow. now delete cache files.");

                if (null != files) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        }

        String hash = makeToSHA256(url);
        if (TextUtils.isEmpty(hash)) {
            logger.w("[HiveIAPImageLoader] writeDiskCache invaild hash string: " + hash);
            return;
        }

        File file = new File(DISK_CACHE_PATH + "/" + hash);

        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            logger.w("[HiveIAPImageLoader] create file failed: " + e.toString());
            return;
        }

        FileOutputStream out = null;

        try {
            // Overwrites any existing file for the same URL.
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (Exception e) {
            logger.w("[HiveIAPImageLoader] write file failed: " + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 이미지 데이터를 메모리 캐시에 저장
     *
     * @param url  키 URL
     * @param data byte array image data
     */
    synchronized private void writeMemoryCache(String url, byte[] data) {
        logger.d("[HiveIAPImageLoader] writeMemoryCache: " + url);

        // The cache is sized in entry count, because sizeOf is not overridden, so the 4 MB
        // constant allows that many entries rather than bytes; the SoftReference lets the GC
        // reclaim data under memory pressure.
        memoryCache.put(url, new SoftReference<>(data));
    }

    /**
     * 이미지 로드하는 함수
     *
     * @param url      이미지 경로 URL
     * @param listener 이미지 로드 완료 이벤트 처리 리스너
     */
    synchronized public void loadImage(String url, HiveImageLoadingListener listener) {
        logger.d("[HiveIAPImageLoader] loadImage: " + url);

        // With a null listener nothing could be notified, so the request is dropped without any
        // callback.
        if (null == listener) {
            logger.w("[HiveIAPImageLoader] loadImage: " + url + " listener is null");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            logger.w("[HiveIAPImageLoader] loadImage url is empty");
            // This failure is reported on the caller's thread, unlike worker results, which are
            // posted to the main looper.
            listener.onLoadingFailed(url, "loadImage url is empty");
            return;
        }

        // Every callback for this request is posted to the main thread whatever thread called
        // loadImage.
        taskQueue.offer(new HiveImageRequestData(new Handler(Looper.getMainLooper()), url, listener));
        doWork();
    }

    /**
     * 큐에서 URL 요청 정보를 꺼내오는 함수
     *
     * @return 이미지 요청 정보
     */
    synchronized public HiveImageRequestData peekTaskQueue() {
        return taskQueue.peek();
    }

    /**
     * 큐에서 URL 요청 정보를 빼오는 함수
     *
     * @return 이미지 요청 정보
     */
    synchronized public HiveImageRequestData pollTaskQueue() {
        return taskQueue.poll();
    }

    /**
     * 메모리 또는 디스크에서 이미지 데이터를 읽어옴
     *
     * @param url 키 URL
     * @return 이미지 데이터. 없으면 null 반환
     */
    public byte[] readCache(String url) {
        // Not synchronized, so cache reads by workers can run alongside a writeCache call on
        // another thread.
        logger.d("[HiveIAPImageLoader] readCache: " + url);

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Memory is checked before disk; a disk hit is not copied back into memory.
        byte[] header = readMemoryCache(url);
        if (null != header) {
            return header;
        }

        return readDiskCache(url);
    }

    /**
     * 메모리, 디스크 캐시에 모두 이미지 데이터를 저장함
     *
     * @param url  키 URL
     * @param data 이미지 데이터
     */
    synchronized public void writeCache(String url, byte[] data) {
        logger.d("[HiveIAPImageLoader] writeCache: " + url);

        // A null data or empty url is silently skipped, so neither cache changes.
        if (null != data && !TextUtils.isEmpty(url)) {
            writeMemoryCache(url, data);
            writeDiskCache(url, data);
        }
    }
}
