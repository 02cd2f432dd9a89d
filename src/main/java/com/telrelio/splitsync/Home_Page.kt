/*
 * Drives the home dashboard of a shared-expense team. The user and team ids come from the
 * launching intent. The user's name is read from User_Registration, and then one team node under
 * Team_Details is summed into trip name, member count, total spent and the user's own share. When
 * no team id is passed, every team is scanned for one listing the user under Members, and the id
 * found is kept for later reloads and navigation. On the initial path, currentUserName is set
 * before loadTeamData runs, because the per-user total matches expenses by that name.
 */
package com.telrelio.splitsync

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.Locale

class Home_Page : AppCompatActivity() {

    private lateinit var navDashboard: LinearLayout
    private lateinit var navCreateTeam: LinearLayout
    private lateinit var navJoinTeam: LinearLayout
    private lateinit var navAddExpense: LinearLayout
    private lateinit var navExpenseList: LinearLayout
    private lateinit var navTeamDetails: LinearLayout

    private lateinit var tvUserInitials: TextView
    private lateinit var tvTripName: TextView
    private lateinit var tvTotalExpenses: TextView
    private lateinit var tvMyExpenses: TextView
    private lateinit var tvTotalMembers: TextView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var progressOverlay: View

    /**
     * Neither id is null after onCreate, because missing extras become empty strings; an empty
     * teamId means no team is known yet.
     */
    private var userId: String? = null
    private var teamId: String? = null
    /**
     * Compared case-insensitively with each expense's AddedBy in loadTeamData; it stays empty
     * until the user lookup returns.
     */
    private var currentUserName = ""

