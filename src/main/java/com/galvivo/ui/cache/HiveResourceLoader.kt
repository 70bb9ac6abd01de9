package com.galvivo.ui.cache

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.Logger
import java.io.File
import java.security.MessageDigest
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hive 리소스 로더
 * - 저장 데이터 : 바이트 열 (ByteArray)
 * - 멀티 스레드 적용, 각 스레드 별도 통신 방식
 * - 클래스 생성만으로 자동 동작
 */
object HiveResourceLoader {

    enum class Offer {
        /** 대기열 맨 앞에 삽입, 리소스가 여유가 있으면 바로 작업 수행 **/
        First,
        /** 대기열에 삽입, 리소스가 여유가 있으면 바로 작업 수행 **/
        OfferWork,
        /** 대기열에 삽입만 수행, 세부 작업은 수행하지 않음 **/
        OfferOnly
    }

    // 프로퍼티 구조 설계

    /** 사용 가능한 스레드 갯수 (CPU 개수) **/
    private val AVAILABLE_THREAD_COUNT = Runtime.getRuntime().availableProcessors()

    /** 모든 코루틴 작업에 사용할 디스패쳐 **/
    private val dispatcher = Executors.newFixedThreadPool(AVAILABLE_THREAD_COUNT).asCoroutineDispatcher()

    /** 메모리 캐쉬 : LruCache 사용 **/
    private val MEMORY_CACHE_MAX_SIZE = Runtime.getRuntime().maxMemory() / 8 // 최대 램 용량의 12.5%를 캐시 사용.
    private val memoryCache = HiveLruCache(MEMORY_CACHE_MAX_SIZE.toInt())
    class HiveLruCache(maxSize : Int) : LruCache<String, ByteArray>(maxSize) {
        override fun sizeOf(key: String, value: ByteArray): Int {
            // The cache is weighed in bytes, so maxSize is a byte budget; with maxMemory() of 256
            // MB the limit is 32 MB of ByteArray data.
            return value.size
        }
    }

    /** 디스크 캐쉬 **/
    private val DISK_CACHE_PATH: String = (if (HiveCoreInitProvider.isInitContextInitialized()) HiveCoreInitProvider.getInitContext().cacheDir.path else "") + "/hiveresourceloader"
    /**
     * The factors are Int, and 1024 × 1024 × 512 = 536,870,912 still fits in Int before widening
     * to Long.
     */
    private val DISK_CACHE_MAX_SIZE: Long = 1024 * 1024 * 512  // 최대 용량, 기본 512 MB
    private val diskCacheDir = File(DISK_CACHE_PATH)
    private var diskCacheSize: Long = 0
    // 디스크 캐시 접근 카운트
    private val diskCacheAccessCount = ConcurrentHashMap<String, Int>()

    /** 작업을 수행하기 위한 코루틴 워커들 **/
    private val workers = Array(AVAILABLE_THREAD_COUNT) { i ->
        HiveResourceWorker(this, dispatcher)
    }

    /** 작업을 수신하기 위한 작업 큐 **/
    private val taskQueue : Queue<HiveResourceRequestData> by lazy {
        // The deque is chosen whenever the API level allows it, so the offerFirst branch for
        // Offer.First is only reachable on API 21 and above; below that, Offer.First falls back to
        // a plain tail insert.
        if (Build.VERSION.SDK_INT >= 21) { ConcurrentLinkedDeque<HiveResourceRequestData>() }
        else { ConcurrentLinkedQueue<HiveResourceRequestData>() }
    }

    /** 대기 중 변수 **/
    private var delayCount : Int = 0
    private var isDelayed : Boolean = delayCount > 0

    init {
        Logger.i("""
            
            [HiveResourceLoader] Created.
            Available Thread Count: ${AVAILABLE_THREAD_COUNT}
            / Memory Cache Available: ${MEMORY_CACHE_MAX_SIZE / (1024 * 1024)} MB
            
        """.trimIndent())

        // Failure here is only logged; later disk reads and writes handle their own exceptions, so
        // the loader still runs with memory cache alone.
        try {
            if (diskCacheDir.exists()) {
                diskCacheSize = diskCacheSize(diskCacheDir)
            }
            else {
                diskCacheDir.mkdirs()
            }
            Logger.i("[HiveResourceLoader] Make disk cache dir success: ${DISK_CACHE_PATH}")
        }
        catch (e: Exception) {
            Logger.e("[HiveResourceLoader] Make disk cache dir failed: ${e}")
        }
    }

    // 프로퍼티 연산자

