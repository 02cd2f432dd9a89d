/*
 * Holds one member's display name and email.
 */
package com.telrelio.splitsync

data class TeamMember(
    val name: String,
    val email: String
)
