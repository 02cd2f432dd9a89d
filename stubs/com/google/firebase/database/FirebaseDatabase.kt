/*
 * Stand-in for Firebase Realtime Database, a server that no registry serves here: a small working
 * replacement holding one in-memory JSON tree per process. Writes change the tree at once and
 * report on the main thread after the call returns; reads take their snapshot, a copy, when they
 * are delivered on the main thread, as the real SDK delivers them. Children are ordered by key as
 * the service orders them (keys that are 32-bit integers first, numerically, then the rest as
 * text), a node left with no children disappears, and numbers are kept as Long or Double.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.util.TreeMap

class FirebaseDatabase private constructor() {

    private var root: Any? = null

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    /** A copy of the data at the path, its children in key order; null when there is none. */
    internal fun read(path: List<String>): Any? = copy(path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) })

    private fun copy(node: Any?): Any? =
        if (node is Map<*, *>) node.entries.associateTo(LinkedHashMap()) { (k, v) -> k to copy(v) } else node

    @Suppress("UNCHECKED_CAST")
    internal fun write(path: List<String>, value: Any?) {
        val stored = store(value)
        if (path.isEmpty()) {
            root = stored
            return
        }
        val parents = mutableListOf<MutableMap<String, Any>>()
        var node = (root as? MutableMap<String, Any>) ?: TreeMap<String, Any>(keyOrder).also { root = it }
        for (key in path.dropLast(1)) {
            parents.add(node)
            node = (node[key] as? MutableMap<String, Any>) ?: TreeMap<String, Any>(keyOrder).also { node[key] = it }
        }
        if (stored == null) node.remove(path.last()) else node[path.last()] = stored
        // Empty nodes on the way down disappear, from the deepest up.
        for (depth in path.size - 2 downTo 0) {
            if (node.isNotEmpty()) break
            node = parents[depth]
            node.remove(path[depth])
        }
        if ((root as Map<*, *>).isEmpty()) root = null
    }

    /** Turns a written value into the tree's own form, or null when it leaves nothing. */
    private fun store(value: Any?): Any? = when (value) {
        null -> null
        is String, is Boolean -> value
        is Float, is Double -> (value as Number).toDouble()
        is Number -> value.toLong()
        is Map<*, *> -> TreeMap<String, Any>(keyOrder).apply {
            value.forEach { (key, child) -> store(child)?.let { put(key.toString(), it) } }
        }.takeIf { it.isNotEmpty() }
        else -> throw IllegalArgumentException("Cannot store a value of type ${value.javaClass.name}")
    }

    internal fun onMainThread(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance

        internal val keyOrder = Comparator<String> { a, b ->
            val x = a.toIntOrNull()
            val y = b.toIntOrNull()
            when {
                x != null && y != null -> x.compareTo(y)
                x != null -> -1
                y != null -> 1
                else -> a.compareTo(b)
            }
        }
    }
}
