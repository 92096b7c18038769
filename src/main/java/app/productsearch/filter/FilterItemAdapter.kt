/*
 * Shows the options of one filter group as rows with a title, a result count and either a radio
 * button or a checkbox, chosen by selectionTypeEnum. The checked state of each option is written
 * into the item's isExpanded flag, so callers read choices back from filterItems rather than from
 * the views. In radio mode selectedPosition also holds the chosen row. Each radio click changes it
 * and redraws every row, and that redraw clears isExpanded on all other rows.
 */
package app.productsearch.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selveno.presentation.R
import java.text.ParseException
import org.koin.java.KoinJavaComponent

class FilterItemAdapter(
    private val filterTypeTitle: String,
    private val filterItems: List<BaseFilterItem>,
    private val selectionTypeEnum: FilterSelectionType,
    var selectedPosition: Int
) : RecyclerView.Adapter<FilterItemViewHolder>() {

    private val context: Context by KoinJavaComponent.inject<Context>(Context::class.java)

    /**
     * A selected option hides its count. An unselected one shows it, with a spoken label naming
     * the group and the option.
     */
    private fun bindItemCount(holder: FilterItemViewHolder, item: BaseFilterItem){
        if (!item.isSelected) {
            try {
                holder.quantity.text = item.count.toString()
                holder.quantity.apply {
                    contentDescription = java.lang.String.format(context.getString(R.string.cd_filter_type_item_option_count),
                        filterTypeTitle,item.title)
                }
            } catch (e: ParseException) {
            }
        } else {
            holder.quantity.visibility = View.GONE
        }

    }
    /**
     * selected is fixed at bind time and captured by the listeners, so a click acts on the state
     * from the last redraw.
     */
    private fun bindItemControl(holder: FilterItemViewHolder, item: BaseFilterItem, position: Int){
        val selected = (position == selectedPosition)
        when (selectionTypeEnum) {
            FilterSelectionType.RADIOBUTTON -> {
                holder.checkBox.visibility = View.GONE
                holder.radioButton.run {
                    visibility = View.VISIBLE
                    contentDescription =
                        java.lang.String.format(context.getString(R.string.cd_filter_type_item_option_select),
                            filterTypeTitle,
                            item.title)
                }
                // With no chosen row (-1), each radio mirrors its item's own isExpanded flag;
                // otherwise only the row at selectedPosition is checked.
                holder.radioButton.isChecked = if (selectedPosition == -1) item.isExpanded else selected
                holder.radioButton.setOnClickListener {
                    if (selected) item.isExpanded = false
                    // Example: with selectedPosition 2, tapping row 2 sets it to -1 and clears
                    // that item; tapping row 4 sets it to 4, and the redraw unchecks row 2.
                    selectedPosition = if (selected) -1 else position
                    notifyDataSetChanged()
                }
                // Writes the shown state back to the model, so after a redraw with
                // selectedPosition 4 every other row's isExpanded becomes false.
                item.isExpanded = holder.radioButton.isChecked
            }

            FilterSelectionType.CHECKBOX -> {
                holder.checkBox.run {
                    visibility = View.VISIBLE
                    contentDescription =
                        if (item.isSelected)
                            java.lang.String.format(context.getString(R.string.cd_filter_type_item_active_filter_option_checkbox),
                                item.title)
                        else
                            java.lang.String.format(context.getString(R.string.cd_filter_type_item_option_select),
                                filterTypeTitle,
                                item.title)
                }
                holder.radioButton.visibility = View.GONE
                // The listener is removed first because the holder may still carry one bound to a
                // different item, and setting isChecked would fire it and write into that item.
                holder.checkBox.setOnCheckedChangeListener(null)
                holder.checkBox.isChecked = item.isExpanded
                holder.checkBox.setOnCheckedChangeListener { _, isChecked -> setItemChecked(item, isChecked) }
            }
        }
        // Tapping anywhere on the row behaves like tapping its control.
        holder.itemView.setOnClickListener {
            onRowClick(this, holder, selected, position)
        }
    }

    private fun setItemChecked(item: BaseFilterItem, isChecked: Boolean) {
        item.isExpanded = isChecked
    }

    private fun onRowClick(
        adapter: FilterItemAdapter,
        holder: FilterItemViewHolder,
        selected: Boolean,
        position: Int
    ) {
        when (adapter.selectionTypeEnum) {
            FilterSelectionType.CHECKBOX -> {
                holder.checkBox.apply {
                    // Flipping the checkbox fires its change listener, which stores the new state
                    // through setItemChecked.
                    isChecked = !isChecked
                }
            }
            FilterSelectionType.RADIOBUTTON -> {
                if (selected) adapter.filterItems[position].isExpanded = false
                adapter.selectedPosition = if (selected) -1 else position
                holder.radioButton.apply {
                    // The radio state set here is replaced when notifyDataSetChanged rebinds the
                    // rows from selectedPosition and isExpanded.
                    isChecked = !isChecked
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return filterItems.size
    }

    private fun bindItemName(holder: FilterItemViewHolder, item: BaseFilterItem){
        holder.title.text = item.title
        if(item.isSelected)
            // Active options get a spoken label with only the option title; the others also name
            // the filter group.
            holder.title.contentDescription = java.lang.String.format(context.getString(R.string.cd_filter_type_item_active_filter_option_name),
                item.title)
        else
            holder.title.contentDescription = java.lang.String.format(context.getString(R.string.cd_filter_type_item_option_name),
                filterTypeTitle, item.title)

    }

    override fun onBindViewHolder(holder: FilterItemViewHolder, position: Int) {
        val item = filterItems[position]
        bindItemName(holder, item)
        bindItemCount(holder, item)

        bindItemControl(holder, item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.filter_item_row, parent, false)
        return FilterItemViewHolder(view)
    }
}
