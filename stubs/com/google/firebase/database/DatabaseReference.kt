/*
 * Part of the Realtime Database stand-in (see FirebaseDatabase.kt): a location in the tree that
 * can be read, written, extended with child paths and given new unique, time-ordered child keys.
 */
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) :
    Query(database, path) {

    val key: String?
        get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    fun push(): DatabaseReference = child(PushIds.next())

    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        return written()
    }

    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        update.forEach { (childPath, value) -> database.write(child(childPath).path, value) }
        return written()
    }

    fun removeValue(): Task<Void> = setValue(null)

    fun get(): Task<DataSnapshot> {
        val source = TaskCompletionSource<DataSnapshot>()
        database.onMainThread { source.setResult(snapshot()) }
        return source.task
    }

    private fun written(): Task<Void> {
        val source = TaskCompletionSource<Void>()
        database.onMainThread { source.setResult(null) }
        return source.task
    }

    /** Keys of 20 characters: 8 from the time in milliseconds, 12 from a rising counter. */
    private object PushIds {
        private const val CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
        private var counter = 0L

        @Synchronized
        fun next(): String = encode(System.currentTimeMillis(), 8) + encode(counter++, 12)

        private fun encode(value: Long, length: Int): String {
            val out = CharArray(length)
            var rest = value
            for (i in length - 1 downTo 0) {
                out[i] = CHARS[(rest % 64).toInt()]
                rest /= 64
            }
            return String(out)
        }
    }
}
