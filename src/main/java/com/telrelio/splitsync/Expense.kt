/*
 * One expense row as shown: every field is display text, the amount already formatted.
 */
package com.telrelio.splitsync

data class Expense(
    val expenseId: String,
    val date: String,
    val description: String,
    val amount: String,
    val paidBy: String,
    val type: String,
    val notes: String
)
