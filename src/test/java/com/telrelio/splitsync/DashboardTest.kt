/*
 * The dashboard, the bottom bar and back arrows, and the profile.
 */
package com.telrelio.splitsync

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Every test starts with user u1, "Ann Lee", and team 123456. The team's stored TotalMembers is 4
 * but it lists three members, and it has two expenses.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    @Before
    fun setUp() {
        reset()
        user("u1", "Ann Lee", "ann@x.com")
        team("123456", "Goa Trip", 4, mapOf("u1" to "Ann Lee", "u2" to "Bob", "u3" to "Cy"), mapOf(
            "e1" to expense("Hotel", 100.0, "ann lee", "Shared"),
            "e2" to expense("Taxi", 50.0, "Bob", "Personal")))
    }

    /**
     * Expected values: "AL" from "Ann Lee". "3" counts the member entries, not the stored 4. The
     * total is 100 + 50 = 150. My expenses is 100 because the Hotel payer "ann lee" is expected to
     * match "Ann Lee" despite the case, while Bob's Taxi is left out.
     */
    private fun Home_Page.assertShowsTheTeam() {
        assertEquals("AL", text(R.id.tvUserInitials))
        assertEquals("Goa Trip", text(R.id.tvTripName))
        assertEquals("3", text(R.id.tvTotalMembers))
        assertEquals("₹150.00", text(R.id.tvTotalExpenses))
        assertEquals("₹100.00", text(R.id.tvMyExpenses))
    }

    @Test
    fun dashboardSumsTheGivenTeam() {
        launch(Home_Page::class.java).assertShowsTheTeam()
    }

    @Test
    fun dashboardFindsTheUsersTeamWithoutATeamId() {
        team("222222", "Other", 2, mapOf("u9" to "Zed"))
        // With no team id, the dashboard has to choose 123456 by membership, since u1 is not a
        // member of 222222. The join item then passes that team on.
        val home = launch(Home_Page::class.java, teamId = null)
        home.assertShowsTheTeam()
        home.click(R.id.navJoinTeam)
        home.assertOpened(Join_Team::class.java, "u1", "123456")
    }

    @Test
    fun dashboardLeavesWithoutAUser() {
        // With no user id, the dashboard shows "Missing User Info" and finishes.
        val home = launch(Home_Page::class.java, userId = null)
        assertEquals("Missing User Info", toast())
        assertTrue(home.isFinishing)
    }

    @Test
    fun bottomBarOpensEachScreenWithBothIds() {
        val targets = mapOf(R.id.navDashboard to Home_Page::class.java, R.id.navCreateTeam to Create_Team::class.java,
            R.id.navJoinTeam to Join_Team::class.java, R.id.navAddExpense to Add_Expense::class.java,
            R.id.navExpenseList to Expense_List::class.java, R.id.navTeamDetails to Team_Details::class.java)
        val screens = listOf(Home_Page::class.java, Create_Team::class.java, Join_Team::class.java,
            Add_Expense::class.java, Expense_List::class.java, Team_Details::class.java)
        // Every screen is tried with every nav item, 36 launches in all. An item for the screen
        // already open starts nothing. Any other item opens its target with u1 and closes the
        // current screen.
        for (screen in screens) {
            for ((item, target) in targets) {
                val from = launch(screen)
                from.click(item)
                if (target == screen) {
                    assertNull(shadowOf(from).nextStartedActivity)
                } else {
                    // Create_Team and Join_Team hand on the team they made or joined, none yet
                    val team = mapOf(Create_Team::class.java to "", Join_Team::class.java to null)
                    // getOrDefault picks "" for Create_Team and null for Join_Team; every other
                    // screen passes 123456.
                    from.assertOpened(target, "u1", team.getOrDefault(screen, "123456"))
                    assertTrue(from.isFinishing)
                }
            }
        }
    }

    @Test
    fun initialsOpenTheProfileAndBackArrowsClose() {
        val home = launch(Home_Page::class.java)
        home.click(R.id.tvUserInitials)
        home.assertOpened(Profile_Page::class.java, "u1", "123456")
        val screens = listOf<Class<out Activity>>(Create_Team::class.java, Join_Team::class.java, Add_Expense::class.java,
            Expense_List::class.java, Team_Details::class.java, Profile_Page::class.java)
        for (screen in screens) {
            val open = launch(screen)
            open.click(R.id.BackArrow)
            // The screen's simple name is the assertion message, so a failure names the screen
            // whose back arrow did not finish it.
            assertTrue(screen.simpleName, open.isFinishing)
        }
    }

    @Test
    fun profileShowsTheUserAndTheirTeamsWithRealTotals() {
        put("User_Registration/u1/PhoneNumber", "98765")
        // Office has u1 as a member and Not mine does not, so the profile counts 2 teams: Goa Trip
        // and Office.
        team("333333", "Office", 5, mapOf("u1" to "Ann Lee"), mapOf("e9" to expense("Lunch", 12.5, "Ann Lee", "Shared")))
        team("444444", "Not mine", 2, mapOf("u2" to "Bob"))
        val profile = launch(Profile_Page::class.java)
        assertEquals("Ann Lee", profile.text(R.id.tvUserName))
        assertEquals("ann@x.com", profile.text(R.id.tvUserEmail))
        assertEquals("98765", profile.text(R.id.tvUserNumber))
        assertEquals("Total Teams: 2", profile.text(R.id.tvTeamsCount))
        assertEquals(listOf("Goa Trip", "Office"), profile.rows(R.id.rvUserTeams, R.id.tvTeamName))
        assertEquals(listOf("Members: 3", "Members: 1"), profile.rows(R.id.rvUserTeams, R.id.tvTeamMembersCount))
        // The profile prints the raw double ("₹150.0", "₹12.5"), unlike the dashboard's two
        // decimals ("₹150.00").
        assertEquals(listOf("Total Expense: ₹150.0", "Total Expense: ₹12.5"), profile.rows(R.id.rvUserTeams, R.id.tvTeamExpense))

        val rv = profile.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvUserTeams)
        // The second row is Office, so clicking it opens Team_Details with 333333.
        rv.getChildAt(1).performClick()
        profile.assertOpened(Team_Details::class.java, "u1", "333333")
    }

    @Test
    fun profileShowsPlaceholdersForMissingFields() {
        // u7 is stored with a name only, so email and number fall back to their placeholders, and
        // u7 belongs to no team.
        user("u7", "Nobody")
        val profile = launch(Profile_Page::class.java, userId = "u7")
        assertEquals("No Email", profile.text(R.id.tvUserEmail))
        assertEquals("No Number", profile.text(R.id.tvUserNumber))
        assertEquals("Total Teams: 0", profile.text(R.id.tvTeamsCount))
    }
}
