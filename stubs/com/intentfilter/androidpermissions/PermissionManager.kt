// Stand-in for android-permissions (com.intentfilter.androidpermissions): no registry here serves it.
// Grants at once what is already granted, otherwise asks through PermissionRequestActivity.
package com.intentfilter.androidpermissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionManager private constructor(private val context: Context) {
    interface PermissionRequestListener {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    fun checkPermissions(permissions: Collection<String>, listener: PermissionRequestListener) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted()
            return
        }
        val id = nextId++
        waiting[id] = listener
        context.startActivity(
            Intent(context, PermissionRequestActivity::class.java)
                .putExtra(PermissionRequestActivity.EXTRA_ID, id)
                .putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, missing.toTypedArray())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    companion object {
        private var instance: PermissionManager? = null
        private var nextId = 0
        internal val waiting = HashMap<Int, PermissionRequestListener>()

        @JvmStatic
        fun getInstance(context: Context?): PermissionManager =
            instance ?: PermissionManager(context!!.applicationContext).also { instance = it }
    }
}
