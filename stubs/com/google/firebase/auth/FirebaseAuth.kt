/*
 * Stand-in for Firebase Authentication, a sign-in service that no registry serves here. Accounts
 * are kept in memory for the life of the process, by email, each with its password and a unique
 * uid; none exists until one is created. Results arrive through the real Task API on the main
 * thread after the call has returned, and the signed-in user changes only then.
 */
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.UUID

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor() {

    private class Account(val password: String, val user: FirebaseUser)

    private val accounts = mutableMapOf<String, Account>()

    var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = later {
        if (email in accounts) throw Exception("The email address is already in use by another account.")
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", "").take(28))
        accounts[email] = Account(password, user)
        signIn(user)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = later {
        val account = accounts[email] ?: throw Exception("There is no user record corresponding to this email.")
        if (account.password != password) throw Exception("The password is invalid.")
        signIn(account.user)
    }

    fun signOut() {
        currentUser = null
    }

    private fun signIn(user: FirebaseUser): AuthResult {
        currentUser = user
        return AuthResult(user)
    }

    private fun <T> later(block: () -> T): Task<T> {
        val source = TaskCompletionSource<T>()
        Handler(Looper.getMainLooper()).post {
            try {
                source.setResult(block())
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
