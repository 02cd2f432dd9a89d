/*
 * Creating and joining a team, its details, removing a member and deleting the team.
 */
package com.telrelio.splitsync

import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Every test starts with users u1 "Ann" and u2 "Bob"; each test writes its own teams.
 */
@RunWith(RobolectricTestRunner::class)
class TeamTest {

    @Before
    fun setUp() {
        reset()
        user("u1", "Ann", "ann@x.com")
        user("u2", "Bob", "bob@x.com")
    }

    /**
     * Converts the error to a String or null, so it can be compared with plain strings.
     */
    private fun Create_Team.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun createTeamRefusesBlanksThenWritesTheTeamWithItsCreator() {
        // No team id is passed, since the team does not exist yet.
        val screen = launch(Create_Team::class.java, teamId = null)
        screen.type(R.id.etTeamDesc, "weekend")
        screen.click(R.id.btnCreateTeam)
        assertEquals("Team Name is required", screen.error(R.id.teamNameLayout))
        // The description is optional: filling only it leaves no error on its field, while the
        // name and member errors show.
        assertNull(screen.error(R.id.teamDescLayout))
        assertEquals("Add at least one member", screen.error(R.id.teamMemberLayout))
        assertFalse(read("Team_Details").exists())

        screen.type(R.id.etTeamName, "Goa")
        screen.type(R.id.etTeamMembers, "4")
        screen.click(R.id.btnCreateTeam)
        // single() requires that exactly one team was written; its key must be six digits with no
        // leading zero.
        val code = read("Team_Details").children.single().key!!
        assertTrue(code.matches(Regex("[1-9][0-9]{5}")))
        assertEquals("Goa", read("Team_Details/$code/TeamName").value)
        // The typed "4" is stored as a number, and the creator is added as Members/u1 with the
        // name "Ann".
        assertEquals(4, read("Team_Details/$code/TotalMembers").getValue(Int::class.java))
        assertEquals("Ann", read("Team_Details/$code/Members/u1").value)
        screen.assertOpened(Add_Expense::class.java, "u1", code)

        // With no user id, the form is refused with the toast and the progress overlay ends up
        // hidden.
        val noUser = launch(Create_Team::class.java, null, null)
        noUser.type(R.id.etTeamName, "Solo")
        noUser.type(R.id.etTeamDesc, "alone")
        noUser.type(R.id.etTeamMembers, "2")
        noUser.click(R.id.btnCreateTeam)
        assertEquals(android.view.View.GONE, noUser.findViewById<android.view.View>(R.id.progressOverlay).visibility)
        assertEquals("Missing User Info", toast())
    }

    /**
     * Joins as u2 by default, with no team id.
     */
    private fun join(code: String, userId: String = "u2") = launch(Join_Team::class.java, userId, null).apply {
        type(R.id.etTeamCode, code)
        click(R.id.btnJoinTeam)
    }

    @Test
    fun joinTeamAddsTheUserAndOpensAddExpense() {
        team("123456", "Goa", 3, mapOf("u1" to "Ann"))
        val screen = join("123456")
        assertEquals("Bob", read("Team_Details/123456/Members/u2").value)
        screen.assertOpened(Add_Expense::class.java, "u2", "123456")
    }

    @Test
    fun joinTeamRefusesBadCodesFullTeamsAndMembers() {
        team("123456", "Goa", 3, mapOf("u1" to "Ann"))
        team("654321", "Full", 1, mapOf("u1" to "Ann"))
        // An empty code and a five-digit code are refused with field errors.
        for ((code, message) in listOf("" to "Enter Team Code", "12345" to "Enter 6 Digit Code")) {
            val screen = join(code)
            assertEquals(message, screen.findViewById<TextInputLayout>(R.id.teamCodeLayout).error)
        }
        for ((code, message) in listOf("999999" to "Team code does not exist.",
                "654321" to "Team is full. You cannot join.")) {
            val screen = join(code)
            assertEquals(message, toast())
            assertNull(shadowOf(screen).nextStartedActivity)
        }
        // u1 is already a member: the test expects a toast, a member count that stays at 1, and no
        // u2 added to the full team.
        join("123456", "u1")
        assertEquals("You already joined this team.", toast())
        assertEquals(1L, read("Team_Details/123456/Members").childrenCount)
        assertFalse(read("Team_Details/654321/Members/u2").exists())
    }

    @Test
    fun teamDetailsListEveryMemberWithTheirEmail() {
        team("123456", "Goa", 3, mapOf("u1" to "Ann", "u2" to "Bob", "u3" to "Cy"))
        val screen = launch(Team_Details::class.java)
        assertEquals("Goa", screen.text(R.id.tvTeamName))
        assertEquals("Team Code: 123456", screen.text(R.id.tvTeamCode))
        assertEquals(listOf("Ann", "Bob", "Cy"), screen.rows(R.id.rvTeamMembers, R.id.tvMemberName))
        // u3 has no user record, so Cy's email shows "No Email".
        assertEquals(listOf("ann@x.com", "bob@x.com", "No Email"), screen.rows(R.id.rvTeamMembers, R.id.tvMemberEmail))
    }

    @Test
    fun removingAMemberTakesThemOutOfTheTeam() {
        // u2 and u3 are both named "Bob". Removing row 1 must delete key u2 only, which shows
        // removal goes by key rather than by name.
        team("123456", "Goa", 3, mapOf("u1" to "Ann", "u2" to "Bob", "u3" to "Bob"))
        val screen = launch(Team_Details::class.java)
        screen.rows(R.id.rvTeamMembers, R.id.tvMemberName)
        val list = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvTeamMembers)
        list.getChildAt(1).findViewById<android.view.View>(R.id.btnLeave).performClick()
        pressDialog()
        assertEquals("Bob removed", toast())
        assertFalse(read("Team_Details/123456/Members/u2").exists())
        assertTrue(read("Team_Details/123456/Members/u1").exists())
        assertTrue(read("Team_Details/123456/Members/u3").exists())
        assertEquals(listOf("Ann", "Bob"), screen.rows(R.id.rvTeamMembers, R.id.tvMemberName))
    }

    @Test
    fun deletingTheTeamRemovesItAndClosesTheScreen() {
        team("123456", "Goa", 3, mapOf("u1" to "Ann"))
        team("222222", "Other", 3, mapOf("u2" to "Bob"))
        val screen = launch(Team_Details::class.java)
        screen.click(R.id.btnDeleteTeam)
        // The negative button cancels, and the team stays.
        pressDialog(android.content.DialogInterface.BUTTON_NEGATIVE)
        assertTrue(read("Team_Details/123456").exists())
        screen.click(R.id.btnDeleteTeam)
        // Confirming deletes only 123456, leaves 222222 in place, and closes the screen.
        pressDialog()
        assertFalse(read("Team_Details/123456").exists())
        assertTrue(read("Team_Details/222222").exists())
        assertTrue(screen.isFinishing)
    }
}
