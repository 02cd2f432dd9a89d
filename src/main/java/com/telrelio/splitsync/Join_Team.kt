/*
 * Lets a user join an existing team by entering its code, then opens the expense screen for that
 * team. The button handler checks the code and calls joinTeamInFirebase. That method reads
 * Team_Details/<code> from Firebase Realtime Database and rejects the join if the team is full or
 * already lists the user. Otherwise it looks up the user's name under User_Registration and writes
 * it into the team's Members map. The user id comes from the USER_ID extra, and joinedTeamId is
 * filled only after a successful write, which the bottom navigation then forwards.
 */
package com.telrelio.splitsync

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.FirebaseDatabase

class Join_Team : AppCompatActivity() {

    private lateinit var backArrow: ImageView
    private lateinit var etTeamCode: TextInputEditText
    private lateinit var teamCodeLayout: TextInputLayout
    private lateinit var btnJoinTeam: MaterialButton
    private lateinit var progressOverlay: FrameLayout

    private lateinit var navDashboard: LinearLayout
    private lateinit var navCreateTeam: LinearLayout
    private lateinit var navJoinTeam: LinearLayout
    private lateinit var navAddExpense: LinearLayout
    private lateinit var navExpenseList: LinearLayout

    /**
     * Read from the USER_ID extra and may be null when the launcher omits it; the Firebase paths
     * then fall back to an empty string or a timestamp.
     */
    var userId: String? = null
    /**
     * Stays null until the member write succeeds, so navigating away before joining sends a null
     * TEAM_ID.
     */
    var joinedTeamId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_join_team)

        userId = intent.getStringExtra("USER_ID")

        // Because edge-to-edge drawing puts content behind the system bars, the root view is
        // padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        backArrow = findViewById(R.id.BackArrow)
        teamCodeLayout = findViewById(R.id.teamCodeLayout)
        etTeamCode = findViewById(R.id.etTeamCode)
        btnJoinTeam = findViewById(R.id.btnJoinTeam)

        navDashboard = findViewById(R.id.navDashboard)
        navCreateTeam = findViewById(R.id.navCreateTeam)
        navJoinTeam = findViewById(R.id.navJoinTeam)
        navAddExpense = findViewById(R.id.navAddExpense)
        navExpenseList = findViewById(R.id.navExpenseList)
        progressOverlay = findViewById(R.id.progressOverlay)

        backArrow.setOnClickListener {
            finish() // Standard back action
        }

        btnJoinTeam.setOnClickListener {
            // Trimming means surrounding spaces do not count toward the length, e.g. " AB12C9 "
            // becomes the six-character "AB12C9"; only the length is checked, not which characters
            // are used.
            val code = etTeamCode.text.toString().trim()

            if (code.isEmpty()) {
                teamCodeLayout.error = "Enter Team Code"
            } else if (code.length != 6) {
                teamCodeLayout.error = "Enter 6 Digit Code"
            } else {
                // Clears any earlier error before querying, so a stale message does not stay under
                // the field.
                teamCodeLayout.error = null
                joinTeamInFirebase(code)
            }
        }

        findViewById<LinearLayout>(R.id.navTeamDetails).setOnClickListener {
            navigateTo(Team_Details::class.java)
        }

        // Navigation listeners
        navDashboard.setOnClickListener {
            navigateTo(Home_Page::class.java)
        }

        navCreateTeam.setOnClickListener {
            navigateTo(Create_Team::class.java)
        }

        navAddExpense.setOnClickListener {
            navigateTo(Add_Expense::class.java)
        }

        navExpenseList.setOnClickListener {
            navigateTo(Expense_List::class.java)
        }
    }

    /**
     * Each navigation target gets the current USER_ID and TEAM_ID, fades in, and this activity
     * finishes; a request for this activity's own class returns without doing anything.
     */
    private fun navigateTo(destination: Class<*>) {
        // Prevent looping to the same activity
        if (destination == javaClass) return

        val intent = Intent(this, destination)

        // Always pass USER_ID
        intent.putExtra("USER_ID", userId)

        // Pass TEAM_ID if available
        intent.putExtra("TEAM_ID", joinedTeamId)

        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

        // We finish this activity so it doesn't remain in the backstack
        finish()
    }

    private fun joinTeamInFirebase(teamId: String) {
        // The overlay covers only the team fetch; it is hidden in both of that fetch's callbacks,
        // before the name lookup and member write begin.
        progressOverlay.visibility = View.VISIBLE
        val database = FirebaseDatabase.getInstance().reference
        // The entered code is used directly as the child key, so the team must be stored under
        // exactly that string.
        val teamRef = database.child("Team_Details").child(teamId)

        // Fetch the team details
        teamRef.get().addOnSuccessListener { teamSnapshot ->
            progressOverlay.visibility = View.GONE

            if (teamSnapshot.exists()) {
                // Check capacity limit requirement
                val totalMembers = teamSnapshot.child("TotalMembers").getValue(Int::class.java) ?: 0
                val currentMemberCount = teamSnapshot.child("Members").childrenCount.toInt()

                if (currentMemberCount >= totalMembers) {
                    Toast.makeText(this, "Team is full. You cannot join.", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                // Ensure user isn't already in the team
                if (teamSnapshot.child("Members").hasChild(userId ?: "")) {
                    Toast.makeText(this, "You already joined this team.", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                // Fetch the current user's name from User_Registration
                val userRef = database.child("User_Registration").child(userId ?: "")
                // The name is read separately so the member entry stores a display name; a missing
                // Name is stored as "Unknown".
                userRef.child("Name").get().addOnSuccessListener { nameSnapshot ->
                    val memberName = nameSnapshot.getValue(String::class.java) ?: "Unknown"

                    // Add the user's name to the Team_Details Members list
                    teamRef.child("Members")
                        .child(userId ?: System.currentTimeMillis().toString())
                        .setValue(memberName)
                        .addOnCompleteListener { taskMember ->
                            if (taskMember.isSuccessful) {
                                // Set only after the write succeeds, so a failed write leaves
                                // navigation without a team.
                                joinedTeamId = teamId
                                Toast.makeText(this, "Joined Team Successfully!", Toast.LENGTH_SHORT).show()

                                // After joining, navigate to Add Expense page
                                val intent = Intent(this, Add_Expense::class.java)
                                intent.putExtra("TEAM_ID", joinedTeamId)
                                intent.putExtra("USER_ID", userId)
                                startActivity(intent)
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

                            } else {
                                Toast.makeText(this, "Failed to join team.", Toast.LENGTH_SHORT).show()
                            }
                        }
                }.addOnFailureListener {
                    Toast.makeText(this, "Failed to fetch user name.", Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(this, "Team code does not exist.", Toast.LENGTH_SHORT).show()
            }
        }.addOnFailureListener {
            // A failed team fetch must also hide the overlay, or it would stay over the screen.
            progressOverlay.visibility = View.GONE
            Toast.makeText(this, "Error connecting to database.", Toast.LENGTH_SHORT).show()
        }
    }
}
