/*
 * One member's net balance: the name and the amount as display text.
 */
package com.telrelio.splitsync

data class Balance(
    val name: String,
    val amount: String
)
