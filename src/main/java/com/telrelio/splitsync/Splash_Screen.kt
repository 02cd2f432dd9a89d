/*
 * Plays a fade-in on the logo, then after 2.5 seconds decides where to go. With a signed-in user
 * it makes one read of Users/<uid>/teamId and opens Home_Page with USER_ID and TEAM_ID. Home_Page
 * opens whether that read succeeds or fails, with an empty team id when the read fails or the
 * value is absent. Without a signed-in user it opens MainActivity. Every branch finishes the
 * splash, so back cannot return to it.
 */
package com.telrelio.splitsync

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class Splash_Screen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_splash_screen)

        // 🔹 Handle Window Insets Correctly
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val imgSplash = findViewById<ImageView>(R.id.imgSplash)
        val fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        imgSplash.startAnimation(fadeIn)

        // ✅ 2.5 seconds delay
        Handler(Looper.getMainLooper()).postDelayed({
            // The delayed block runs on the main looper, so starting activities here is on the
            // main thread. Sign-in state is checked only when the delay ends.
            val currentUser = FirebaseAuth.getInstance().currentUser
            if (currentUser != null) {
                // Fetch teamId from Realtime Database
                val userId = currentUser.uid
                val dbRef = FirebaseDatabase.getInstance()
                    .getReference("Users")
                    .child(userId)
                    .child("teamId")

                // A single get() rather than a listener, so routing happens once.
                dbRef.get().addOnSuccessListener { snapshot ->
                    val teamId = snapshot.value?.toString() ?: ""
                    // A missing teamId node yields a null value. That becomes an empty string,
                    // giving the same TEAM_ID as the failure path.
                    val intent = Intent(this, Home_Page::class.java)
                    intent.putExtra("USER_ID", userId)
                    intent.putExtra("TEAM_ID", teamId)
                    startActivity(intent)
                    finish()
                }.addOnFailureListener {
                    // fallback: open Home_Page without teamId
                    val intent = Intent(this, Home_Page::class.java)
                    // The failure path still passes the uid, so Home_Page always receives USER_ID
                    // for a signed-in user.
                    intent.putExtra("USER_ID", userId)
                    intent.putExtra("TEAM_ID", "") // empty
                    startActivity(intent)
                    finish()
                }
            } else {
                // Not logged in → Go to MainActivity
                val intent = Intent(this, MainActivity::class.java)
                // No extras are passed to the login entry point.
                startActivity(intent)
                finish()
            }
        }, 2500) // 2500ms = 2.5 seconds
    }
}
