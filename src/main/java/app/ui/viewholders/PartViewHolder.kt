/*
 * Checkbox row for a failed part. bind shows the part's current selection and lets the whole row
 * toggle the box. Each later toggle writes back to the part and emits on the shared subject.
 * Subscriptions collect in a CompositeDisposable that the owner reaches through
 * getCompositeDisposable.
 */
package app.ui.viewholders

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import app.claims.RheemFailedPart
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import app.ui.binding.CheckRowBinding
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.Subject

class PartViewHolder(
  itemViewBinding: CheckRowBinding,
  isPartSelected: Subject<Boolean>
) : RecyclerView.ViewHolder(itemViewBinding.root) {
  private val compositeDisposable: CompositeDisposable = CompositeDisposable()
  private val itemViewBinding = itemViewBinding
  private val isPartSelected = isPartSelected

  fun bind(rheemFailedPart: RheemFailedPart) {
    val checkBox = itemViewBinding.checkBox

    checkBox.isChecked = rheemFailedPart.isSelected
    itemViewBinding.descriptionText.text = rheemFailedPart.componentItemNumber

    // A tap anywhere on the row flips the checkbox, and that change then flows through
    // checkedChanges below.
    itemViewBinding.contentLayout.setOnClickListener { onCheckBoxClicked(checkBox, it) }

    // checkedChanges emits the current state on subscribe; skip(1) drops it, so only later toggles
    // update the part and emit.
    RxCompoundButton.checkedChanges(checkBox)
      .skip(1L)
      .subscribe { isChecked ->
        onPartChecked(rheemFailedPart, isChecked)
      }
      .addTo(compositeDisposable)
  }

  private fun onCheckBoxClicked(checkBox: AppCompatCheckBox, view: View) {
    checkBox.isChecked = !checkBox.isChecked
  }

  private fun onPartChecked(part: RheemFailedPart, isChecked: Boolean) {
    part.isSelected = isChecked
    isPartSelected.onNext(isChecked)
  }

  fun getCompositeDisposable(): CompositeDisposable {
    return compositeDisposable
  }
}
