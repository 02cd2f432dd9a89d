/*
 * One shared expense's split: what it was, who paid, the amount and each member's share, as
 * display text.
 */
package com.telrelio.splitsync

data class Contribution(
    val description: String,
    val paidBy: String,
    val amount: String,
    val youOwe: String
)
