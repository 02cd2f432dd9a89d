/*
 * Holds one team's summary; every field defaults, allowing no-argument construction.
 */
package com.telrelio.splitsync

data class UserTeam(
    val teamName: String = "",
    val teamCode: String = "",
    val memberCount: Int = 0,
    val totalExpense: Double = 0.0
)
