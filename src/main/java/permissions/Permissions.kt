/*
 * Pieces of the notification-permission flow. PermissionResultCallback records each refusal, with
 * its time and a running count, in SharedPreferences. The two builder classes are functions of the
 * shape that showAlertDialog accepts: one adds a button that asks for POST_NOTIFICATIONS again,
 * and the other adds a button that opens this app's notification settings.
 */
package permissions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog

class PermissionResultCallback(private val prefs: SharedPreferences) : ActivityResultCallback<Boolean> {

    override fun onActivityResult(result: Boolean) {
        // Grants return at once, so the stored count and time only ever reflect refusals.
        if (result) return
        with (prefs.edit()) {
            putLong("notify_not_allowed_time", System.currentTimeMillis())
            // A missing count reads as 0, so the first refusal stores 1. apply() writes to disk in
            // the background, but the new values are readable from prefs at once.
            putInt("notify_not_allowed_count", prefs.getInt("notify_not_allowed_count", 0) + 1)
            apply()
        }
    }
}

class RationaleDialogBuilder(private val text: String, private val launcher: ActivityResultLauncher<String>) :
    (AlertDialog.Builder) -> AlertDialog.Builder {

    /**
     * The positive button relaunches the system permission request through the supplied launcher.
     */
    override fun invoke(builder: AlertDialog.Builder): AlertDialog.Builder =
        builder.setMessage(text).setPositiveButton("Разрешить") { _, _ ->
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
}

class SettingsDialogBuilder(private val text: String, private val activity: Activity) :
    (AlertDialog.Builder) -> AlertDialog.Builder {

    override fun invoke(builder: AlertDialog.Builder): AlertDialog.Builder =
        builder.setMessage(text).setPositiveButton("Настройки") { _, _ ->
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            // EXTRA_APP_PACKAGE tells the settings screen which app's notification settings to
            // show.
            activity.startActivity(intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName))
        }
}
