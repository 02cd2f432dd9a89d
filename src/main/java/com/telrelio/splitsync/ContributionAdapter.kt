/*
 * Shows one item_contribution row per shared expense: the expense, who paid, the amount and each
 * member's share, all given as display text.
 */
package com.telrelio.splitsync

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps no state besides the given list, which it reads by position on each bind and never
 * changes; an empty list shows no rows.
 */
class ContributionAdapter(
    private val list: List<Contribution>
) : RecyclerView.Adapter<ContributionAdapter.ViewHolder>() {

    /**
     * Finds the four text views once, when the row is created, so each later bind only sets their
     * text.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvExpense: TextView = view.findViewById(R.id.tvExpense)
        val tvPaidBy: TextView = view.findViewById(R.id.tvPaidBy)
        val tvTotalAmount: TextView = view.findViewById(R.id.tvTotalAmount)
        val tvEachShare: TextView = view.findViewById(R.id.tvEachShare)
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView adds the row itself; passing the
     * parent still applies the layout's own size settings.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_contribution, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.tvExpense.text = item.description
        holder.tvPaidBy.text = "Paid by ${item.paidBy}"
        holder.tvTotalAmount.text = item.amount
        // The labels are added here, so paidBy and youOwe must hold bare values: youOwe "₹30.00"
        // shows as "Each share: ₹30.00".
        holder.tvEachShare.text = "Each share: ${item.youOwe}"
    }
}
