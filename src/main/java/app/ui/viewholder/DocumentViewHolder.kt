/*
 * Binds a case document as a thumbnail. It decodes the document's Base64 image and loads it
 * through the Glide loader from the service locator. A tap on the icon pushes that document into
 * the shared RelaySubject for whoever is subscribed.
 */
package app.ui.viewholder

import android.content.Context
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemAvatarBinding
import koin.locator.ServiceLocator
import model.CaseDocument
import app.rx.RelaySubject
import app.util.GlideImageLoader

class DocumentViewHolder(private val context: Context,
                         private val itemViewBinding: ItemAvatarBinding,
                         private val documentIsSelected: RelaySubject<CaseDocument>) : RecyclerView.ViewHolder(itemViewBinding.root) {
    /**
     * Sends the document bound at the time of the click, which the listener captured in bind.
     */
    private fun emitDocumentSelected(document: CaseDocument, view: View?) {
        this.documentIsSelected.onNext(document)
    }

    fun bind(document: CaseDocument) {
        // The loader is looked up again from the service locator on every bind.
        val glide: GlideImageLoader = ServiceLocator.get(clazz = GlideImageLoader::class.java)
        try {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, which
            // the catch below takes.
            val decodedString: ByteArray = Base64.decode(document.image64(), Base64.DEFAULT)
            glide.loadBytesSafely(this.context, decodedString, itemViewBinding.icon)
        } catch (illegalArgumentException: IllegalArgumentException) {
            // Invalid Base64 data: the image is left unset
        }
        itemViewBinding.icon.setOnClickListener { view: View -> emitDocumentSelected(document = document, view = view) }
    }
}
