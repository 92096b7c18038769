/*
 * Binds one GenericModuleData to a callout row: its text, optional text and card colours given as
 * strings, and a click that hands the module to DeepLinkHandler.routeModule. A colour string gets
 * a leading '#' if it lacks one before it goes to Color.parseColor. A bad text colour is ignored,
 * while a bad background falls back to the default card colour. create inflates
 * item_callout_module and wraps it in ItemGenericModuleBinding.
 */
package app.genericmodule

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.selveno.domain.models.genericLayout.GenericModuleData
import databinding.ItemGenericModuleBinding
import resources.ColorResources
import com.selveno.presentation.R
import app.util.DeepLinkHandler

class CalloutViewHolder(
    private val lifecycleOwner: LifecycleOwner,
    private val activityContext: Activity,
    private val binding: ItemGenericModuleBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(genericModuleData: GenericModuleData) {
        bindData(genericModuleData)
    }

    private fun bindData(data: GenericModuleData) {
        binding.calloutText.text = data.text

        // For example, "00FF00" becomes "#00FF00" and parses. A colour name such as "red" becomes
        // "#red", which parseColor rejects, so the text keeps its current colour.
        val textColor = data.textColor
        // An empty string leaves whatever text color the layout already has.
        if (textColor.isNotEmpty()) {
            try {
                binding.calloutText.setTextColor(Color.parseColor(formatColorString(textColor)))
            } catch (e: IllegalArgumentException) {
                // A value that cannot be parsed keeps the current text color.
            }
        }

        val backgroundColor = data.bgColor
        // An empty value keeps the card's current background. A value that cannot be parsed falls
        // back to the default card background instead of failing the bind.
        if (backgroundColor.isNotEmpty()) {
            try {
                binding.calloutCard.setCardBackgroundColor(Color.parseColor(formatColorString(backgroundColor)))
            } catch (e: IllegalArgumentException) {
                // ColorResources.defaultCardBackground is a resource id, so ContextCompat.getColor
                // turns it into an ARGB value first.
                binding.calloutCard.setCardBackgroundColor(
                    ContextCompat.getColor(activityContext, ColorResources.defaultCardBackground)
                )
            }
        }

        // The container gets a click listener only when there is a link to route to.
        if (data.link.isNotEmpty()) {
            binding.calloutContainer.setOnClickListener { onLinkClicked(data) }
        } else {
            // Clearing matters because RecyclerView reuses this holder: a row without a link would
            // otherwise keep the previous module's listener.
            binding.calloutContainer.setOnClickListener(null)
        }
    }

    // Color.parseColor needs the leading '#'
    private fun formatColorString(colorString: String) =
        if (!colorString.startsWith('#')) "#$colorString" else colorString

    private fun onLinkClicked(data: GenericModuleData) {
        // "Callout" is passed to the deep link router along with the module data.
        DeepLinkHandler.routeModule(activityContext, data, "Callout")
    }

    companion object {
        @JvmStatic
        fun create(
            context: Activity,
            lifecycleOwner: LifecycleOwner,
            layoutInflater: LayoutInflater,
            viewGroup: ViewGroup
        ): CalloutViewHolder {
            // attachToRoot is false because the RecyclerView attaches the row view itself.
            val view = layoutInflater.inflate(R.layout.item_callout_module, viewGroup, false)
            return CalloutViewHolder(
                lifecycleOwner = lifecycleOwner,
                activityContext = context,
                binding = ItemGenericModuleBinding.bind(view),
            )
        }
    }
}
