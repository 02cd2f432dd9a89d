/*
 * Collects a team name, description and member count from a form, checks that none is blank, then
 * writes a new team record to Firebase Realtime Database under a random six-digit ID. After that
 * write succeeds, it reads the current user's registration record, adds the user's name as a team
 * member, and opens the expense screen with the user and team IDs. A progress overlay covers the
 * form while the async work runs and is hidden in each completion callback. The bottom navigation
 * passes the same two IDs to other screens and finishes this one.
 */
package com.telrelio.splitsync

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.FirebaseDatabase
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

class Create_Team : AppCompatActivity() {

    lateinit var etTeamName: TextInputEditText
    lateinit var etTeamDesc: TextInputEditText
    lateinit var etTeamMembers: TextInputEditText

    private lateinit var teamNameLayout: TextInputLayout
    private lateinit var teamDescLayout: TextInputLayout
    private lateinit var teamMemberLayout: TextInputLayout

    private lateinit var btnCreateTeam: MaterialButton
    private lateinit var backArrow: ImageView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var progressOverlay: View

    // All nav views
    private lateinit var navDashboard: LinearLayout
    private lateinit var navCreateTeam: LinearLayout
    private lateinit var navJoinTeam: LinearLayout
    private lateinit var navAddExpense: LinearLayout
    private lateinit var navExpenseList: LinearLayout

