package com.galvivo.social

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import java.io.ByteArrayOutputStream

/**
 * Picks a picture with the system's picker, in a HiveUiActivity: from the gallery as base64 of the
 * encoded image, or from a chooser as its Uri.
 */
object HivePicture {
    private const val TAG = "[HivePicture]"
    private const val REQUEST_CODE_PICK_PICTURE = 41392

    interface HivePictureResultListener {
        fun onHivePictureResult(resultAPI: ResultAPI, base64: String?)
    }

    interface ChooserResultListener {
        fun onChooserResult(result: ResultAPI, uri: Uri?)
    }

    private val canceled get() = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelGetPictureFromGallery)

    private fun failed(message: String?) = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailGetPictureFromGallery, message)

    /** Starts [intent] for its result; [onPicked] hears the activity and the picked Uri, or null when canceled. */
    private fun pick(intent: Intent, onPicked: (Activity, Uri?) -> Unit) =
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    activity.startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE)
                }

                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                    super.onActivityResult(activity, requestCode, resultCode, data)
                    if (requestCode != REQUEST_CODE_PICK_PICTURE) return
                    onPicked(activity, if (resultCode == Activity.RESULT_OK) data?.data else null)
                    activity.finish()
                }
            })

    /** A picture of the gallery, scaled to at most [maxSize] pixels a side, encoded as [format] ("PNG", "JPEG") at [quality]. */
    fun getPictureFromGallery(maxSize: Int, format: String, quality: Int, listener: HivePictureResultListener) =
            pick(Intent(Intent.ACTION_PICK).setType("image/*")) { activity, uri ->
                if (uri == null) return@pick listener.onHivePictureResult(canceled, null)
                try {
                    val bitmap = activity.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                            ?: return@pick listener.onHivePictureResult(failed("not an image: $uri"), null)
                    val scale = minOf(1f, maxSize.toFloat() / maxOf(bitmap.width, bitmap.height))
                    val scaled = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
                    val bytes = ByteArrayOutputStream()
                    scaled.compress(Bitmap.CompressFormat.valueOf(format.uppercase()), quality, bytes)
                    listener.onHivePictureResult(ResultAPI(), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                } catch (e: Exception) {
                    LoggerImpl.d(TAG, "getPictureFromGallery: $e")
                    listener.onHivePictureResult(failed(e.message), null)
                }
            }

    /** A picture's Uri, from the system's chooser of pictures. */
    fun getPictureFromChooser(listener: ChooserResultListener) =
            pick(Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null)) { _, uri ->
                listener.onChooserResult(if (uri == null) canceled else ResultAPI(), uri)
            }
}
