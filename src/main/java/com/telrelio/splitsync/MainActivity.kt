/*
 * The log-in screen, opened by the splash for a signed-out user and after log out. Both buttons
 * check the email and password fields together; an empty one shows its error and nothing is sent.
 * Log in signs in with Firebase Authentication. Register creates the account, then writes
 * User_Registration/<uid> with Email and Name, the part of the email before '@', since the form
 * has no name field. On success either way Home_Page opens with USER_ID and no TEAM_ID, so the
 * dashboard finds the user's team itself, and this screen finishes. A failure says why in a toast.
 */
package com.telrelio.splitsync

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class MainActivity : AppCompatActivity() {

    private lateinit var auth: FirebaseAuth

    private lateinit var emailLayout: TextInputLayout
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var etEmail: TextInputEditText
    private lateinit var etPassword: TextInputEditText
    /**
     * Shown while a sign-in or registration is under way, hidden in each callback.
     */
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        auth = FirebaseAuth.getInstance()

        emailLayout = findViewById(R.id.emailLayout)
        passwordLayout = findViewById(R.id.passwordLayout)
        etEmail = findViewById(R.id.etEmail)
        etPassword = findViewById(R.id.etPassword)
        progressBar = findViewById(R.id.progressBar)

        findViewById<MaterialButton>(R.id.btnLogin).setOnClickListener {
            if (validateForm()) logIn()
        }
        findViewById<MaterialButton>(R.id.btnRegister).setOnClickListener {
            if (validateForm()) register()
        }
    }

    /**
     * Both checks run, so two empty fields show both errors; old errors are cleared first.
     */
    private fun validateForm(): Boolean {
        var isValid = true
        emailLayout.error = null
        passwordLayout.error = null
        if (email().isEmpty()) { emailLayout.error = "Email is required"; isValid = false }
        if (password().isEmpty()) { passwordLayout.error = "Password is required"; isValid = false }
        return isValid
    }

    private fun email() = etEmail.text.toString().trim()

    private fun password() = etPassword.text.toString()

    private fun logIn() {
        progressBar.visibility = View.VISIBLE
        auth.signInWithEmailAndPassword(email(), password())
            .addOnSuccessListener { result ->
                progressBar.visibility = View.GONE
                openHome(result.user!!.uid)
            }
            .addOnFailureListener { e ->
                progressBar.visibility = View.GONE
                Toast.makeText(this, "Login failed: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    private fun register() {
        val email = email()
        progressBar.visibility = View.VISIBLE
        auth.createUserWithEmailAndPassword(email, password())
            .addOnSuccessListener { result ->
                val uid = result.user!!.uid
                val user = mapOf("Email" to email, "Name" to email.substringBefore("@"))
                FirebaseDatabase.getInstance().reference.child("User_Registration").child(uid)
                    .setValue(user)
                    .addOnCompleteListener { task ->
                        progressBar.visibility = View.GONE
                        if (task.isSuccessful) {
                            Toast.makeText(this, "Registered Successfully!", Toast.LENGTH_SHORT).show()
                            openHome(uid)
                        } else {
                            Toast.makeText(this, "Failed to save user details", Toast.LENGTH_SHORT).show()
                        }
                    }
            }
            .addOnFailureListener { e ->
                progressBar.visibility = View.GONE
                Toast.makeText(this, "Registration failed: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    private fun openHome(uid: String) {
        val intent = Intent(this, Home_Page::class.java)
        intent.putExtra("USER_ID", uid)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }
}
