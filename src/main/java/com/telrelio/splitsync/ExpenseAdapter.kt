/*
 * Shows one item_expense row per Expense: date, name, amount, payer, type and note. The row's edit
 * and delete buttons report that row's expense to the caller's callbacks.
 */
package com.telrelio.splitsync

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ExpenseAdapter(
    private val list: List<Expense>,
    private val onEditClick: (Expense) -> Unit,
    private val onDeleteClick: (Expense) -> Unit
) : RecyclerView.Adapter<ExpenseAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvAmount: TextView = view.findViewById(R.id.tvAmount)
        val tvPaidBy: TextView = view.findViewById(R.id.tvPaidBy)
        val tvType: TextView = view.findViewById(R.id.tvType)
        val tvNotes: TextView = view.findViewById(R.id.tvNotes)
        val btnEdit: Button = view.findViewById(R.id.btnEditExpense)
        val btnDelete: Button = view.findViewById(R.id.btnDeleteExpense)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_expense, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val expense = list[position]
        holder.tvDate.text = expense.date
        holder.tvName.text = expense.description
        holder.tvAmount.text = expense.amount
        holder.tvPaidBy.text = "Paid by ${expense.paidBy}"
        holder.tvType.text = expense.type
        holder.tvNotes.text = expense.notes
        // Listeners are set on every bind, so a recycled row reports the expense it shows now.
        holder.btnEdit.setOnClickListener { onEditClick(expense) }
        holder.btnDelete.setOnClickListener { onDeleteClick(expense) }
    }
}
