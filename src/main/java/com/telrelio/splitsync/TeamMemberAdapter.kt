/*
 * Shows team members in a RecyclerView, one row each with name, email and a leave button, and
 * passes the tapped row's member to the caller's callback. The list is read by reference, so its
 * owner must call a notify method after changing it.
 */
package com.telrelio.splitsync

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class TeamMemberAdapter(
    private val members: List<TeamMember>,
    private val onLeaveClicked: (TeamMember) -> Unit
) : RecyclerView.Adapter<TeamMemberAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvMemberName)
        val email: TextView = view.findViewById(R.id.tvMemberEmail)
        val leave: Button = view.findViewById(R.id.btnLeave)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.team_member_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = members.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val member = members[position]

        holder.name.text = member.name
        holder.email.text = member.email

        // Each bind replaces the listener, so a recycled row reports the member it shows now, not
        // the one it was first bound to.
        holder.leave.setOnClickListener {
            onLeaveClicked(member)
        }
    }
}
