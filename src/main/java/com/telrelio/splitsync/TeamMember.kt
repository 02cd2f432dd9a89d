/*
 * Holds one member's display name, email and user id, the member's key under the team's Members.
 */
package com.telrelio.splitsync

data class TeamMember(
    val name: String,
    val email: String,
    val uid: String
)
