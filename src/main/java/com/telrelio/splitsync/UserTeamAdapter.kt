/*
 * Shows a list of teams as rows and reports taps: onCreateViewHolder inflates a row and caches its
 * text views, and onBindViewHolder fills them from the team at that position and sets a click
 * listener that calls the callback with that team.
 */
package com.telrelio.splitsync

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class UserTeamAdapter(
    private val teams: List<UserTeam>,
    private val onTeamClick: (UserTeam) -> Unit
) : RecyclerView.Adapter<UserTeamAdapter.ViewHolder>() {

    /**
     * Looks up the four text views once per row, so rebinding a recycled row does not repeat the
     * findViewById calls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val teamName: TextView = view.findViewById(R.id.tvTeamName)
        val teamCode: TextView = view.findViewById(R.id.tvTeamCode)
        val memberCount: TextView = view.findViewById(R.id.tvTeamMembersCount)
        val totalExpense: TextView = view.findViewById(R.id.tvTeamExpense)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.user_team_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = teams.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val team = teams[position]
        holder.teamName.text = team.teamName
        holder.teamCode.text = "Code: ${team.teamCode}"
        holder.memberCount.text = "Members: ${team.memberCount}"
        holder.totalExpense.text = "Total Expense: ₹${team.totalExpense}"
        // The listener is replaced on every bind, so a recycled row always reports the team it
        // currently shows.
        holder.itemView.setOnClickListener {
            onTeamClick(team)
        }
    }
}