    /**
     * Stays empty until a team is created, so navigating away before that sends an empty TEAM_ID.
     */
    var generatedTeamId: String = ""
    /**
     * Read from the launching intent's USER_ID extra and may be null. When it is null, the member
     * lookup and the move to the expense screen are skipped after the team write succeeds.
     */
    var userId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_create_team)

        // Edge-to-edge drawing lets content run under the status and navigation bars, so the root
        // view is padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        userId = intent.getStringExtra("USER_ID")

        teamNameLayout = findViewById(R.id.teamNameLayout)
        teamDescLayout = findViewById(R.id.teamDescLayout)
        teamMemberLayout = findViewById(R.id.teamMemberLayout)

        etTeamName = findViewById(R.id.etTeamName)
        etTeamDesc = findViewById(R.id.etTeamDesc)
        etTeamMembers = findViewById(R.id.etTeamMembers)
        btnCreateTeam = findViewById(R.id.btnCreateTeam)
        backArrow = findViewById(R.id.BackArrow)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        progressOverlay = findViewById(R.id.progressOverlay)

        // Nav items
        navDashboard = findViewById(R.id.navDashboard)
        navCreateTeam = findViewById(R.id.navCreateTeam)
        navJoinTeam = findViewById(R.id.navJoinTeam)
        navAddExpense = findViewById(R.id.navAddExpense)
        navExpenseList = findViewById(R.id.navExpenseList)

        backArrow.setOnClickListener { finish() }

        // Pull-to-refresh only clears the three inputs, and nothing is reloaded, so the spinner is
        // stopped at once.
        swipeRefresh.setOnRefreshListener {
            etTeamName.text?.clear()
            etTeamDesc.text?.clear()
            etTeamMembers.text?.clear()
            swipeRefresh.isRefreshing = false
            Toast.makeText(this, "Form cleared", Toast.LENGTH_SHORT).show()
        }

        btnCreateTeam.setOnClickListener {
            if (validateForm()) createTeamInFirebase()
        }

        setupBottomNavigation()
    }

    /**
     * All three checks run even after one fails, so every blank field shows its error together.
     * Old errors are cleared first so fields that are now filled lose their stale message.
     */
    private fun validateForm(): Boolean {
        var isValid = true
        val teamName = etTeamName.text.toString().trim()
        val teamDesc = etTeamDesc.text.toString().trim()
        val members = etTeamMembers.text.toString().trim()
        teamNameLayout.error = null
        teamDescLayout.error = null
        teamMemberLayout.error = null
        if (teamName.isEmpty()) { teamNameLayout.error = "Team Name is required"; isValid = false }
        if (teamDesc.isEmpty()) { teamDescLayout.error = "Team Description is required"; isValid = false }
        if (members.isEmpty()) { teamMemberLayout.error = "Add at least one member"; isValid = false }
        return isValid
    }

    private fun createTeamInFirebase() {
        val teamName = etTeamName.text.toString().trim()
        val teamDesc = etTeamDesc.text.toString().trim()
        val members = etTeamMembers.text.toString().trim()
        // The members field is read as a count. For example, "4" stores 4, while text that is not
        // an integer, such as "Ann, Bo", falls back to 1.
        val totalMembers = members.toIntOrNull() ?: 1
        // Picks a six-digit ID from 100000 to 999999 using a SecureRandom source. It is kept in
        // the field so that navigateTo and the expense screen receive it.
        generatedTeamId = (100000..999999).random(SecureRandom().asKotlinRandom()).toString()
        val teamRef = FirebaseDatabase.getInstance().reference.child("Team_Details").child(generatedTeamId)
        val data = mapOf("TeamName" to teamName, "TeamDesc" to teamDesc, "TotalMembers" to totalMembers)
        // Shown before the async write starts and hidden again in each success or failure branch
        // below.
        progressOverlay.visibility = View.VISIBLE
        teamRef.setValue(data).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                userId?.let { uid ->
                    val userRef = FirebaseDatabase.getInstance().reference.child("User_Registration").child(uid)
                    // Fetches the creator's registration record to get their Name. A missing Name
                    // becomes "Unknown", and a missing record skips the member entry but still
                    // reports success.
                    userRef.get().addOnSuccessListener { snapshot ->
                        if (snapshot.exists()) {
                            val username = snapshot.child("Name").value?.toString() ?: "Unknown"
                            // This write is started without waiting for it to finish, so the
                            // screen moves on at once.
                            teamRef.child("Members").child(uid).setValue(username)
                        }
                        progressOverlay.visibility = View.GONE
                        Toast.makeText(this, "Team Created Successfully!", Toast.LENGTH_SHORT).show()
                        // Clears the form so the entries are gone if the user returns to this
                        // screen with back.
                        etTeamName.text?.clear(); etTeamDesc.text?.clear(); etTeamMembers.text?.clear()
                        // Opens expense entry for the new team. Unlike navigateTo, this leaves the
                        // current screen on the back stack.
                        val intent = Intent(this, Add_Expense::class.java)
                        intent.putExtra("USER_ID", userId)
                        intent.putExtra("TEAM_ID", generatedTeamId)
                        startActivity(intent)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }.addOnFailureListener {
                        progressOverlay.visibility = View.GONE
                        Toast.makeText(this, "Failed to fetch user data", Toast.LENGTH_SHORT).show()
                    }
                } ?: run {
                    progressOverlay.visibility = View.GONE
                    Toast.makeText(this, "Missing User Info", Toast.LENGTH_SHORT).show()
                }
            } else {
                progressOverlay.visibility = View.GONE
                Toast.makeText(this, "Failed to create team.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupBottomNavigation() {
        navDashboard.setOnClickListener { navigateTo(Home_Page::class.java) }
        navJoinTeam.setOnClickListener { navigateTo(Join_Team::class.java) }
        navAddExpense.setOnClickListener { navigateTo(Add_Expense::class.java) }
        navExpenseList.setOnClickListener { navigateTo(Expense_List::class.java) }
        // This nav item is looked up here rather than kept in a field like the others.
        findViewById<LinearLayout>(R.id.navTeamDetails).setOnClickListener { navigateTo(Team_Details::class.java) }
    }

    /**
     * A tap on the current screen's own class is ignored. Otherwise the target starts with both
     * IDs and a fade, and this activity finishes so repeated nav taps don't pile up copies.
     */
    private fun navigateTo(destination: Class<*>) {
        if (destination == this::class.java) return
        val intent = Intent(this, destination).apply {
            putExtra("USER_ID", userId)
            putExtra("TEAM_ID", generatedTeamId)
        }
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }
}
