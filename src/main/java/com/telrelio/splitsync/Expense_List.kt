/*
 * A screen that loads one team's members and expenses from Firebase Realtime Database in a single
 * read and turns them into four lists: the expenses, each member's net balance, suggested payments
 * between members, and a per-expense split for shared costs. Every list is rebuilt from scratch by
 * fetchData, which runs on start, on swipe-to-refresh, and after an edit or delete succeeds. The
 * edit and delete dialogs write to the same expense node and then reload. Navigation passes the
 * USER_ID and TEAM_ID extras on and usually closes this screen.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.text.NumberFormat
import java.util.Locale

/**
 * Half a paisa: a balance or remaining debt within this of zero is settled. Shares that do not
 * divide evenly leave floating-point residue that would otherwise show as "₹0.00" settlement rows.
 */
private const val SETTLED = 0.005

/**
 * Expects TEAM_ID in the starting intent; every database path below is built from it.
 */
class Expense_List : AppCompatActivity() {

    private lateinit var rvExpense: RecyclerView
    private lateinit var rvBalance: RecyclerView
    private lateinit var rvSettlement: RecyclerView
    private lateinit var rvContribution: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var progressOverlay: FrameLayout
    /**
     * Root reference. All reads and writes go under Team_Details/<teamId>.
     */
    private lateinit var database: DatabaseReference