    /**
     * 작업 큐의 내용물을 시작한다. 이 작업을 수행하는 내부에서 작업 부여를 시작하기 때문에
     * 최초 요청 이후 다음 이후에는 자동으로 작업이 진행된다.
     */
    private fun doWork() {

        // 작업
        for (worker in workers) {
            worker.work()
        }
    }

    /** 디스크 캐시 최대 용량 이하로 줄인다. **/
    private fun diskCacheRecycle() {

        Logger.i("[HiveResourceLoader] Disk cache size overflow. Now delete cache files.")

        // 해시 X 접근 횟수가 적은 순으로 정렬됨
        val sortedFileList = diskCacheAccessCount.toList().sortedBy { it.second }.toMap()

        // 파일을 순서대로 삭제한다. 목표는 최대 용량의 60% 미만
        for (hash in sortedFileList) {

            try {

                val file : File = File(DISK_CACHE_PATH + "/" + hash.key)

                if (file.exists()) {
                    val size: Long = file.length()
                    file.delete()
                    // The entry is reset to 0 rather than removed, so the hash stays in the access
                    // map after its file is gone.
                    diskCacheAccessCount.put(hash.key, 0)

                    diskCacheSize -= size
                    Logger.i("[HiveResourceLoader] Disk cache recycling. : ${size}")
                }

            } catch (e: Exception) {
                Logger.w("[HiveResourceLoader] DiskCacheRecycle failed: ${e}")
                continue
            }

            // Deletion stops once the running size drops below 60% of the limit, e.g. 0.60 × 512
            // MB ≈ 307 MB, leaving headroom so the next writes do not trigger another recycle at
            // once.
            if (diskCacheSize < DISK_CACHE_MAX_SIZE * 0.60) {
                break
            }
        }

        Logger.i("[HiveResourceLoader] Disk cache recycled. cache size: ${diskCacheSize} Byte")

        // The running total is replaced by a fresh scan of the directory, so any drift from failed
        // deletes or skipped files is corrected after each recycle.
        diskCacheSize = diskCacheSize(diskCacheDir)
    }

    /** 디스크 캐시의 용량을 구한다. **/
    private fun diskCacheSize(fileDir: File): Long {

        var size: Long = 0

        if (fileDir.isDirectory) {

            try {

                // listFiles returns null on an I/O error or when the path is not a directory; the
                // empty fallback makes that count as zero bytes.
                for (file in fileDir.listFiles() ?: emptyArray()) {

                    if (file.isDirectory) {
                        size += diskCacheSize(file)
                    }
                    else {

                        // Files found on disk but never read in this process start at count 0, so
                        // they sort first for deletion in diskCacheRecycle.
                        if (!diskCacheAccessCount.containsKey(file.name)) {
                            diskCacheAccessCount[file.name] = 0
                        }

                        size += file.length()
                    }
                }
            }
            catch (e: Exception) {
                Logger.e("[HiveResourceLoader] Disk cache size error: ${e}")
            }
        }

        Logger.i("[HiveResourceLoader] Disk cache size: ${size} (${size / (1024 * 1024)} MB)")

        return size
    }

    /** 정보를 SHA-256 해시화하여 반환한다. **/
    private fun makeToSHA256(str : String) : String? {

        var sha: String? = null

        try {

            val sh = MessageDigest.getInstance("SHA-256")

            sh.update(str.toByteArray())

            var byteData: ByteArray = sh.digest()

            var hashString: String = ""
            for (b in byteData) {
                // Each digest byte becomes two lowercase hex digits, so a SHA-256 key is always 64
                // characters, used as the cache file name.
                hashString += "%02x".format(b)
            }

            sha = hashString
        }
        catch(e : Exception) {
            e.printStackTrace()
            sha = null
        }

        return sha
    }

