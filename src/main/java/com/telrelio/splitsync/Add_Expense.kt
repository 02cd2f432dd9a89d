/*
 * Collects an expense from a form, checks the required fields, and writes it under the current
 * team's Expenses in Firebase Realtime Database. The user and team ids arrive as intent extras and
 * are passed unchanged to every screen opened from here. Saving takes two asynchronous steps: the
 * adder's name is read from User_Registration, then the expense map is written under a key
 * reserved with push(). A progress overlay covers the form from the start of a save until either
 * step reports back.
 */
package com.telrelio.splitsync

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.FirebaseDatabase
import java.util.Calendar

class Add_Expense : AppCompatActivity() {

    /**
     * Both ids are read once in onCreate from the starting intent. Either is null when its extra
     * is absent, and then saveExpenseToFirebase writes nothing.
     */
    private var userId: String? = null
    private var teamId: String? = null

    /**
     * The layouts carry the error messages, while the edit texts and spinner below them hold the
     * values that a save reads.
     */
    private lateinit var expenseNameLayout: TextInputLayout
    private lateinit var amountLayout: TextInputLayout
    private lateinit var dateLayout: TextInputLayout
    private lateinit var noteLayout: TextInputLayout
    private lateinit var typeLayout: TextInputLayout

    private lateinit var etExpenseName: TextInputEditText
    private lateinit var etAmount: TextInputEditText
    private lateinit var etDateTime: TextInputEditText
    private lateinit var etNote: TextInputEditText

