// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database is not served here).
// It holds a copy of one node read from the in-process FirebaseDatabase.
package com.google.firebase.database

class DataSnapshot internal constructor(
    /**
     * The node's value: a map for a node with children, null when there is no node.
     */
    val value: Any?
) {

    fun hasChildren(): Boolean = (value as? Map<*, *>)?.isNotEmpty() == true

    fun child(path: String): DataSnapshot {
        var node: Any? = value
        for (key in FirebaseDatabase.split(path)) {
            node = (node as? Map<*, *>)?.get(key)
        }
        return DataSnapshot(node)
    }
}
