// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore is not served
// here). Documents are kept in this process, in memory; nothing goes over the network.
package com.google.firebase.firestore

class FirebaseFirestore private constructor() {

    /**
     * Stored documents by "collection/document" path.
     */
    private val documents = HashMap<String, Map<String, Any>>()

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, collectionPath)

    internal fun read(path: String): Map<String, Any>? = synchronized(documents) {
        documents[path]
    }

    internal fun write(path: String, data: Map<String, Any>) {
        synchronized(documents) {
            documents[path] = data
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
