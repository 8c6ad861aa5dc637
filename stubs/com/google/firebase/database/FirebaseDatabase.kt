// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database is not served
// here). The database is a tree of nested maps kept in this process; nothing goes over the
// network.
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    private val root = LinkedHashMap<String, Any>()

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, split(path))

    /**
     * A copy of the value at the given path, or null when no node is there.
     */
    internal fun read(keys: List<String>): Any? = synchronized(root) {
        var node: Any? = root
        for (key in keys) {
            node = (node as? Map<*, *>)?.get(key) ?: return@synchronized null
        }
        copy(node)
    }

    /**
     * Replaces the node at the given path with a copy of value, making the parents on the way.
     * A null value removes the node.
     */
    internal fun write(keys: List<String>, value: Any?) {
        synchronized(root) {
            var parent: MutableMap<String, Any> = root
            for (key in keys.dropLast(1)) {
                @Suppress("UNCHECKED_CAST")
                val child = parent[key] as? MutableMap<String, Any> ?: LinkedHashMap<String, Any>()
                parent[key] = child
                parent = child
            }
            val newValue = copy(value)
            if (newValue == null) parent.remove(keys.last()) else parent[keys.last()] = newValue
        }
    }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance

        internal fun split(path: String): List<String> = path.split("/").filter { it.isNotEmpty() }

        /**
         * Maps are copied all the way down so no caller shares a node with the tree; entries with
         * a null value are dropped.
         */
        internal fun copy(value: Any?): Any? {
            if (value !is Map<*, *>) return value
            val map = LinkedHashMap<String, Any>()
            value.forEach { (k, v) -> copy(v)?.let { map[k.toString()] = it } }
            return map
        }
    }
}
