/*
 * Subclasses FirebaseMessagingService without overrides, so only base-class behavior applies.
 */
package com.dravezo.rasul_allah

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseInstanceIDService : FirebaseMessagingService() {
}
