/*
 * Adding an expense, the expense list with its balances, settlements and splits, and the edit and
 * delete buttons of a row.
 */
package com.telrelio.splitsync

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.Spinner
import java.util.Locale
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Every test starts with a team of three and three expenses: Hotel 90, shared, paid by Ann; Snacks
 * 20, personal, paid by Bob; and Taxi 30, paid by Bob, whose type "shared" is in lower case.
 */
@RunWith(RobolectricTestRunner::class)
class ExpenseTest {

    @Before
    fun setUp() {
        reset()
        user("u1", "Ann", "ann@x.com")
        team("123456", "Goa", 3, mapOf("u1" to "Ann", "u2" to "Bob", "u3" to "Cy"), mapOf(
            "e1" to expense("Hotel", 90.0, "Ann", "Shared", "two nights"),
            "e2" to expense("Snacks", 20.0, "Bob", "Personal"),
            "e3" to expense("Taxi", 30.0, "Bob", "shared")))
    }

    @Test
    fun addExpenseRefusesMissingFieldsThenSavesUnderTheTeam() {
        // Clears the team's expenses so that the new one is the only child read back later.
        put("Team_Details/123456/Expenses", null)
        val screen = launch(Add_Expense::class.java)
        screen.type(R.id.etAmount, "45.5")
        // Only the amount is filled in, so the name, date and type errors show, the amount error
        // does not, and nothing is saved.
        screen.click(R.id.btnAddExpense)
        assertEquals("Expense Name is required", screen.findViewById<TextInputLayout>(R.id.expenseNameLayout).error)
        assertNull(screen.findViewById<TextInputLayout>(R.id.amountLayout).error)
        assertEquals("Select Date & Time", screen.findViewById<TextInputLayout>(R.id.dateLayout).error)
        assertEquals("Select Type", screen.findViewById<TextInputLayout>(R.id.typeLayout).error)
        assertFalse(read("Team_Details/123456/Expenses").exists())

        screen.type(R.id.etExpenseName, "Dinner")
        screen.click(R.id.etDateTime)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(2026, 11, 5)
        pressDialog()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).updateTime(19, 7)
        pressDialog()
        assertEquals("05/12/2026 19:07", screen.text(R.id.etDateTime))
        screen.findViewById<Spinner>(R.id.spType).setSelection(2)
        // "." is not a number, so the amount error shows and nothing is saved, even with every
        // other field filled.
        screen.type(R.id.etAmount, ".")
        screen.click(R.id.btnAddExpense)
        assertEquals("Enter a valid amount", screen.findViewById<TextInputLayout>(R.id.amountLayout).error)
        assertFalse(read("Team_Details/123456/Expenses").exists())
        screen.type(R.id.etAmount, "45.5")
        screen.click(R.id.btnAddExpense)

