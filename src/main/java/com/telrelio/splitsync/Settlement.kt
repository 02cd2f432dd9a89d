/*
 * One payment row: who pays, who receives, and the amount as display text.
 */
package com.telrelio.splitsync

data class Settlement(
    val from: String,
    val to: String,
    val amount: String
)