    /**
     * Both ids are copied from the intent once and forwarded to every screen opened from here.
     */
    private var userId: String? = null
    private var teamId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_expense_list)

        userId = intent.getStringExtra("USER_ID")
        teamId = intent.getStringExtra("TEAM_ID")

        database = FirebaseDatabase.getInstance().reference

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }

        rvExpense = findViewById(R.id.rvExpense)
        rvExpense.layoutManager = LinearLayoutManager(this)

        rvBalance = findViewById(R.id.rvBalance)
        rvBalance.layoutManager = LinearLayoutManager(this)

        rvSettlement = findViewById(R.id.rvSettlement)
        rvSettlement.layoutManager = LinearLayoutManager(this)

        rvContribution = findViewById(R.id.rvContribution)
        rvContribution.layoutManager = LinearLayoutManager(this)

        swipeRefresh = findViewById(R.id.swipeRefresh)
        swipeRefresh.setOnRefreshListener { fetchData() }

        progressOverlay = findViewById(R.id.progressOverlay)

        findViewById<ImageView>(R.id.BackArrow).setOnClickListener {
            finish()
        }

        findViewById<FloatingActionButton>(R.id.fabAddExpense).setOnClickListener {
            startActivityWithExtras(Add_Expense::class.java)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        // The first load starts as soon as the views are bound, so the adapters are set in the
        // async callback rather than here.
        fetchData()
        setupBottomNavigation()
    }

    // --------------------------
    // Fetch expense and balance data
    // --------------------------
    internal fun fetchData() {
        // The overlay stays up until one of the two listener callbacks hides it. A single-value
        // read means later remote changes appear only after another fetchData call.
        showLoader(true)
        val expenseRef = database.child("Team_Details").child(teamId!!)

        expenseRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val expenses = mutableListOf<Expense>()

                // Load members
                val membersMap = mutableMapOf<String, String>() // id -> name
                // Keys match membersMap exactly, so the lookups with !! further down always find
                // an entry.
                val balances = mutableMapOf<String, Double>() // memberId -> balance
                // The member's name is the child's value. It is later compared with each expense's
                // AddedBy to find the payer.
                snapshot.child("Members").children.forEach {
                    val name = it.value.toString()
                    membersMap[it.key!!] = name
                    balances[it.key!!] = 0.0
                }

                // Load expenses and assign balance for each shared expense
                snapshot.child("Expenses").children.forEach {
                    // A missing key gives an empty expenseId, which the edit and delete dialogs
                    // treat as "do nothing".
                    val expenseId = it.key ?: ""
                    val paidBy = it.child("AddedBy").getValue(String::class.java) ?: ""
                    // Accepts Amount whether it is stored as a decimal or a whole number. If it is
                    // absent, it counts as 0.0.
                    val amount = it.child("Amount").getValue(Double::class.java)
                        ?: it.child("Amount").getValue(Long::class.java)?.toDouble()
                        ?: 0.0
                    val dateTime = it.child("DateTime").getValue(String::class.java)
                    // The list shows only the first ten characters of DateTime. If there is no
                    // DateTime, the date is empty.
                    val date = dateTime?.substring(0, 10) ?: ""
                    val description = it.child("ExpenseName").getValue(String::class.java) ?: ""
                    val notes = it.child("Note").getValue(String::class.java) ?: ""
                    val category = it.child("Type").getValue(String::class.java) ?: ""

                    // The amount is stored in the Expense as display text, for example 90.0
                    // becomes "₹90.00". The edit dialog parses it back from this text.
                    expenses.add(Expense(expenseId, date, description, "₹${String.format("%.2f", amount)}", paidBy, category, notes))

                    // Only expenses whose Type is "shared", in any letter case, change balances.
                    // Other types appear in the list but not in any total.
                    if (category.lowercase() == "shared" && membersMap.isNotEmpty()) {
                        // Example: members A, B and C, and A pays 90. perHeadShare is 30, so A
                        // gets +60 and B and C each get −30, and the balances sum to zero.
                        val perHeadShare = amount / membersMap.size
                        for (m in membersMap.keys) {
                            // The payer is matched by display name, not by member id. If two
                            // members share a name, both are credited.
                            if (paidBy == membersMap[m]) {
                                // payer adds full expense, subtract their own share
                                balances[m] = balances[m]!! + (amount - perHeadShare)
                            } else {
                                // other members owe their share
                                balances[m] = balances[m]!! - perHeadShare
                            }
                        }
                    }
                }

                // expense list
                rvExpense.adapter = ExpenseAdapter(
                    expenses,
                    onEditClick = { expense ->
                        showEditExpenseDialog(expense)
                    },
                    onDeleteClick = { expense ->
                        showDeleteExpenseDialog(expense)
                    }
                )

                // balance list
                val balanceItems = balances.map { Balance(membersMap[it.key]!!, "₹${String.format("%.2f", it.value)}") }
                // A positive balance means the member is owed money. A negative balance means the
                // member owes money.
                rvBalance.adapter = BalanceAdapter(balanceItems)

                // Settlement items: who owes whom
                val positiveBalances = balances.filterValues { it > SETTLED }.toMutableMap()
                // Members within SETTLED of 0.0 fall into neither map and appear in no settlement.
                val negativeBalances = balances.filterValues { it < -SETTLED }.toMutableMap()
                val settlements = mutableListOf<Settlement>()

                // Settles debts greedily. Each debtor pays creditors in map order, which is the
                // order of the Members children, until the debt is used up.
                for ((debtorId, debtorBalance) in negativeBalances) {
                    var remainingDebt = -debtorBalance
                    val debtorName = membersMap[debtorId]!!

                    // positiveBalances is shared across debtors, so a creditor partly paid by one
                    // debtor has only its remainder left for the next.
                    val iterator = positiveBalances.entries.iterator()
                    while (iterator.hasNext() && remainingDebt > SETTLED) {
                        val creditor = iterator.next()
                        val creditorId = creditor.key
                        val creditorName = membersMap[creditorId]!!
                        val creditorBalance = creditor.value

                        // Continuing the example, B owes 30 and A is owed 60. B pays A 30, which
                        // leaves A at 30. C then pays A the other 30.
                        val payAmount = minOf(remainingDebt, creditorBalance)
                        settlements.add(
                            Settlement(
                                from = debtorName,
                                to = creditorName,
                                amount = "₹${String.format("%.2f", payAmount)}"
                            )
                        )

                        remainingDebt -= payAmount
                        positiveBalances[creditorId] = creditorBalance - payAmount
                        // Creditors who are fully paid are removed through the iterator, so later
                        // debtors skip them without a concurrent-modification error.
                        if (positiveBalances[creditorId]!! <= SETTLED) iterator.remove()
                    }
                }

                rvSettlement.adapter = SettlementAdapter(settlements)

                // Contribution list with split info
                val contributions = snapshot.child("Expenses").children.mapNotNull {
                    // Makes a second pass over Expenses. mapNotNull leaves out every expense that
                    // is not shared.
                    val category = it.child("Type").getValue(String::class.java) ?: ""
                    if (category.lowercase() == "shared") {
                        val paidBy = it.child("AddedBy").getValue(String::class.java) ?: ""
                        val description = it.child("ExpenseName").getValue(String::class.java) ?: ""
                        val amount = it.child("Amount").getValue(Double::class.java)
                            ?: it.child("Amount").getValue(Long::class.java)?.toDouble()
                            ?: 0.0
                        // The same equal split used for balances, shown as each member's share. In
                        // the example it is ₹30.00 for a ₹90 expense.
                        val splitAmount = amount / membersMap.size
                        Contribution(
                            description = description,
                            paidBy = paidBy,
                            amount = "₹${String.format("%.2f", amount)}",
                            youOwe = "₹${String.format("%.2f", splitAmount)}"
                        )
                    } else null
                }
                rvContribution.adapter = ContributionAdapter(contributions)

                // Both callbacks end the refresh spinner and hide the overlay. Otherwise a failed
                // read would leave the screen blocked.
                swipeRefresh.isRefreshing = false
                showLoader(false)
            }

            // A failed or denied read leaves the previous adapters as they were and says so.
            override fun onCancelled(error: DatabaseError) {
                swipeRefresh.isRefreshing = false
                showLoader(false)
                Toast.makeText(this@Expense_List, "Failed to load expenses", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Every item, including the one for this screen's own class, goes through
     * startActivityWithExtras, so the team context is kept.
     */
    private fun setupBottomNavigation() {
        findViewById<View>(R.id.navDashboard).setOnClickListener { startActivityWithExtras(Home_Page::class.java) }
        findViewById<View>(R.id.navCreateTeam).setOnClickListener { startActivityWithExtras(Create_Team::class.java) }
        findViewById<View>(R.id.navJoinTeam).setOnClickListener { startActivityWithExtras(Join_Team::class.java) }
        findViewById<View>(R.id.navAddExpense).setOnClickListener { startActivityWithExtras(Add_Expense::class.java) }
        findViewById<LinearLayout>(R.id.navTeamDetails).setOnClickListener { startActivityWithExtras(Team_Details::class.java) }
    }

    /**
     * By default this finishes the current screen after launching the target, so the back arrow on
     * the next screen does not return here.
     */
    private fun startActivityWithExtras(target: Class<*>, finishCurrent: Boolean = true) {
        // Opening this same screen again is ignored, so no duplicate screen is created.
        if (target == this::class.java) return
        val intent = Intent(this, target)
        intent.putExtra("USER_ID", userId)
        intent.putExtra("TEAM_ID", teamId)
        startActivity(intent)
        if (finishCurrent) finish()
    }

    /**
     * GONE instead of INVISIBLE, so the hidden overlay takes no layout space.
     */
    private fun showLoader(show: Boolean) {
        progressOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Called from the expense adapter's delete callback. Without a team id or expense id it does
     * nothing.
     */
    internal fun showDeleteExpenseDialog(expense: Expense) {
        if (teamId.isNullOrBlank() || expense.expenseId.isBlank()) {
            return
        }

        MaterialAlertDialogBuilder(this)
            .setTitle("Delete Expense")
            .setMessage("Are you sure you want to delete this expense?")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Delete") { _, _ ->
                database.child("Team_Details")
                    .child(teamId!!)
                    .child("Expenses")
                    .child(expense.expenseId)
                    .removeValue()
                    .addOnSuccessListener {
                        // Deleting changes balances and settlements as well as the list, so
                        // everything is reloaded rather than one row being removed.
                        fetchData()
                        Toast.makeText(this, "Expense deleted", Toast.LENGTH_SHORT).show()
                    }
                    .addOnFailureListener {
                        Toast.makeText(this, "Failed to delete expense", Toast.LENGTH_SHORT).show()
                    }
            }
            .show()
    }

    /**
     * Called from the adapter's edit callback. The form can change only Amount, Note and Type.
     */
    internal fun showEditExpenseDialog(expense: Expense) {
        if (teamId.isNullOrBlank() || expense.expenseId.isBlank()) {
            return
        }

        val view = layoutInflater.inflate(R.layout.dialog_edit_expense, null)
        val amountInput = view.findViewById<TextInputEditText>(R.id.etEditAmount)
        val descriptionInput = view.findViewById<TextInputEditText>(R.id.etEditDescription)
        val categoryInput = view.findViewById<TextInputEditText>(R.id.etEditCategory)

        // Takes the number back out of the display text by removing the rupee sign and reading it
        // in the locale that formatted it, so "₹90.00", or "₹90,00" in a comma locale, becomes
        // "90.00", the form that the save parses.
        val shownAmount = NumberFormat.getInstance().parse(expense.amount.replace("₹", "").trim())
        amountInput.setText(String.format(Locale.ROOT, "%.2f", shownAmount.toDouble()))
        // The description field is filled from notes and saved to Note, so ExpenseName is left as
        // it was.
        descriptionInput.setText(expense.notes)
        categoryInput.setText(expense.type)

        MaterialAlertDialogBuilder(this)
            .setTitle("Edit Expense")
            .setView(view)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val updatedAmount = amountInput.text?.toString()?.trim()?.toDoubleOrNull()
                // A blank description is saved as an empty Note and is accepted.
                val updatedDescription = descriptionInput.text?.toString()?.trim().orEmpty()
                val updatedCategory = categoryInput.text?.toString()?.trim().orEmpty()

                // An amount that does not parse, or a blank category, closes the dialog with only
                // a toast and writes nothing.
                if (updatedAmount == null || updatedCategory.isBlank()) {
                    Toast.makeText(this, "Enter valid amount and category", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                // updateChildren changes only these three fields. AddedBy, DateTime and
                // ExpenseName stay as they were. Changing Type to or from "shared" moves the
                // expense into or out of the balance math on the next reload.
                val updateMap = mapOf(
                    "Amount" to updatedAmount,
                    "Note" to updatedDescription,
                    "Type" to updatedCategory
                )

                // Same path as delete. On success, the reload recomputes every list from the
                // updated values.
                database.child("Team_Details")
                    .child(teamId!!)
                    .child("Expenses")
                    .child(expense.expenseId)
                    .updateChildren(updateMap)
                    .addOnSuccessListener {
                        fetchData()
                        Toast.makeText(this, "Expense updated", Toast.LENGTH_SHORT).show()
                    }
                    .addOnFailureListener {
                        Toast.makeText(this, "Failed to update expense", Toast.LENGTH_SHORT).show()
                    }
            }
            .show()
    }
}
