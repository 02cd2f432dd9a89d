/*
 * Feeds a fixed list of Settlement entries into item_settlement rows of a RecyclerView. Each
 * ViewHolder finds its three text views once when its row is inflated. onBindViewHolder then
 * copies the payer, payee and preformatted amount string of the entry at that position into them.
 */
package com.telrelio.splitsync

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SettlementAdapter(private val list: List<Settlement>) :
    RecyclerView.Adapter<SettlementAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFrom: TextView = view.findViewById(R.id.tvFrom)
        val tvTo: TextView = view.findViewById(R.id.tvTo)
        val tvAmount: TextView = view.findViewById(R.id.tvAmount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_settlement, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.tvFrom.text = item.from
        holder.tvTo.text = item.to
        holder.tvAmount.text = item.amount
    }

    /**
     * Row count always follows the size of the list passed to the constructor.
     */
    override fun getItemCount(): Int = list.size
}
