/*
 * Start, log in, register and log out: the splash's routing and the account screens.
 */
package com.telrelio.splitsync

import android.content.Intent
import android.os.Looper
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs under Robolectric, so the activities, the main looper and the toasts run inside the test
 * process; every test starts from reset().
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * A getter rather than a stored field, so each use asks FirebaseAuth.getInstance() again
     * instead of holding the instance an earlier test saw.
     */
    private val auth get() = FirebaseAuth.getInstance()

    @Before
    fun setUp() = reset()

    /**
     * Creates the account, lets the pending work run, keeps the new uid and signs out. Each test
     * therefore starts signed out and signs in itself, and the uid is kept to compare with the
     * USER_ID extra later.
     */
    private fun account(email: String, password: String): String {
        auth.createUserWithEmailAndPassword(email, password)
        idle()
        return auth.currentUser!!.uid.also { auth.signOut() }
    }

    /** Starts the app as its launcher does, then lets the splash's delay pass. */
    private fun splashAfterDelay(): Splash_Screen {
        // Checks that the launcher intent names Splash_Screen, so the test starts the app the way
        // the launcher does.
        val start = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.telrelio.splitsync")!!
        assertEquals(Splash_Screen::class.java.name, start.component!!.className)
        val splash = Robolectric.buildActivity(Splash_Screen::class.java, start).setup().get()
        assertFalse(splash.isFinishing)
        // The splash is still open before the looper moves on and is finishing after 2500 ms, so
        // its delay has to end within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertTrue(splash.isFinishing)
        return splash
    }

    @Test
    fun splashSendsASignedOutUserToLogIn() {
        // With no signed-in user, the splash opens the log-in screen with neither a USER_ID nor a
        // TEAM_ID.
        splashAfterDelay().assertOpened(MainActivity::class.java, null, null)
    }

    @Test
    fun splashOpensTheDashboardWithTheStoredTeamOrNone() {
        val uid = account("sam@x.com", "secret1")
        auth.signInWithEmailAndPassword("sam@x.com", "secret1")
        idle()
        // With no Users/<uid>/teamId, the splash passes an empty TEAM_ID rather than none. Once
        // "654321" is stored, a second start passes it on.
        splashAfterDelay().assertOpened(Home_Page::class.java, uid, "")
        put("Users/$uid/teamId", "654321")
        splashAfterDelay().assertOpened(Home_Page::class.java, uid, "654321")
    }

    private fun fill(email: String, password: String) = launch(MainActivity::class.java, null, null).apply {
        type(R.id.etEmail, email)
        type(R.id.etPassword, password)
    }

    @Test
    fun logInOpensTheDashboardForTheRightAccountOnly() {
        val ann = account("ann@x.com", "pass-ann")
        val bob = account("bob@x.com", "pass-bob")

        // Ann's email with Bob's password: the test expects a "Login failed" toast, no screen
        // opened and nobody signed in.
        val wrong = fill("ann@x.com", "pass-bob")
        wrong.click(R.id.btnLogin)
        assertTrue(toast()!!.startsWith("Login failed"))
        assertNull(shadowOf(wrong).nextStartedActivity)
        assertNull(auth.currentUser)

        val screen = fill("bob@x.com", "pass-bob")
        screen.click(R.id.btnLogin)
        // A successful log in passes only USER_ID, leaving the dashboard to find the team, and the
        // log-in screen finishes.
        screen.assertOpened(Home_Page::class.java, bob, null)
        assertTrue(screen.isFinishing)
        assertEquals(bob, auth.currentUser!!.uid)
        assertFalse(ann == bob)
    }

    @Test
    fun emptyFieldsShowTheirErrorsAndSendNothing() {
        // With both fields empty, both errors show at once and nothing is written under
        // User_Registration.
        val screen = fill("", "")
        screen.click(R.id.btnRegister)
        assertEquals("Email is required", screen.findViewById<TextInputLayout>(R.id.emailLayout).error)
        assertEquals("Password is required", screen.findViewById<TextInputLayout>(R.id.passwordLayout).error)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(read("User_Registration").exists())
    }

    @Test
    fun registerWritesTheUserAndRefusesATakenEmail() {
        // The email is already in use, so registering it again must fail with a "Registration
        // failed" toast and open nothing.
        account("taken@x.com", "secret1")
        val first = fill("taken@x.com", "other99")
        first.click(R.id.btnRegister)
        assertTrue(toast()!!.startsWith("Registration failed"))
        assertNull(shadowOf(first).nextStartedActivity)

        val screen = fill("cara.d@x.com", "secret2")
        screen.click(R.id.btnRegister)
        val uid = auth.currentUser!!.uid
        assertEquals("cara.d", read("User_Registration/$uid/Name").value)
        assertEquals("cara.d@x.com", read("User_Registration/$uid/Email").value)
        screen.assertOpened(Home_Page::class.java, uid, null)
    }

    @Test
    fun logOutSignsOutAndClearsTheTask() {
        account("dee@x.com", "secret3")
        auth.signInWithEmailAndPassword("dee@x.com", "secret3")
        idle()
        val profile = launch(Profile_Page::class.java, auth.currentUser!!.uid)
        profile.click(R.id.btnLogout)
        assertNull(auth.currentUser)
        val next = shadowOf(profile).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // assertEquals compares the whole flags value, so the intent must carry NEW_TASK and
        // CLEAR_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
    }
}