    /**
     * 작업 대기열에 아이템을 넣는다. 무조건 대기열에 넣고 작업 중인 스레드가 있으면 건너 뛴다.
     * Offer.First = 큐 맨 앞 삽입, 작업 수행 / Offer.OfferWork = 큐 삽입, 작업 수행 / Offer.OfferOnly = 큐 삽입만
     */
    private fun offerTaskQueue(offer : Offer = Offer.OfferWork, url: String, listener: HiveResourceLoadingListener?, handler: Handler = Handler(Looper.getMainLooper())) {

        // 비동기 작업
        CoroutineScope(dispatcher).launch {

            // url 입력이 블랭크인 경우
            if (url.isBlank()) {

                // The listener is always called through the handler, on the main looper by
                // default, even when the failure is detected on a pool thread.
                handler?.post {

                    listener?.onLoadingFailed(url, "loadImage url is empty")
                    Logger.w("[HiveResourceLoader] loadImage url is empty")
                }

                return@launch
            }

            // 리소스의 우선 로드
            if (offer == Offer.First) {

                if (Build.VERSION.SDK_INT >= 21 && taskQueue is ConcurrentLinkedDeque) {
                    // api 레벨 21 이상 및 큐가 Deque 형식일때 맨 앞에 삽입
                    Logger.i("[HiveResourceLoader] loadImage first: $url")
                    val deque = (taskQueue as ConcurrentLinkedDeque)
                    deque.offerFirst(HiveResourceRequestData(handler, url, listener))
                }
                else {
                    Logger.i("[HiveResourceLoader] loadImage: $url")
                    taskQueue.offer(HiveResourceRequestData(handler, url, listener))
                }

                // Workers are woken after the insert so the new request can be taken if a worker
                // is free.
                doWork()
            }
            // (기본) 리소스의 큐에 삽입 + 즉시 작업 수행
            else if (offer == Offer.OfferWork) {

                Logger.v("[HiveResourceLoader] loadImage: $url")

                // This calls the internal single-argument overload, which appends to the tail in
                // FIFO order.
                offerTaskQueue(HiveResourceRequestData(handler, url, listener))

                doWork()
            }
            // 리소스의 큐에 삽입만 수행
            else {

                Logger.v("[HiveResourceLoader] loadImage OfferOnly: $url")

                // Without doWork the request waits until another offer or the end of a delay
                // starts the workers.
                offerTaskQueue(HiveResourceRequestData(handler, url, listener))
            }

        } //CoroutineScope

    } // offerTaskQueue

    /** 디스크 캐시로부터 데이터를 읽어 온다. 없을 시 null. **/
    private fun readDiskCache(hashUrl: String, url: String) : ByteArray? {

        // 실재 파일을 읽어 들인다.
        val file : File = File(DISK_CACHE_PATH + "/" + hashUrl)

        if(!file.exists()) {

            Logger.d("[HiveResourceLoader] not found disk cache file (not exception) : ${url}")

            return null
        }
        else {

            var cache: ByteArray? = null

            try {

                cache = file.readBytes()

                // 메모리 캐시에도 기록
                writeMemoryCache(hashUrl, cache)
            }
            catch (fne : Exception) {
                Logger.w("[HiveResourceLoader] read file failed: ${fne}")
                return null
            }

            return cache
        }
    }

    /** 메모리 캐시로부터 데이터를 얻어 온다. 없을 시 null. **/
    private fun readMemoryCache(hashUrl: String) : ByteArray? {
        // get is called twice, and each call counts as an access that moves the entry to the
        // most-recent end of the LruCache; an eviction between the two calls can make the second
        // return null.
        return if (memoryCache.get(hashUrl) != null) memoryCache.get(hashUrl) else null
    }

    /** 디스크 캐시에 데이터를 기록한다. **/
    private fun writeDiskCache(url: String, hashUrl: String, data: ByteArray) {

        val file : File = File(DISK_CACHE_PATH + "/" + hashUrl)

        // 파일을 생성한다.
        try {

            if (file.parentFile?.exists() == false) {
                file.parentFile?.mkdirs()
            }

            if (!file.exists()) {
                file.createNewFile()
            }
        }
        catch (fne : Exception) {
            Logger.w("[HiveResourceLoader] create file failed: ${fne}")
            return
        }

        // 디스크 캐시 사용량 검사
        if (diskCacheSize > DISK_CACHE_MAX_SIZE) {
            diskCacheRecycle()
        }

        // 실재 파일에 기록한다.
        try {

            file.writeBytes(data)

            // Only the new data's length is added; if an existing file is overwritten, its old
            // length stays counted until the next full rescan.
            diskCacheSize += data.size

            Logger.d("[HiveResourceLoader] write file cached: ${url}")
        }
        catch (fne : Exception) {
            Logger.w("[HiveResourceLoader] write file failed: ${fne}")
            return
        }
    }

    /** 메모리 캐시 작성 **/
    private fun writeMemoryCache(hashUrl: String, data: ByteArray) {
        memoryCache?.put(hashUrl, data)
    }

