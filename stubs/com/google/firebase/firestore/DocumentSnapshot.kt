// Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore is not served
// here). It carries the map read from the in-process FirebaseFirestore.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(
    /**
     * The stored fields, or null when the document does not exist.
     */
    val data: Map<String, Any>?
)
