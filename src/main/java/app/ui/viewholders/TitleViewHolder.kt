/*
 * Header row whose only job is to set a caller-supplied title string on its text view.
 */
package app.ui.viewholders

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.HeaderBinding

class TitleViewHolder(itemViewBinding: HeaderBinding) : RecyclerView.ViewHolder(itemViewBinding.root) {
  private val binding = itemViewBinding

  fun setTitle(title: String) {
    binding.titleText.text = title
  }
}