    /** 코루틴을 일시적으로 중단한다. JS의 setTimeOut 함수와 동일한 개념 **/
    fun delayed(delayMillis : Long = Configuration.connectTimeoutSeconds * 1000L) {

        // The counter is incremented before the coroutine starts, so isDelayed is true as soon as
        // this call returns.
        Logger.i("[HiveResourceLoader] delayed. (${delayMillis} millis) / Count: ${++delayCount}")

        CoroutineScope(dispatcher).launch {

            // 복수의 딜레이의 설정 가능. 설정에 따라 카운트 수를 감산한다. 0 이하가 되었을때 모든 딜레이가 끝난 것
            delay(delayMillis)

            delayCount--

            Logger.i("[HiveResourceLoader] delay end. / Count: ${delayCount}")

            // Workers restart only when the last outstanding delay ends; overlapping delays each
            // decrement, and only the final one calls doWork.
            if (delayCount <= 0) {
                doWork()
            }
        }
    }

    /** 딜레이 상태 확인 **/
    internal fun isDelayed() : Boolean {
        return delayCount > 0
    }

    /**
     * 리소스 로드를 수신한다.
     * @param listener 로딩 결과를 전달 받는 리스너
     * @param handler  리스너로 전달하기 위한 핸들러, 미 지정 시 메인 스레드로 설정
     */
    fun loadResource(url: String, listener: HiveResourceLoadingListener?, handler: Handler = Handler(Looper.getMainLooper())) {
        offerTaskQueue(Offer.OfferWork, url, listener, handler)
    }

    fun loadResourceFirst(url: String, listener: HiveResourceLoadingListener?, handler: Handler = Handler(Looper.getMainLooper())) {
        offerTaskQueue(Offer.First, url, listener, handler)
    }

    /** 캐시가 있을 시에만 즉시 반환한다. 없을 시 작업 대기열에 추가한다. **/
    fun loadResourceImmediately(url: String) : ByteArray? {

        val cache : ByteArray? = readCache(url)

        if (cache != null) {
            return cache
        }
        else {
            // No listener is attached; the request only preloads the cache, so a later call can
            // find the data.
            offerTaskQueue(Offer.OfferOnly, url, null)
            return null
        }
    }

    /** 캐시 영역에 대한 시도 **/

    /** 작업 큐에 요청 데이터를 추가한다. 큐의 구조에 따라 당연하게 가장 먼저 들어온 요청을 먼저 처리한다. **/
    internal fun offerTaskQueue(requestData: HiveResourceRequestData) {
        taskQueue.offer(requestData)
    }

    /** 작업 큐에서 가장 요청 데이터를 엿 본다 (빼지는 않음) **/
    internal fun peekTaskQueue() : HiveResourceRequestData? {
        return taskQueue.peek()
    }

    /** 작업 큐에서 가장 요청 데이터를 뽑는다. **/
    internal fun pollTaskQueue() : HiveResourceRequestData? {
        return taskQueue.poll()
    }

    /** 캐시를 읽는다. 메모리 -> 디스크 순서로 읽기 시도 **/
    internal fun readCache(url: String): ByteArray? {

        // url 입력이 블랭크인 경우
        if (url.isBlank()) {
            return null
        }

        val hashUrl = makeToSHA256(url)

        // SHA-256 해시화가 블랭크인 경우
        if (hashUrl.isNullOrBlank()) {
            Logger.w("[HiveResourceLoader] readDiskCache invaild hash string: ${hashUrl}")
            return null
        }

        // 캐시의 접근 카운트 +1 / 비동기 처리, 없는 경우 추가
        CoroutineScope(dispatcher).launch {
            // The read-then-put is not atomic, so two concurrent reads of the same hash can both
            // store the same count and lose one increment.
            diskCacheAccessCount.put(hashUrl, (diskCacheAccessCount[hashUrl] ?: 0) + 1)
        }

        val cache = readMemoryCache(hashUrl) ?: readDiskCache(hashUrl, url)

        return cache
    }

    /** 캐시에 기록한다. 메모리 -> 디스크 순서로 쓰기 시도 **/
    internal fun writeCache(url: String, data: ByteArray?) {

        // 비동기
        CoroutineScope(dispatcher).launch {

            // Blank URLs and null data are dropped silently, with no log.
            if (url.isBlank() || data == null) return@launch

            val hashUrl = makeToSHA256(url)

            // SHA-256 해시화가 블랭크인 경우
            if (hashUrl.isNullOrBlank()) {
                Logger.w("[HiveResourceLoader] writeDiskCache invaild hash string: ${hashUrl}")
                return@launch
            }

            // Memory is written before disk, so a reader can see the data before the file exists.
            writeMemoryCache(hashUrl, data)
            writeDiskCache(url, hashUrl, data)
        }
    }
}