    private lateinit var spType: Spinner
    private lateinit var btnAddExpense: MaterialButton
    /**
     * Shown before the network calls begin and hidden again in every callback path.
     */
    private lateinit var progressOverlay: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_add_expense)

        // Pads the root view by the system bar insets so that content drawn edge to edge stays
        // clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        userId = intent.getStringExtra("USER_ID")
        teamId = intent.getStringExtra("TEAM_ID")

        // Initialize input layouts
        expenseNameLayout = findViewById(R.id.expenseNameLayout)
        amountLayout = findViewById(R.id.amountLayout)
        dateLayout = findViewById(R.id.dateLayout)
        noteLayout = findViewById(R.id.noteLayout)
        typeLayout = findViewById(R.id.typeLayout)

        // Initialize inputs
        etExpenseName = findViewById(R.id.etExpenseName)
        etAmount = findViewById(R.id.etAmount)
        etDateTime = findViewById(R.id.etDateTime)
        etNote = findViewById(R.id.etNote)
        spType = findViewById(R.id.spType)
        btnAddExpense = findViewById(R.id.btnAddExpense)
        progressOverlay = findViewById(R.id.progressOverlay)

        // Setup Spinner options
        val typeOptions = arrayOf("Select Type", "Personal", "Shared")
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, typeOptions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spType.adapter = adapter

        // Date & Time Picker
        etDateTime.setOnClickListener {
            val cal = Calendar.getInstance()
            DatePickerDialog(this, { _, year, month, day ->
                TimePickerDialog(this, { _, hour, minute ->
                    val dateTimeString = String.format("%02d/%02d/%04d %02d:%02d", day, month + 1, year, hour, minute)
                    etDateTime.setText(dateTimeString)
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show()
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
        }

        // A save starts only when every check passes.
        btnAddExpense.setOnClickListener {
            if (validateForm()) {
                saveExpenseToFirebase()
            }
        }
        findViewById<ImageView>(R.id.BackArrow).setOnClickListener {
            onBackPressed()
        }


        // Nav bar
        findViewById<LinearLayout>(R.id.navTeamDetails).setOnClickListener {
            navigateTo(Team_Details::class.java)
        }
        findViewById<LinearLayout>(R.id.navDashboard).setOnClickListener {
            navigateTo(Home_Page::class.java)
        }
        findViewById<LinearLayout>(R.id.navCreateTeam).setOnClickListener {
            navigateTo(Create_Team::class.java)
        }
        findViewById<LinearLayout>(R.id.navJoinTeam).setOnClickListener {
            navigateTo(Join_Team::class.java)
        }
        findViewById<LinearLayout>(R.id.navExpenseList).setOnClickListener {
            navigateTo(Expense_List::class.java)
        }
    }

    /**
     * Opens the given screen with the same user and team ids, fades across, and finishes this one
     * so it does not stay in the back stack. A request for this same screen does nothing.
     */
    private fun navigateTo(destination: Class<*>) {
        if (destination == this::class.java) return
        val intent = Intent(this, destination)

        intent.putExtra("USER_ID", userId)
        intent.putExtra("TEAM_ID", teamId)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * Clears every earlier error, then checks each rule without stopping at the first failure, so
     * an empty name and an empty amount both show their messages at once. The note is optional and
     * never flagged.
     */
    private fun validateForm(): Boolean {
        var isValid = true

        // Clear previous errors
        expenseNameLayout.error = null
        amountLayout.error = null
        dateLayout.error = null
        noteLayout.error = null
        typeLayout.error = null

        // Validate Expense Name
        if (etExpenseName.text.toString().trim().isEmpty()) {
            expenseNameLayout.error = "Expense Name is required"
            isValid = false
        }

        // Validate Amount
        if (etAmount.text.toString().trim().isEmpty()) {
            amountLayout.error = "Amount is required"
            isValid = false
        } else if (etAmount.text.toString().trim().toDoubleOrNull() == null) {
            // A lone "." passes the decimal keyboard but is no number, and the save converts it.
            amountLayout.error = "Enter a valid amount"
            isValid = false
        }

        // Validate Date & Time
        if (etDateTime.text.toString().trim().isEmpty()) {
            dateLayout.error = "Select Date & Time"
            isValid = false
        }


        // Validate Type Spinner
        if (spType.selectedItem.toString() == "Select Type") {
            typeLayout.error = "Select Type"
            isValid = false
        }

        return isValid
    }



    /**
     * Without both ids, only a toast is shown.
     */
    private fun saveExpenseToFirebase() {
        if (teamId != null && userId != null) {
            // Show loader immediately
            progressOverlay.visibility = View.VISIBLE


            val database = FirebaseDatabase.getInstance().reference
            // push() creates a new unique child key on the client without a network call, so the
            // id exists before anything is written.
            val expenseId = database.child("Team_Details")
                .child(teamId!!)
                .child("Expenses")
                .push().key


            if (expenseId != null) {
                // The display name saved with the expense comes from this lookup. A missing value
                // falls back to "Unknown".
                database.child("User_Registration").child(userId!!).child("Name").get()
                    .addOnSuccessListener { nameSnapshot ->
                        val addedByName = nameSnapshot.value?.toString() ?: "Unknown"

                        // Amount is stored as a number and the other fields as trimmed text. Type
                        // is the spinner label, "Personal" or "Shared".
                        val expense = mapOf(
                            "Amount" to etAmount.text.toString().trim().toDouble(),
                            "ExpenseName" to etExpenseName.text.toString().trim(),
                            "AddedBy" to addedByName,
                            "DateTime" to etDateTime.text.toString().trim(),
                            "Type" to spType.selectedItem.toString(),
                            "Note" to etNote.text.toString().trim()

                        )



                        // setValue writes the whole map at the reserved key. The complete listener
                        // runs on success and on failure alike, so the overlay is hidden before
                        // the branch.
                        database.child("Team_Details")
                            .child(teamId!!)
                            .child("Expenses")
                            .child(expenseId)
                            .setValue(expense)
                            .addOnCompleteListener { task ->

                                progressOverlay.visibility = View.GONE

                                if (task.isSuccessful) {
                                    Toast.makeText(this, "Expense added successfully!", Toast.LENGTH_SHORT).show()

                                    // Go to Expense List page
                                    val intent = Intent(this, Expense_List::class.java)
                                    intent.putExtra("USER_ID", userId)
                                    intent.putExtra("TEAM_ID", teamId)
                                    startActivity(intent)
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)


                                    // Clear input fields
                                    etExpenseName.text?.clear()
                                    etAmount.text?.clear()
                                    etDateTime.text?.clear()
                                    etNote.text?.clear()
                                    spType.setSelection(0)

                                } else {
                                    Toast.makeText(this, "Failed to add expense.", Toast.LENGTH_SHORT).show()
                                }
                            }
                    }
                    .addOnFailureListener {
                        // A failed name lookup ends the save before anything is written.
                        progressOverlay.visibility = View.GONE
                        Toast.makeText(this, "Failed to fetch username", Toast.LENGTH_SHORT).show()
                    }
            } else {
                // With no key there is no callback to hide the overlay, so it is hidden here.
                progressOverlay.visibility = View.GONE
            }
        } else {
            Toast.makeText(this, "Team ID or User ID missing", Toast.LENGTH_SHORT).show()
        }
    }


}