    private lateinit var dbRef: DatabaseReference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_home_page)

        // Pads the root view by the system bar insets so content drawn edge to edge is not hidden
        // under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        userId = intent.getStringExtra("USER_ID") ?: ""
        teamId = intent.getStringExtra("TEAM_ID") ?: ""

        // Leaves before any view is bound or any listener is set, so nothing on this screen runs
        // for an empty user id.
        if (userId!!.isEmpty()) {
            Toast.makeText(this, "Missing User Info", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        dbRef = FirebaseDatabase.getInstance().reference

        tvUserInitials = findViewById(R.id.tvUserInitials)
        tvTripName = findViewById(R.id.tvTripName)
        tvTotalExpenses = findViewById(R.id.tvTotalExpenses)
        tvMyExpenses = findViewById(R.id.tvMyExpenses)
        tvTotalMembers = findViewById(R.id.tvTotalMembers)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        progressOverlay = findViewById(R.id.progressOverlay)

        navDashboard = findViewById(R.id.navDashboard)
        navCreateTeam = findViewById(R.id.navCreateTeam)
        navJoinTeam = findViewById(R.id.navJoinTeam)
        navAddExpense = findViewById(R.id.navAddExpense)
        navExpenseList = findViewById(R.id.navExpenseList)
        navTeamDetails = findViewById(R.id.navTeamDetails)

        // A pull to refresh reloads only the team node, not the user's name.
        swipeRefresh.setOnRefreshListener { loadTeamData() }

        // The overlay stays up through the chained lookups and is hidden by whichever callback
        // ends the chain.
        showLoader(true)
        // Load user info
        dbRef.child("User_Registration").child(userId!!)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    currentUserName = snapshot.child("Name").getValue(String::class.java) ?: "User"
                    // Splitting on spaces can give empty pieces, which firstOrNull drops. For
                    // example, "Ravi  kumar singh" gives "R", "k", "s", which becomes "Rks" and
                    // then "RK". With no stored name, the fallback "User" gives "U".
                    val initials = currentUserName.split(" ")
                        .mapNotNull { it.firstOrNull()?.toString() }
                        .joinToString("")
                        .take(2)
                        .uppercase(Locale.ROOT)
                    tvUserInitials.text = initials

                    // An empty team id starts the full team scan; otherwise the given team is
                    // loaded straight away.
                    if (teamId!!.isEmpty()) {
                        fetchUserTeam()
                    } else loadTeamData()
                }

                override fun onCancelled(error: DatabaseError) {
                    showLoader(false)
                    swipeRefresh.isRefreshing = false
                    Toast.makeText(this@Home_Page, "Failed to load user info", Toast.LENGTH_SHORT).show()
                }
            })

        // Navigation clicks
        navTeamDetails.setOnClickListener { navigateTo(Team_Details::class.java) }
        navCreateTeam.setOnClickListener { navigateTo(Create_Team::class.java) }
        navJoinTeam.setOnClickListener { navigateTo(Join_Team::class.java)  }
        navAddExpense.setOnClickListener { navigateTo(Add_Expense::class.java)  }
        navExpenseList.setOnClickListener { navigateTo(Expense_List::class.java) }
        tvUserInitials.setOnClickListener { navigateTo(Profile_Page::class.java)  }
        navDashboard.setOnClickListener { loadTeamData() }
    }

    /**
     * Reads all of Team_Details in one go. The first team, in snapshot order, with a Members child
     * keyed by userId is chosen, and its key is stored in teamId. Loading then continues in
     * loadTeamData, which hides the loader.
     */
    private fun fetchUserTeam() {
        showLoader(true)
        val teamsRef = dbRef.child("Team_Details")
        teamsRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                for (team in snapshot.children) {
                    val members = team.child("Members")
                    if (members.hasChild(userId!!)) {
                        teamId = team.key
                        loadTeamData()
                        return
                    }
                }
                // Only reached when no team lists the user.
                showLoader(false)
                swipeRefresh.isRefreshing = false
                Toast.makeText(this@Home_Page, "No Team Found for you", Toast.LENGTH_SHORT).show()
            }

            override fun onCancelled(error: DatabaseError) {
                showLoader(false)
                swipeRefresh.isRefreshing = false
                Toast.makeText(this@Home_Page, "Failed to fetch team", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun loadTeamData() {
        // Covers a refresh or dashboard tap made while no team is known: the spinners stop and
        // nothing is fetched.
        if (teamId.isNullOrEmpty()) {
            showLoader(false)
            swipeRefresh.isRefreshing = false
            return
        }

        showLoader(true)
        val teamRef = dbRef.child("Team_Details").child(teamId!!)
        teamRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Both spinners stop before the existence check, so a missing team also ends the
                // loading state.
                showLoader(false)
                swipeRefresh.isRefreshing = false

                // On a missing team the fields keep whatever they showed before.
                if (!snapshot.exists()) {
                    Toast.makeText(this@Home_Page, "Team not found", Toast.LENGTH_SHORT).show()
                    return
                }

                val teamName = snapshot.child("TeamName").getValue(String::class.java) ?: "Trip"
                val membersNode = snapshot.child("Members")
                val members = mutableListOf<String>()
                for (m in membersNode.children) {
                    members.add(m.value.toString())
                }
                // Only the number of Members children is used; the string values gathered above
                // are not read again.
                val totalMembers = members.size

                var totalExpenses = 0.0
                var myExpenses = 0.0

                val expensesNode = snapshot.child("Expenses")
                for (exp in expensesNode.children) {
                    // Reads Amount as a Double, then tries a Long, and uses 0.0 if both are
                    // absent, so an expense without an amount adds nothing.
                    val amount = exp.child("Amount").getValue(Double::class.java)
                        ?: exp.child("Amount").getValue(Long::class.java)?.toDouble() ?: 0.0
                    val addedBy = exp.child("AddedBy").getValue(String::class.java) ?: ""

                    totalExpenses += amount
                    // The user's share is found by name, not by id. An expense with AddedBy "ravi
                    // kumar" counts for the user "Ravi Kumar".
                    if (addedBy.equals(currentUserName, ignoreCase = true)) {
                        myExpenses += amount
                    }
                }

                // Update UI
                tvTripName.text = teamName
                tvTotalMembers.text = "$totalMembers"
                // Two decimals are shown, so a total of 1234.5 displays as ₹1234.50.
                tvTotalExpenses.text = "₹%.2f".format(totalExpenses)
                tvMyExpenses.text = "₹%.2f".format(myExpenses)
            }

            override fun onCancelled(error: DatabaseError) {
                showLoader(false)
                swipeRefresh.isRefreshing = false
                Toast.makeText(this@Home_Page, "Failed to load team info", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Both ids are forwarded, including a teamId found by the scan. By default this screen
     * finishes after starting the next one.
     */
    private fun navigateTo(destination: Class<*>, finishCurrent: Boolean = true) {
        // A request to open this same screen is ignored.
        if (destination == this::class.java) return
        val intent = Intent(this, destination).apply {
            putExtra("USER_ID", userId)
            putExtra("TEAM_ID", teamId)
        }
        startActivity(intent)
        // Replaces the default window animation with a fade for this switch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        if (finishCurrent) finish()
    }

    /**
     * The overlay is removed from layout with GONE rather than just hidden.
     */
    private fun showLoader(show: Boolean) {
        progressOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }
}
