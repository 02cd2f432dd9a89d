/*
 * Part of the Realtime Database stand-in (see FirebaseDatabase.kt): the error a cancelled read
 * reports. The in-memory tree never cancels a read, so nothing creates one.
 */
package com.google.firebase.database

class DatabaseError private constructor()
