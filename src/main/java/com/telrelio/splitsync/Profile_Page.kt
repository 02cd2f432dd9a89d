/*
 * Shows the signed-in user's profile fields and the teams they belong to, using one-shot reads
 * from Firebase Realtime Database. onCreate reads the USER_ID and TEAM_ID extras, wires the views,
 * and calls loadUserProfile once at start and again on every pull-to-refresh. loadUserProfile
 * starts two independent reads. The User_Registration read fills the text views. The Team_Details
 * read rebuilds the shared teams list, which the adapter holds by reference. Only the team read,
 * or a missing user id, hides the overlay and stops the refresh spinner.
 */
package com.telrelio.splitsync

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class Profile_Page : AppCompatActivity() {

    private lateinit var auth: FirebaseAuth
    private lateinit var database: DatabaseReference
    /**
     * Taken from the intent. When it is null, loadUserProfile starts no reads and only resets the
     * loading indicators.
     */
    private var userId: String? = null
    /**
     * Starts as the TEAM_ID extra and is replaced by the first matching team's key after each
     * successful team load.
     */
    private var teamId: String? = null

    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var progressOverlay: FrameLayout
    private lateinit var adapter: UserTeamAdapter
    /**
     * This same list instance is handed to the adapter and is only mutated in place, never
     * reassigned. The adapter therefore shows its contents after each notifyDataSetChanged.
     */
    private val teams = mutableListOf<UserTeam>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_profile_page)

        // Apply window insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pads the root by the system bar sizes, so content drawn edge-to-edge stays clear of
            // the status and navigation bars.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Views
        swipeRefresh = findViewById(R.id.swipeRefresh)
        progressOverlay = findViewById(R.id.progressOverlay)

        // Intent values
        userId = intent.getStringExtra("USER_ID")
        teamId = intent.getStringExtra("TEAM_ID")

        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance().reference

        val tvName = findViewById<TextView>(R.id.tvUserName)
        val tvEmail = findViewById<TextView>(R.id.tvUserEmail)
        val tvNumber = findViewById<TextView>(R.id.tvUserNumber)
        val tvTeamsCount = findViewById<TextView>(R.id.tvTeamsCount)

        // Back button
        val backArrow = findViewById<ImageView>(R.id.BackArrow)
        backArrow.setOnClickListener {
            onBackPressed()
        }

        // RecyclerView setup
        val rvTeams = findViewById<RecyclerView>(R.id.rvUserTeams)
        // Each row click passes that team's node key to openTeamDetails.
        adapter = UserTeamAdapter(teams) { team ->
            // Open Team_Details for clicked team
            openTeamDetails(team.teamCode)
        }
        rvTeams.layoutManager = LinearLayoutManager(this)
        rvTeams.adapter = adapter

        // Swipe refresh setup
        swipeRefresh.setOnRefreshListener {
            // Refresh reuses the text view references captured in onCreate, so both paths update
            // the same views.
            loadUserProfile(tvName, tvEmail, tvNumber, tvTeamsCount)
        }

        // Initial load
        loadUserProfile(tvName, tvEmail, tvNumber, tvTeamsCount)

        // Logout button
        val btnLogout = findViewById<Button>(R.id.btnLogout)
        btnLogout.setOnClickListener {
            auth.signOut()
            val intent = Intent(this, MainActivity::class.java)
            // Clearing the task removes every activity behind MainActivity, so pressing back after
            // logout cannot return to signed-in screens.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Fires both reads without waiting for either. Their callbacks may arrive in any order.
     * Profile fields and the team list update separately, and only the team callback ends the
     * loading state.
     */
    private fun loadUserProfile(
        tvName: TextView,
        tvEmail: TextView,
        tvNumber: TextView,
        tvTeamsCount: TextView
    ) {
        // Shown before any read. Every exit path below (team success, team cancel, null user id)
        // hides it again.
        showLoader(true)
        userId?.let { uid ->
            val ref = database.child("User_Registration").child(uid)
            // Each missing field falls back to placeholder text. For example, a user node with no
            // PhoneNumber child shows "No Number".
            ref.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    tvName.text = snapshot.child("Name").value?.toString() ?: "No Name"
                    tvEmail.text = snapshot.child("Email").value?.toString() ?: "No Email"
                    tvNumber.text = snapshot.child("PhoneNumber").value?.toString() ?: "No Number"
                }

                // On cancellation the text views keep their previous text. The loader is left to
                // the team read.
                override fun onCancelled(error: DatabaseError) {}
            })

            // Collect every team whose members include this user
            database.child("Team_Details")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    // Downloads the whole Team_Details tree and filters on the client. A team is
                    // included when its Members node has a child keyed by this uid.
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Clearing first keeps repeated refreshes from appending duplicate teams.
                        teams.clear()
                        for (teamSnap in snapshot.children) {
                            val membersSnap = teamSnap.child("Members")
                            if (membersSnap.hasChild(uid)) {
                                val teamName =
                                    teamSnap.child("TeamName").value?.toString() ?: "Unknown Team"
                                // The team's node key serves as its code and is what a row click
                                // passes on.
                                val teamCode = teamSnap.key ?: ""
                                // Counts the direct children under Members. For example, three
                                // member keys give 3.
                                val membersCount = membersSnap.childrenCount.toInt()

                                // The team's total is the sum of its expenses' Amount values.
                                val totalExpense = teamSnap.child("Expenses").children
                                    .sumOf { it.child("Amount").getValue(Double::class.java) ?: 0.0 }
                                teams.add(UserTeam(teamName, teamCode, membersCount, totalExpense))
                            }
                        }
                        // A full-list notify is used because the list was rebuilt from scratch.
                        adapter.notifyDataSetChanged()
                        tvTeamsCount.text = "Total Teams: ${teams.size}"

                        if (teams.isNotEmpty()) {
                            // Picks the first match in snapshot child order. An empty result keeps
                            // the previous teamId.
                            teamId = teams.first().teamCode
                        }
                        swipeRefresh.isRefreshing = false
                        showLoader(false)
                    }

                    // On failure both indicators stop, and the previously shown list and count
                    // stay as they were.
                    override fun onCancelled(error: DatabaseError) {
                        swipeRefresh.isRefreshing = false
                        showLoader(false)
                    }
                })
        } ?: run {
            // No reads were started, so nothing else would stop the spinner and overlay. They are
            // reset here.
            swipeRefresh.isRefreshing = false
            showLoader(false)
        }
    }

    /**
     * Passes the current user id together with the chosen team key. Finishing this activity means
     * back from Team_Details does not land on this profile screen.
     */
    private fun openTeamDetails(teamCode: String) {
        val intent = Intent(this, Team_Details::class.java)
        intent.putExtra("USER_ID", userId)
        intent.putExtra("TEAM_ID", teamCode)
        startActivity(intent)
        // Applies the fade to the transition just started. It must follow startActivity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    private fun showLoader(show: Boolean) {
        // GONE takes the overlay out of layout entirely, so it no longer covers or blocks the
        // content.
        progressOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }
}
