// Stand-in for Firebase's instance-id client, which needs Google Play services and Google's
// servers: only what MainActivity calls. The token is generated once per process; the Task comes
// from the real play-services-tasks.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID

class FirebaseInstanceId private constructor() {

    /**
     * The Task here is already complete and holds a random UUID, whereas Firebase's completes
     * later with a token its servers issue.
     */
    val instanceId: Task<InstanceIdResult> = Tasks.forResult(InstanceIdResult(UUID.randomUUID().toString()))

    companion object {
        private val default by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = default
    }
}

class InstanceIdResult(val token: String)
