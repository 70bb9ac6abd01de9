package com.prilerex.hivecore

import java.io.File

/**
 * 파일 IO 제공
 */
object FileStorage {
    /**
     * 파일 삭제 함수
     * @param [targetFile] 삭제 대상이 될 파일
     * @return 성공 시 true, 실패 시 false
     */
    @Synchronized
    fun delete(targetFile: File): Boolean =
        try {
            // Returns false, not an exception, when the file does not exist or cannot be deleted.
            targetFile.delete()
        } catch (e: Exception) {
            if (Logger.coreLogEnable) e.printStackTrace()
            false
        }

    /**
     * 파일 존재 여부 확인함수
     * @param [targetFile] 탐색 대상이 될 파일
     * @return 파일 존재하면 true, 존재하지 않으면 false
     */
    @Synchronized
    fun isExistFile(targetFile: File): Boolean =
        try {
            // A directory counts as not existing. Any exception, such as a SecurityException, also
            // gives false.
            targetFile.exists() && !targetFile.isDirectory
        } catch (e: Exception) {
            false
        }

    /**
     * 파일 읽기
     * @param [sourceFile] 파일
     * @return 성공시 파일 데이터 바이트 배열, 실패시 null
     */
    @Synchronized
    fun read(sourceFile: File): ByteArray? =
        try {
            // Reads the whole file into memory. A missing file or read error gives null.
            sourceFile.readBytes()
        } catch (e: Exception) {
            if (Logger.coreLogEnable) e.printStackTrace()
            null
        }

    /**
     * 파일 쓰기
     * @param [targetFile] 생성하고자 하는 파일
     * @param [contents] 쓰고자 하는 데이터
     * @return 성공시 true, 실패시 false
     */
    @Synchronized
    fun write(targetFile: File, contents: ByteArray): Boolean =
        try {
            // Creates the file or overwrites it. The parent directory must already exist, or this
            // fails and returns false.
            targetFile.writeBytes(contents)
            true
        } catch (e: Exception) {
            if (Logger.coreLogEnable) e.printStackTrace()
            false
        }
}
