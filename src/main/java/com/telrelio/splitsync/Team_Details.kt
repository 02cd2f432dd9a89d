/*
 * Team detail screen: reads a team id and a user id from the launching intent, loads the team's
 * name and members from the Realtime Database, and lets the user remove a member or delete the
 * whole team. Loading reads Team_Details/<teamId> once, then starts one read per member under
 * User_Registration to fetch an email, appending a row to the shared members list as each answer
 * arrives. The first load and pull-to-refresh both go through loadTeamData. Every database action
 * shows the progress overlay until its callback hides it. The bottom navigation passes both ids on
 * to the next screen and closes this one.
 */
package com.telrelio.splitsync

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class Team_Details : AppCompatActivity() {

    private lateinit var dbRef: DatabaseReference

    /**
     * Taken from the TEAM_ID extra; it is both the key of the team node and the code shown on
     * screen. If it is null or empty, loading, deleting and removing all stop early.
     */
    private var teamId: String? = null
    /**
     * Only forwarded by navigateTo; this screen never reads it otherwise.
     */
    private var userId: String? = null

    // Navigation
    private lateinit var navDashboard: LinearLayout
    private lateinit var navCreateTeam: LinearLayout
    private lateinit var navJoinTeam: LinearLayout
    private lateinit var navAddExpense: LinearLayout
    private lateinit var navExpenseList: LinearLayout

    private lateinit var tvTeamName: TextView
    private lateinit var tvTeamCode: TextView

    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var progressOverlay: FrameLayout
    lateinit var adapter: TeamMemberAdapter
    /**
     * Backing list that the adapter reads by reference; after every change here the adapter must
     * be notified, or the RecyclerView won't redraw.
     */
    val members = mutableListOf<TeamMember>()
    /**
     * Counts the team reads that reached the member rows, so that email answers of an earlier load
     * are dropped once a refresh has cleared the list.
     */
    private var loadCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_team_details)

        dbRef = FirebaseDatabase.getInstance().reference

        userId = intent.getStringExtra("USER_ID")
        teamId = intent.getStringExtra("TEAM_ID")

        // Bind Navigation
        navDashboard = findViewById(R.id.navDashboard)
        navCreateTeam = findViewById(R.id.navCreateTeam)
        navJoinTeam = findViewById(R.id.navJoinTeam)
        navAddExpense = findViewById(R.id.navAddExpense)
        navExpenseList = findViewById(R.id.navExpenseList)

        tvTeamName = findViewById(R.id.tvTeamName)
        tvTeamCode = findViewById(R.id.tvTeamCode)

        swipeRefresh = findViewById(R.id.swipeRefresh)
        progressOverlay = findViewById(R.id.progressOverlay)

        // Framework fade animations that navigateTo applies as the enter transition of the new
        // screen and the exit transition of this one.
        val fadeIn = android.R.anim.fade_in
        val fadeOut = android.R.anim.fade_out

        navDashboard.setOnClickListener {
            navigateTo(Home_Page::class.java, fadeIn, fadeOut)
        }

        navCreateTeam.setOnClickListener {
            navigateTo(Create_Team::class.java, fadeIn, fadeOut)
        }

        navJoinTeam.setOnClickListener {
            navigateTo(Join_Team::class.java, fadeIn, fadeOut)
        }

        navAddExpense.setOnClickListener {
            navigateTo(Add_Expense::class.java, fadeIn, fadeOut)
        }

        navExpenseList.setOnClickListener {
            navigateTo(Expense_List::class.java, fadeIn, fadeOut)
        }
        val backArrow: ImageView = findViewById(R.id.BackArrow)
        backArrow.setOnClickListener {
            onBackPressed()
        }


        val rvMembers = findViewById<RecyclerView>(R.id.rvTeamMembers)
        // A tap on a row's leave button opens the confirmation dialog for that row's member.
        adapter = TeamMemberAdapter(members) { member ->
            showLeaveConfirmation(member)
        }
        rvMembers.layoutManager = LinearLayoutManager(this)
        rvMembers.adapter = adapter
        val btnDeleteTeam = findViewById<Button>(R.id.btnDeleteTeam)



        btnDeleteTeam.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Delete Team")
                .setMessage("Are you sure you want to delete the team?")
                .setPositiveButton("Yes") { _, _ ->
                    val teamId = teamId
                    if (!teamId.isNullOrEmpty()) {
                        showLoader(true)
                        // Removes the whole team node, members included. On success the list is
                        // emptied and the screen closes; on failure the screen stays open as
                        // shown.
                        dbRef.child("Team_Details")
                            .child(teamId)
                            .removeValue()
                            .addOnSuccessListener {
                                members.clear()
                                adapter.notifyDataSetChanged()
                                Toast.makeText(this, "Team Deleted", Toast.LENGTH_SHORT).show()
                                showLoader(false)
                                finish()
                            }
                            .addOnFailureListener {
                                showLoader(false)
                                Toast.makeText(this, "Failed to delete team", Toast.LENGTH_SHORT).show()
                            }
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
        swipeRefresh.setOnRefreshListener {
            loadTeamData()
        }

        // First load; pull-to-refresh runs the same path.
        loadTeamData()
    }
    // ================= LOAD TEAM DATA =================

    private fun loadTeamData() {

        val teamId = teamId

        if (teamId.isNullOrEmpty()) {
            Toast.makeText(this, "Team ID missing", Toast.LENGTH_SHORT).show()
            // Also stops the refresh spinner, because a swipe can reach this path.
            swipeRefresh.isRefreshing = false
            return
        }

        showLoader(true)

        dbRef.child("Team_Details")
            .child(teamId)
            .addListenerForSingleValueEvent(object : ValueEventListener {

                override fun onDataChange(snapshot: DataSnapshot) {

                    // The overlay and spinner are hidden as soon as the team node arrives, before
                    // the per-member email reads return, so rows can keep appearing after the
                    // loader is gone.
                    showLoader(false)
                    swipeRefresh.isRefreshing = false

                    if (!snapshot.exists()) {
                        Toast.makeText(this@Team_Details,
                            "Team not found",
                            Toast.LENGTH_SHORT).show()
                        return
                    }

                    // A TeamName that is missing or not a string shows as "Team".
                    val teamName = snapshot.child("TeamName")
                        .getValue(String::class.java) ?: "Team"

                    tvTeamName.text = teamName
                    tvTeamCode.text = "Team Code: $teamId"

                    // The list is cleared before the member reads start. Each read appends a row
                    // when it returns, so rows follow arrival order, not the order of the Members
                    // node.
                    members.clear()
                    val load = ++loadCount

                    val membersNode = snapshot.child("Members")

                    if (!membersNode.exists()) {
                        adapter.notifyDataSetChanged()
                        return
                    }

                    // Each child of Members is keyed by a user id and holds the member's display
                    // name. For example, Members/u1 = "N1" gives a row named N1 whose email comes
                    // from User_Registration/u1/Email.
                    for (uidNode in membersNode.children) {

                        val uid = uidNode.key ?: continue
                        // The raw value is turned into text with toString, so a value that is not
                        // a string still becomes a name instead of being skipped.
                        val memberName = uidNode.value.toString()

                        // Fetch email from user registration
                        dbRef.child("User_Registration")
                            .child(uid)
                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(userSnap: DataSnapshot) {
                                    if (load != loadCount) return

                                    // A user with no Email field, or with no registration node at
                                    // all, still gets a row showing "No Email".
                                    val email = userSnap.child("Email")
                                        .getValue(String::class.java) ?: "No Email"

                                    members.add(TeamMember(memberName, email, uid))
                                    adapter.notifyDataSetChanged()
                                }

                                // If the email read fails, the member still gets a row, showing
                                // "No Email".
                                override fun onCancelled(error: DatabaseError) {
                                    if (load != loadCount) return
                                    members.add(TeamMember(memberName, "No Email", uid))
                                    adapter.notifyDataSetChanged()
                                }
                            })
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    showLoader(false)
                    swipeRefresh.isRefreshing = false
                    Toast.makeText(this@Team_Details,
                        "Failed to load team",
                        Toast.LENGTH_SHORT).show()
                }
            })
    }

    // ================= LEAVE CONFIRMATION =================


    private fun showLeaveConfirmation(member: TeamMember) {

        AlertDialog.Builder(this)
            .setTitle("Leave Team")
            .setMessage("Are you sure you want to remove ${member.name}?")
            .setPositiveButton("Yes") { _, _ ->

                val teamId = teamId
                // Without a team id the dialog just closes and nothing is shown.
                if (teamId.isNullOrEmpty()) return@setPositiveButton

                showLoader(true)

                // Members are matched by value, which is the display name; of the entries whose
                // name equals member.name, only the one under this row's user id is removed.
                dbRef.child("Team_Details")
                    .child(teamId)
                    .child("Members")
                    .orderByValue()
                    .equalTo(member.name)
                    .addListenerForSingleValueEvent(object : ValueEventListener {

                        override fun onDataChange(snapshot: DataSnapshot) {

                            // The write's result isn't awaited: the local row and the toast
                            // update before the database confirms, and a failed write says so and
                            // reloads the list, bringing the row back.
                            for (child in snapshot.children) {
                                if (child.key == member.uid) child.ref.removeValue().addOnFailureListener {
                                    Toast.makeText(this@Team_Details, "Failed to leave team", Toast.LENGTH_SHORT).show()
                                    loadTeamData()
                                }
                            }

                            // Drops the first list element equal to member, then redraws the list.
                            members.remove(member)
                            adapter.notifyDataSetChanged()

                            Toast.makeText(
                                this@Team_Details,
                                "${member.name} removed",
                                Toast.LENGTH_SHORT
                            ).show()

                            showLoader(false)
                        }

                        override fun onCancelled(error: DatabaseError) {
                            showLoader(false)
                            Toast.makeText(
                                this@Team_Details,
                                "Failed to leave team",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    })
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    // ================= NAVIGATION HELPER =================

    private fun navigateTo(destination: Class<*>, fadeIn: Int, fadeOut: Int) {
        // Tapping the tab for this screen does nothing. Otherwise both ids are forwarded, the fade
        // transition is applied, and this activity finishes, so Back does not return here.
        if (destination != this::class.java) {
            val intent = Intent(this, destination)
            intent.putExtra("USER_ID", userId)
            intent.putExtra("TEAM_ID", teamId)
            startActivity(intent)
            overridePendingTransition(fadeIn, fadeOut)
            finish()
        }
    }

    // ================= LOADER =================

    private fun showLoader(show: Boolean) {
        // Every showLoader(true) in this screen is matched by a showLoader(false) in each callback
        // of the database call that follows it.
        progressOverlay.visibility =
            if (show) View.VISIBLE else View.GONE
    }
}
