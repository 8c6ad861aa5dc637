// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore is not served
// here). Reads and writes go to the in-process FirebaseFirestore and complete at once.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String
) {

    /**
     * The snapshot's data is null when nothing was set under this document.
     */
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(firestore.read(path)))

    /**
     * Replaces the whole document with a copy of data.
     */
    fun set(data: Map<String, Any>): Task<Void> {
        firestore.write(path, LinkedHashMap(data))
        return Tasks.forResult(null)
    }
}
