/*
 * Part of the Realtime Database stand-in (see FirebaseDatabase.kt): a copy of one location's data
 * as it was when the read was delivered.
 */
package com.google.firebase.database

class DataSnapshot internal constructor(val ref: DatabaseReference, private val data: Any?) {

    val key: String?
        get() = ref.key

    /** Plain values: a Map for a node with children, otherwise the String, Long, Double or Boolean. */
    val value: Any?
        get() = plain(data)

    val children: Iterable<DataSnapshot>
        get() = (data as? Map<*, *>)?.map { (key, child) -> DataSnapshot(ref.child(key as String), child) } ?: emptyList()

    val childrenCount: Long
        get() = ((data as? Map<*, *>)?.size ?: 0).toLong()

    fun child(path: String): DataSnapshot {
        val childRef = ref.child(path)
        val childData = childRef.path.drop(ref.path.size).fold(data) { node, key -> (node as? Map<*, *>)?.get(key) }
        return DataSnapshot(childRef, childData)
    }

    fun hasChild(path: String): Boolean = child(path).exists()

    fun exists(): Boolean = data != null

    /** Null when absent or of another kind; stored numbers convert to Double, Long and Int. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(type: Class<T>): T? {
        val number = data as? Number
        val result: Any? = when (type) {
            java.lang.Double::class.java, java.lang.Double.TYPE -> number?.toDouble()
            java.lang.Long::class.java, java.lang.Long.TYPE -> number?.toLong()
            java.lang.Integer::class.java, java.lang.Integer.TYPE -> number?.toInt()
            else -> value?.takeIf { type.isInstance(it) }
        }
        return result as T?
    }

    private fun plain(node: Any?): Any? =
        if (node is Map<*, *>) node.entries.associateTo(HashMap()) { (k, v) -> k as String to plain(v) } else node
}
