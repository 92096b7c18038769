/*
 * Declares uploading a list of possibly null image strings to one case.
 */
package app.dormetec

import io.reactivex.rxjava3.core.Completable

interface UploadImagesUseCase {
    fun uploadImages(images:List<String?>, salesforceCaseId:String):Completable
}
