/*
 * Shows one row per Balance in a RecyclerView, filling in a user name and an amount from the fixed
 * list given at construction. Rows are inflated from item_balance, and each holder finds its two
 * text views once, so binding only sets their text.
 */
package com.telrelio.splitsync

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class BalanceAdapter(
    private val list: List<Balance>
) : RecyclerView.Adapter<BalanceAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvUser: TextView = view.findViewById(R.id.tvUser)
        val tvTotalPaid: TextView = view.findViewById(R.id.tvTotalPaid)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_balance, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.tvUser.text = item.name
        // amount goes straight into the text view, so it is already display text.
        holder.tvTotalPaid.text = item.amount
    }
}
