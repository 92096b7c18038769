/*
 * Hands the list, null entries included, and the case id to DataRepository.uploadImages; nulls are
 * neither filtered nor checked here.
 */
package app.dormetec

import app.data2.DataRepository
import io.reactivex.rxjava3.core.Completable

class UploadImagesUseCaseImpl(private val raldalixRepository: DataRepository): UploadImagesUseCase {
    override fun uploadImages(images: List<String?>, salesforceCaseId:String):Completable {
        return raldalixRepository.uploadImages(images,salesforceCaseId)
    }

}
