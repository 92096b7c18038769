/*
 * Turns the user's chosen images into compressed JPEGs, keeps a Base64 copy of each keyed by its
 * slot position, and sends all stored copies to the upload use case on request. compressImage
 * scales and compresses off the main thread, stores the encoding and publishes a preview;
 * removeImage drops a slot; uploadImages sends what remains. Outcomes reach observers through the
 * LiveData fields, and pending work is dropped when the observed lifecycle reaches ON_DESTROY.
 */
package selveno.raldalix.presentation.ui.addimages

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.HashMap
import logging.Logger as CustomLoggingHandler

import app.dormetec.UploadImagesUseCase

class UploadImagesViewModel(private val logger: CustomLoggingHandler, private val uploadImagesUseCase: UploadImagesUseCase) : ViewModel(), LifecycleObserver {
  private val disposables = CompositeDisposable()
  /**
   * Compressing again at the same position replaces the earlier string. Upload order follows
   * HashMap iteration, not position order.
   */
  private val encodedImages = HashMap<Int, String>() // position, imageString

  val compressedBitmap = MutableLiveData<Bitmap>()
  val compressionError = MutableLiveData<Throwable>()
  val uploadSuccess = MutableLiveData<Boolean>()
  val uploadError = MutableLiveData<Throwable>()
  val noImagesError = MutableLiveData<Throwable>()

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun clear() {
    disposables.clear()
  }

  fun compressImage(bitmap: Bitmap, position: Int) {
    // Any exception from compressBitmap, including a failed compress, goes to the error branch,
    // which logs it and posts it to compressionError.
    Single.fromCallable<Bitmap> {
      compressBitmap(
        bitmap = bitmap,
        position = position
      )
    }
      .subscribeOn(Schedulers.computation())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        {
          compressedBitmap.postValue(it)
        },
        {
          logger.sendLog(CustomLoggingHandler.ERROR, logTag, "Error processing/compressing image from intent: ${it.message}")
          compressionError.postValue(it)
        }
      ).addTo(disposables)
  }

  fun removeImage(position: Int) {
    encodedImages.remove(position)
  }

  fun uploadImages(salesforceCaseId: String) {
    // This takes a snapshot of the values at call time, so images compressed later are not part of
    // this upload.
    val images = encodedImages.values.toList()

    if (images.isEmpty()) {
      noImagesError.postValue(Throwable("User hasn't taken or uploaded any images yet"))
      return
    }

    uploadImagesUseCase.uploadImages(
      images = images,
      salesforceCaseId = salesforceCaseId
    )
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { uploadSuccess.postValue(true) },
        { uploadError.postValue(it) }
      ).addTo(disposables)
  }

  private fun compressBitmap(bitmap: Bitmap, position: Int): Bitmap {
    val outputStream = ByteArrayOutputStream()
    val scaledBitmap = scaleIfNecessary(bitmap)

    val success = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream)
    if (!success) {
      throw Throwable("Could not compress image")
    } else {
      val byteArray = outputStream.toByteArray()
      storeEncoded(byteArray, position)
      // Decoding the compressed bytes gives a preview that matches what will be uploaded rather
      // than the original bitmap.
      return BitmapFactory.decodeStream(ByteArrayInputStream(byteArray))
    }
  }

  private fun scaleIfNecessary(bitmap: Bitmap): Bitmap {
    val pixels = bitmap.width * bitmap.height
    if (pixels > FULL_HD_TOTAL_PIXELS) {
      // This is integer division. A 4000x3000 image has 12,000,000 pixels, giving ratio 5, so it
      // becomes 800x600. Images under twice the Full HD pixel count give ratio 1 and stay
      // unscaled.
      val ratio = pixels / FULL_HD_TOTAL_PIXELS
      if (ratio > 1) {
        val sampleSize = ratio

        val width = bitmap.width / sampleSize
        val height = bitmap.height / sampleSize

        return try {
          Bitmap.createScaledBitmap(bitmap, width, height, true)
        } catch (e: IllegalArgumentException) {
          logger.sendLog(CustomLoggingHandler.ERROR, logTag, "scaleBitmapIfNecessary had an error. ${e.message}", true)
          bitmap
        }
      }
    }

    return bitmap
  }

  private fun storeEncoded(byteArray: ByteArray, position: Int) {
    // Produces one unbroken line with no trailing padding, using the URL-safe alphabet.
    val encodedString = Base64.encodeToString(byteArray, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
    encodedImages[position] = encodedString
  }

  companion object {
    /**
     * 1920 x 1080 = 2,073,600 pixels.
     */
    private const val FULL_HD_TOTAL_PIXELS = 1920 * 1080
    private val logTag = UploadImagesViewModel::class.java.simpleName
  }
}
