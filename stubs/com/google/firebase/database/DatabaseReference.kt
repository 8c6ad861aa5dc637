// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database is not served
// here). It addresses one node of the in-process FirebaseDatabase; reads and writes complete at
// once.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val keys: List<String>
) {

    fun get(): Task<DataSnapshot> = Tasks.forResult(DataSnapshot(database.read(keys)))

    /**
     * Replaces this node; a map becomes a subtree.
     */
    fun setValue(value: Any?): Task<Void> {
        database.write(keys, value)
        return Tasks.forResult(null)
    }
}