        // single() fails if there is more than one child, so one click must save exactly one
        // expense.
        val saved = read("Team_Details/123456/Expenses").children.single()
        assertEquals(45.5, saved.child("Amount").getValue(Double::class.java)!!, 0.0)
        // AddedBy holds the user's name, "Ann", not the uid.
        assertEquals("Ann", saved.child("AddedBy").value)
        assertEquals("Shared", saved.child("Type").value)
        assertEquals("05/12/2026 19:07", saved.child("DateTime").value)
        // An empty note may be stored as "" or left out; the test accepts either.
        assertEquals("", saved.child("Note").value ?: "")
        screen.assertOpened(Expense_List::class.java, "u1", "123456")
    }

    @Test
    fun expenseListShowsExpensesBalancesSettlementsAndSplits() {
        val screen = launch(Expense_List::class.java)
        assertEquals(listOf("Hotel", "Snacks", "Taxi"), screen.rows(R.id.rvExpense, R.id.tvName))
        assertEquals(listOf("₹90.00", "₹20.00", "₹30.00"), screen.rows(R.id.rvExpense, R.id.tvAmount))
        assertEquals(listOf("16/12/2026", "16/12/2026", "16/12/2026"), screen.rows(R.id.rvExpense, R.id.tvDate))
        // Ann paid 90 shared (+60), Bob 30 shared (+20); each share is 30 and 10.
        assertEquals(listOf("Ann", "Bob", "Cy"), screen.rows(R.id.rvBalance, R.id.tvUser))
        // Each balance is shared paid minus the share of the shared total, 120 / 3 = 40: Ann 90 -
        // 40 = 50, Bob 30 - 40 = -10 (Snacks is personal), Cy 0 - 40 = -40. The Taxi counts even
        // though its type is in lower case.
        assertEquals(listOf("₹50.00", "₹-10.00", "₹-40.00"), screen.rows(R.id.rvBalance, R.id.tvTotalPaid))
        // Each debtor pays the one creditor what they owe: Bob pays Ann 10 and Cy pays Ann 40.
        assertEquals(listOf("Bob", "Cy"), screen.rows(R.id.rvSettlement, R.id.tvFrom))
        assertEquals(listOf("Ann", "Ann"), screen.rows(R.id.rvSettlement, R.id.tvTo))
        assertEquals(listOf("₹10.00", "₹40.00"), screen.rows(R.id.rvSettlement, R.id.tvAmount))
        // Only shared expenses get a split row; each share is the amount divided by the three
        // members.
        assertEquals(listOf("Hotel", "Taxi"), screen.rows(R.id.rvContribution, R.id.tvExpense))
        assertEquals(listOf("Each share: ₹30.00", "Each share: ₹10.00"), screen.rows(R.id.rvContribution, R.id.tvEachShare))

        screen.click(R.id.fabAddExpense)
        screen.assertOpened(Add_Expense::class.java, "u1", "123456")
    }

    private fun Expense_List.pressRow(row: Int, button: Int) {
        // The result is not used. The row is then found by its child index, so index 1 is Snacks.
        rows(R.id.rvExpense, R.id.tvName)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvExpense).getChildAt(row)
            .findViewById<android.view.View>(button).performClick()
        // Lets the click's work run before the caller reads ShadowDialog.getLatestDialog().
        idle()
    }

    /**
     * Fills the three fields of the most recent dialog, then presses its button.
     */
    private fun editDialog(amount: String, note: String, type: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.EditText>(R.id.etEditAmount).setText(amount)
        dialog.findViewById<android.widget.EditText>(R.id.etEditDescription).setText(note)
        dialog.findViewById<android.widget.EditText>(R.id.etEditCategory).setText(type)
        pressDialog()
    }

    @Test
    fun editChangesAmountNoteAndTypeOrRefusesBadInput() {
        val screen = launch(Expense_List::class.java)
        screen.pressRow(1, R.id.btnEditExpense)
        // The dialog is prefilled with two decimals and no currency sign.
        assertEquals("20.00", ShadowDialog.getLatestDialog().findViewById<android.widget.EditText>(R.id.etEditAmount).text.toString())
        editDialog("abc", "x", "Shared")
        assertEquals("Enter valid amount and category", toast())
        screen.pressRow(1, R.id.btnEditExpense)
        editDialog("60", "x", " ")
        // A bad amount and a blank type both get the same toast, and the stored amount stays 20.
        assertEquals("Enter valid amount and category", toast())
        assertEquals(20.0, read("Team_Details/123456/Expenses/e2/Amount").getValue(Double::class.java)!!, 0.0)

        screen.pressRow(1, R.id.btnEditExpense)
        editDialog("60", "for all", "Shared")
        assertEquals("Expense updated", toast())
        val e2 = read("Team_Details/123456/Expenses/e2")
        assertEquals(60.0, e2.child("Amount").getValue(Double::class.java)!!, 0.0)
        assertEquals("for all", e2.child("Note").value)
        assertEquals("Snacks", e2.child("ExpenseName").value)
        // Snacks becomes shared at 60, so the shared total is 180 and each share is 60: Ann 90 -
        // 60 = 30, Bob 90 - 60 = 30, Cy -60. The expense's name is left as it was.
        assertEquals(listOf("₹30.00", "₹30.00", "₹-60.00"), screen.rows(R.id.rvBalance, R.id.tvTotalPaid))

        // A comma locale shows "₹30,00"; saving the amount as the dialog fills it is accepted.
        val locale = Locale.getDefault()
        // Under the German locale the amount field shows "30,00", and saving it unchanged must
        // store 30.0.
        Locale.setDefault(Locale.GERMANY)
        try {
            launch(Expense_List::class.java).pressRow(2, R.id.btnEditExpense)
            val shown = ShadowDialog.getLatestDialog().findViewById<android.widget.EditText>(R.id.etEditAmount).text.toString()
            editDialog(shown, "by cab", "Shared")
        } finally {
            // Restores the default locale even when the block throws, so later code does not
            // format with the German one.
            Locale.setDefault(locale)
        }
        assertEquals("by cab", read("Team_Details/123456/Expenses/e3/Note").value)
        assertEquals(30.0, read("Team_Details/123456/Expenses/e3/Amount").getValue(Double::class.java)!!, 0.0)
    }

    @Test
    fun deleteRemovesTheConfirmedExpenseAndReloads() {
        val screen = launch(Expense_List::class.java)
        screen.pressRow(0, R.id.btnDeleteExpense)
        pressDialog()
        assertFalse(read("Team_Details/123456/Expenses/e1").exists())
        assertEquals(listOf("Snacks", "Taxi"), screen.rows(R.id.rvExpense, R.id.tvName))
        // Only the 30 Taxi is left as shared, so each share is 10: Ann -10, Bob 30 - 10 = 20, Cy
        // -10.
        assertEquals(listOf("₹-10.00", "₹20.00", "₹-10.00"), screen.rows(R.id.rvBalance, R.id.tvTotalPaid))
    }
}
