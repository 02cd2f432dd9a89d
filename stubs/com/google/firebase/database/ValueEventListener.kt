/*
 * Part of the Realtime Database stand-in (see FirebaseDatabase.kt): receives one read.
 */
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
