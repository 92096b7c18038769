/*
 * Lists the filter groups as expandable rows, each holding a nested list driven by its own
 * FilterItemAdapter. Tapping a row flips the group's isExpanded flag and rebinds only that row,
 * while the group of active filters is always shown open. The nested adapter keeps the radio
 * choice in selectedPosition. onViewRecycled saves that choice per group title, and bindItemList
 * hands it back when it builds a new nested adapter for the same group.
 */
package app.productsearch.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.selveno.presentation.R
import org.koin.java.KoinJavaComponent

class FilterTypeAdapter(
    private val filterTypes: List<FilterTypeModel>
):RecyclerView.Adapter<FilterTypeViewHolder>() {

    private val context: Context by KoinJavaComponent.inject<Context>(Context::class.java)
    /**
     * -1 means no remembered choice. This value is handed to a nested list whose filter type has
     * no remembered choice.
     */
    private var savedPosition:Int = -1
    /**
     * Keyed by the nested list's tag, which bindItemList sets to the group title.
     */
    private val savedPositions = mutableMapOf<Any, Int>()

    private fun toggleFilter(filterType: FilterTypeModel, adapter: FilterTypeAdapter,
                             position: Int, it: View) {
        // notifyItemChanged rebinds this row. The nested adapter is still attached, so
        // bindItemList only changes its visibility and the options keep their state.
        filterType.isExpanded = !filterType.isExpanded
        adapter.notifyItemChanged(position)
    }

    private fun bindTitle(holder: FilterTypeViewHolder, filterType: FilterTypeModel){
        holder.title.text =  filterType.filterTitle
    }

    override fun getItemCount(): Int {
        return filterTypes.size
    }

    override fun onBindViewHolder(holder: FilterTypeViewHolder, position: Int) {
        val filterType = filterTypes[position]
        // The active-filters group counts as expanded regardless of its isExpanded flag.
        val expand = filterType.isActiveFilter || filterType.isExpanded
        bindTitle(holder, filterType)
        bindItemList(holder, filterType, expand)
        bindExpandIcon(holder, filterType, expand)
        bindRowState(holder, filterType, expand, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterTypeViewHolder  {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.product_filter_type, parent, false)
        return FilterTypeViewHolder(view)
    }

    override fun onViewRecycled(holder: FilterTypeViewHolder) {
        super.onViewRecycled(holder)
        val adapter = holder.itemsList.adapter as FilterItemAdapter
        // Remember the chosen item so a rebound list restores it
        val key = holder.itemsList.tag
        if (adapter.selectedPosition != RecyclerView.NO_POSITION && key != null)
            savedPositions[key] = adapter.selectedPosition

        // Detaching the adapter makes the next bind of this holder build a fresh FilterItemAdapter
        // for whichever group it then shows.
        holder.itemsList.adapter = null
    }

    private fun bindItemList(holder: FilterTypeViewHolder, filterType: FilterTypeModel, expand: Boolean){

        // A holder still carrying a non-empty nested adapter has not been recycled since its last
        // bind, as after notifyItemChanged, so only visibility is updated.
        if (holder.itemsList.adapter != null
            && holder.itemsList.adapter is FilterItemAdapter
            && (holder.itemsList.adapter as FilterItemAdapter).itemCount != 0 ) {
            holder.itemsList.visibility = if (expand) View.VISIBLE else View.GONE
            return
        }

        holder.itemsList.layoutManager = LinearLayoutManager(holder.itemsList.context)
        // Changed option rows are redrawn in place without the default change animation.
        holder.itemsList.itemAnimator = (DefaultItemAnimator() as SimpleItemAnimator).apply {
            supportsChangeAnimations = false
        }
        holder.itemsList.tag = filterType.filterTitle
        holder.itemsList.adapter = FilterItemAdapter(
            filterType.filterTitle,
            filterType.items,
            filterType.selectionType,
            savedPositions[filterType.filterTitle] ?: savedPosition
        )
        holder.itemsList.visibility = if (expand) View.VISIBLE else View.GONE
    }

    private fun bindExpandIcon(holder: FilterTypeViewHolder,filterType: FilterTypeModel, expand:Boolean){
        // The active group hides the arrow; other groups show an up arrow when expanded and a down
        // arrow when collapsed.
        if (filterType.isActiveFilter || expand) {
            if (filterType.isActiveFilter)
                holder.arrow.visibility = View.GONE
            else
                holder.arrow.setImageResource(R.drawable.ic_arrow_up)
        } else {
            holder.arrow.setImageResource(R.drawable.ic_arrow_down)
        }
        holder.arrow.contentDescription = java.lang.String.format(context.getString(R.string.cd_filter_type_expandable),filterType.filterTitle)
    }
    private fun bindRowState(holder: FilterTypeViewHolder,filterType: FilterTypeModel,
                             expand:Boolean, position: Int) {

        // isActivated mirrors the expanded state on the row view.
        holder.itemView.isActivated = expand
        if (filterType.isActiveFilter) {
            holder.itemView.contentDescription = context.getString(R.string.product_filters_active_filters_title)
        }else {
            holder.itemView.contentDescription = java.lang.String.format(context.getString(R.string.cd_filter_type_view),filterType.filterTitle)

        }

        // position is captured at bind time, so the click rebinds the row index this holder was
        // last bound with.
        holder.itemView.setOnClickListener { toggleFilter(filterType, this@FilterTypeAdapter, position, it) }
    }
}
