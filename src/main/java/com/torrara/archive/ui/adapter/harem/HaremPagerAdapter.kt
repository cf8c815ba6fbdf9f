/*
 * Pages a flat slot list into fixed-size grids, one RecyclerView page per pageSize slots. Each
 * bind inflates one slot view per slot on that page into the page's grid. setData swaps the whole
 * list and redraws every page, so the page count follows the new list size.
 */
package com.torrara.archive.ui.adapter.harem

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.data.model.remote.harem.HaremSlotData
import com.torrara.archive.databinding.ItemHaremPageBinding
import com.torrara.archive.databinding.ItemHaremSlotBinding

/**
 * The harem pager: each page shows pageSize palace slots; a slot without aiId is empty.
 */
class HaremPagerAdapter(
    private val context: Context,
    private var slots: List<HaremSlotData>,
    private val pageSize: Int
) : RecyclerView.Adapter<HaremPagerAdapter.ViewHolder>() {

    /**
     * Rounds up so a partly filled last page still counts: 10 slots with pageSize 4 give (10 + 3)
     * / 4 = 3 pages, the last holding 2 slots. pageSize has to be above zero for this division.
     */
    val pageCount: Int
        get() = (slots.size + pageSize - 1) / pageSize

    class ViewHolder(val binding: ItemHaremPageBinding) : RecyclerView.ViewHolder(binding.root)

    fun setData(slots: List<HaremSlotData>) {
        /**
         * Redrawing everything is needed because the page count itself may change with the new
         * list.
         */
        this.slots = slots
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemHaremPageBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = pageCount

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val grid = holder.binding.grid
        // A recycled page still holds the slot views of the page it showed before, so they are
        // removed before new ones are added.
        grid.removeAllViews()
        // Takes this page's slice: position 2 with pageSize 4 skips 8 slots and shows slots 8 and
        // 9 of a 10-slot list.
        slots.drop(position * pageSize).take(pageSize).forEach { slot ->
            val item = ItemHaremSlotBinding.inflate(LayoutInflater.from(context), grid, false)
            // A slot counts as empty only when aiId is null; its name is then replaced by the
            // placeholder label.
            item.name.text = if (slot.aiId == null) "空位" else slot.aiName
            // The avatar is loaded from slot.avatar for empty and filled slots alike.
            GlideUtil.loadCircleImage(context, slot.avatar, item.avatar)
            grid.addView(item.root)
        }
    }
}
