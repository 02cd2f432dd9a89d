/*
 * Shared steps for the screen tests: data is seeded and cleared only through the Firebase calls
 * that the app itself makes, and every screen is started as the program starts it.
 */
package com.telrelio.splitsync

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

fun idle() = shadowOf(Looper.getMainLooper()).idle()

val db get() = FirebaseDatabase.getInstance().reference

/** Empties the tree and signs out, so each test starts from nothing. */
fun reset() {
    db.removeValue()
    FirebaseAuth.getInstance().signOut()
    idle()
}

fun put(path: String, value: Any?) {
    db.child(path).setValue(value)
    idle()
}

fun read(path: String): DataSnapshot {
    var result: DataSnapshot? = null
    db.child(path).get().addOnSuccessListener { result = it }
    idle()
    return result!!
}

/** A registered user, as MainActivity's register step leaves one. */
fun user(uid: String, name: String, email: String? = null) =
    put("User_Registration/$uid", mapOf("Name" to name, "Email" to email))

fun team(code: String, name: String, total: Int, members: Map<String, String>, expenses: Map<String, Map<String, Any>> = emptyMap()) =
    put("Team_Details/$code", mapOf("TeamName" to name, "TeamDesc" to "trip", "TotalMembers" to total,
        "Members" to members, "Expenses" to expenses))

fun expense(name: String, amount: Double, by: String, type: String, note: String = "") =
    mapOf("ExpenseName" to name, "Amount" to amount, "AddedBy" to by, "Type" to type, "Note" to note, "DateTime" to "16/12/2026 18:30")

fun <T : Activity> launch(screen: Class<T>, userId: String? = "u1", teamId: String? = "123456"): T {
    val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
    userId?.let { intent.putExtra("USER_ID", it) }
    teamId?.let { intent.putExtra("TEAM_ID", it) }
    val activity = Robolectric.buildActivity(screen, intent).setup().get()
    idle()
    return activity
}

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.type(id: Int, value: String) = findViewById<TextView>(id).setText(value)

/** Checks the screen that this one opened last, with the ids it handed on. */
fun Activity.assertOpened(screen: Class<*>, userId: String?, teamId: String?) {
    val next = shadowOf(this).nextStartedActivity
    assertEquals(screen.name, next.component!!.className)
    assertEquals(userId, next.getStringExtra("USER_ID"))
    assertEquals(teamId, next.getStringExtra("TEAM_ID"))
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** Presses a button of the dialog shown last. */
fun pressDialog(which: Int = DialogInterface.BUTTON_POSITIVE): Dialog {
    val dialog = ShadowDialog.getLatestDialog()
    when (dialog) {
        is AlertDialog -> dialog.getButton(which).performClick()
        is android.app.AlertDialog -> dialog.getButton(which).performClick()
    }
    idle()
    return dialog
}

/** The rows a RecyclerView shows once laid out, each read by one of its text views. */
fun Activity.rows(listId: Int, textId: Int): List<String> {
    val list = findViewById<RecyclerView>(listId)
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    list.layout(0, 0, 1000, list.measuredHeight)
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(textId).text.toString() }
}
