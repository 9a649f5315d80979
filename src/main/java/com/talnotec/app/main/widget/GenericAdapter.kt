/*
 * Base RecyclerView adapter whose view type is the layout resource that a subclass picks per item,
 * so onCreateViewHolder just inflates that layout and hands it over. Binding passes the item to
 * holders implementing Binder and leaves other holders unbound.
 */
package com.talnotec.app.main.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * General adapter
 */
abstract class GenericAdapter<T>(internal var items: List<T> = emptyList())
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun setItems(listItems: List<T>) {
        items = listItems
        // Replaces the list reference and requests a full rebind, since no per-item change is
        // known.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return getViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? Binder<T>)?.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return getLayoutId(position, items[position])
    }

    protected abstract fun getLayoutId(position: Int, obj: T): Int

    abstract fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder

    interface Binder<in M> {
        fun bind(item: M)
    }
}
