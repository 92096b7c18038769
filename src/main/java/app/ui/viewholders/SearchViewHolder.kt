/*
 * Search-bar row that feeds typed text into a Filterable's filter. Text change events are mapped
 * to strings, deduplicated and passed to the filter. Blank text filters with an empty string and
 * swaps the clear button back to the search icon. The subscription is created in init, handed out
 * through getSearchSubscription for disposal, and recreated by bind once it has been disposed.
 * Both the clear button and the keyboard's search action hide the soft keyboard.
 */
package app.ui.viewholders

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import app.ui.binding.SearchBarBinding
import io.reactivex.disposables.Disposable

class SearchViewHolder(
  context: Context,
  private val filter: Filterable,
  itemViewBinding: SearchBarBinding
) : RecyclerView.ViewHolder(itemViewBinding.root) {
  private val binding = itemViewBinding

  /**
   * bind replaces this after disposal, so a caller holding the old Disposable has to fetch the new
   * one again.
   */
  private var subscription: Disposable
  private val etSearchCriteria: EditText = itemViewBinding.searchInput
  private val ivCleanText: ImageView = itemViewBinding.firstButton
  private val ivSearchIcon: ImageView = itemViewBinding.secondButton

  init {
    etSearchCriteria.clearFocus()
    setupClearButton(context)

    ivCleanText.visibility = View.GONE
    ivSearchIcon.visibility = View.VISIBLE

    // The owner disposes the subscription through getSearchSubscription when the row is
    // recycled, and bind subscribes again when the row is shown once more.
    subscription = observeSearchText(filter)

    setupSearchAction(context)
  }

  // region Clear Button
  private fun setupClearButton(context: Context) {
    ivCleanText.setOnClickListener { onClearClicked(context, it) }
  }

  private fun onClearClicked(context: Context, view: View) {
    // Setting empty text fires a text change, which the observer turns into filtering with "" and
    // the icon swap.
    etSearchCriteria.setText("")

    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
  }
  // endregion

  // region Keyboard Handling
  private fun setupSearchAction(context: Context) {
    etSearchCriteria.setOnEditorActionListener { view, actionId, event ->
      onEditorAction(context, view, actionId, event)
    }
  }

  private fun onEditorAction(context: Context, view: TextView, actionId: Int, event: KeyEvent?): Boolean {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
    // Returning false leaves the action unconsumed, so the editor's default handling still runs
    // after the keyboard is hidden.
    return false
  }
  // endregion

  // region Text Observer
  private fun observeSearchText(filterable: Filterable): Disposable {
    // textChangeEvents emits the current text on subscribe, so each new subscription runs the
    // filter once with whatever is already typed.
    return RxTextView.textChangeEvents(etSearchCriteria)
      .map { event ->
        extractText(event)
      }
      .distinctUntilChanged()
      .subscribe { sequence ->
        onSearchTextChanged(filterable, sequence)
      }
  }

  private fun extractText(event: TextViewTextChangeEvent): String {
    return event.text().toString()
  }

  private fun onSearchTextChanged(filter: Filterable, sequence: String) {
    // Whitespace-only text counts as blank; for example, "  " clears the filter instead of
    // searching for spaces.
    if (sequence.isNotBlank()) {
      filter.filter.filter(sequence)
      ivCleanText.visibility = View.VISIBLE
      ivSearchIcon.visibility = View.GONE
    } else {
      ivCleanText.visibility = View.GONE
      ivSearchIcon.visibility = View.VISIBLE
      filter.filter.filter("")
    }
  }

  fun getSearchSubscription(): Disposable {
    return subscription
  }

  fun bind() {
    // Subscribes again only if the owner disposed the previous subscription, which avoids stacking
    // duplicate subscriptions on rebinds.
    if (subscription.isDisposed) subscription = observeSearchText(filter)
  }
  // endregion
}
