/*
 * Part of the Realtime Database stand-in (see FirebaseDatabase.kt): a read of one location,
 * optionally ordered by value and limited to the children equal to a value.
 */
package com.google.firebase.database

open class Query internal constructor(
    internal val database: FirebaseDatabase,
    internal val path: List<String>,
    private val byValue: Boolean = false,
    private val equalValue: Any? = null
) {

    fun orderByValue(): Query = Query(database, path, byValue = true)

    fun equalTo(value: String?): Query = Query(database, path, byValue, value)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        // This stub always delivers the snapshot through onDataChange and never calls onCancelled,
        // unlike the Firebase SDK, which reports a failed read, such as a denied permission,
        // through onCancelled.
        database.onMainThread { listener.onDataChange(snapshot()) }
    }

    internal fun snapshot(): DataSnapshot {
        val ref = DatabaseReference(database, path)
        val data = database.read(path)
        if (!byValue || data !is Map<*, *>) return DataSnapshot(ref, data)
        val chosen = data.entries
            .filter { equalValue == null || it.value == equalValue }
            .sortedWith(compareBy<Map.Entry<*, *>> { rank(it.value) }
                .thenComparator { a, b -> compareValues(a.value, b.value) }
                .thenComparator { a, b -> FirebaseDatabase.keyOrder.compare(a.key as String, b.key as String) })
        return DataSnapshot(ref, chosen.associate { it.key to it.value }.takeIf { it.isNotEmpty() })
    }

    private fun rank(value: Any?): Int = when (value) {
        false -> 0
        true -> 1
        is Number -> 2
        is String -> 3
        else -> 4
    }

    private fun compareValues(a: Any?, b: Any?): Int = when {
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is String && b is String -> a.compareTo(b)
        else -> 0
    }
}
