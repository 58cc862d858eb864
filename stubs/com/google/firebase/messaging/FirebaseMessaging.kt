// Stand-in for Firebase Cloud Messaging: keeps subscribed topics on the device, no server.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging {

    var isAutoInitEnabled = false
    private val topics = mutableSetOf<String>()

    /**
     * Succeeds at once, unlike Firebase's server call.
     */
    fun subscribeToTopic(topic: String): Task<Void> {
        topics.add(topic)
        return Tasks.forResult(null)
    }

    companion object {

        private val instance = FirebaseMessaging()

        fun getInstance() = instance
    }
}
