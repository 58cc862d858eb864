/*
 * Robolectric tests that drive MainActivity and the screens it starts: the book grid, the
 * favourites round trip, the drawer items, the back-press exit dialogs with the stub native ad,
 * the topic subscription and banner, and the notification-permission prompts. Started activities
 * are taken from shadowOf(...).nextStartedActivity and rebuilt from that intent by opened, so each
 * hop runs the real target activity with the extras that were sent. Permission cases disable
 * notifications and seed the refusal counters before start, because the dialog or request is
 * checked right after setup. Queued main-looper work is run explicitly with idle or idleFor where
 * a test depends on it.
 */
package smart.books.salatlar

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Expected text of the share intent and data of the rate intent.
     */
    private val store = "https://play.google.com/store/apps/details?id=smart.books.salatlar"
    private val permission = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    /**
     * The file whose notify_not_allowed_time and notify_not_allowed_count keys the permission
     * tests seed and read.
     */
    private val prefs = app.getSharedPreferences("theme_prefs_key", Context.MODE_PRIVATE)

    /**
     * setup() runs create, start, postCreate, resume and makes the activity visible.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Opens the drawer without animation and runs close. Advancing the looper clock by one second
     * and calling computeScroll lets DrawerLayout's drag helper finish its closing animation
     * before the open state is read.
     */
    private fun drawerClosedAfter(activity: MainActivity, close: () -> Unit): Boolean {
        val drawer: DrawerLayout = activity.findViewById(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        close()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        idle()
        return !drawer.isDrawerOpen(GravityCompat.START)
    }

    /**
     * Consumes the next started intent, checks which class it targets, and launches that class
     * with the same intent so extras like "page" arrive. If nothing was started, the intent is
     * null and this throws.
     */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * First child of the content frame, which is the view FavActivity and InfoActivity pass to
     * setContentView.
     */
    private fun content(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    @Test
    fun gridOpensPageAndItsFavouriteShowsInFavourites() {
        val activity = start()
        val grid: GridView = activity.findViewById(R.id.gridview)
        // Position 1 is the second book. A null convertView makes the adapter build a fresh cell.
        val cell = grid.adapter.getView(1, null, grid) as TextView
        assertEquals("Греческий", cell.text)
        // Index 1 of compoundDrawables is the top drawable, set by GridAdapter from the item's
        // img.
        assertNotNull(cell.compoundDrawables[1])
        grid.performItemClick(null, 1, 0)
        val page = opened(activity, PageActivity::class.java)
        assertEquals("Греческий", page.findViewById<TextView>(R.id.tvTitle).text)
        assertTrue(page.findViewById<TextView>(R.id.tvText).text.startsWith("Помидоры"))
        // The click flips the checkbox to checked, and PageActivity's listener stores fav = 1.
        page.findViewById<View>(R.id.cbFav).performClick()

        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.nav_fav, 0)
        // FavActivity queries in onResume, which setup() reaches, so the count reflects the book
        // just starred.
        val favourites = content(opened(activity, FavActivity::class.java)) as GridView
        assertEquals(1, favourites.count)
        favourites.performItemClick(null, 0, 0)
        // favourites.context is the FavActivity. Clicking the checkbox again on the reopened page
        // stores fav = 0.
        opened(favourites.context as Activity, PageActivity::class.java).findViewById<View>(R.id.cbFav).performClick()
        menu.performIdentifierAction(R.id.nav_fav, 0)
        assertEquals(0, (content(opened(activity, FavActivity::class.java)) as GridView).count)
    }

    @Test
    fun infoAndDrawerItems() {
        val activity = start()
        activity.findViewById<View>(R.id.imgInfo).performClick()
        assertEquals(InfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // The info item must both close the drawer and start InfoActivity.
        assertTrue(drawerClosedAfter(activity) { menu.performIdentifierAction(R.id.nav_info, 0) })
        val info = content(opened(activity, InfoActivity::class.java)) as TextView
        assertEquals(activity.getString(R.string.info), info.text)
        menu.performIdentifierAction(R.id.nav_share, 0)
        // Share goes through a chooser whose EXTRA_INTENT carries the actual send intent with the
        // store link.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertEquals(store, share?.getStringExtra(Intent.EXTRA_TEXT))

        // With checkActivities on, starting an intent that nothing resolves throws. Registering a
        // ResolveInfo for the store VIEW intent lets the rate item start it.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)), ResolveInfo())
        menu.performIdentifierAction(R.id.nav_rate, 0)
        assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun subscribesToTopicAndShowsBanner() {
        val activity = start()
        // Expects start to record the topic subscription in the "auth" file.
        assertTrue(activity.getSharedPreferences("auth", Context.MODE_PRIVATE).getBoolean("subscribed", false))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.frameLayout).visibility)
    }

    @Test
    fun backClosesOpenDrawer() {
        val activity = start()
        // Back with the drawer open only closes the drawer and leaves the activity running.
        assertTrue(drawerClosedAfter(activity) { activity.onBackPressed() })
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backShowsExitMessageAndOkClearsIt() {
        val exit = app.getSharedPreferences("app", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the values exist before the activity reads them.
        exit.edit().putString("title", "Новости").putString("message", "Текст").putString("bottom_title", "Внизу").commit()
        val activity = start()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        val texts = listOf(R.id.tvAppNameExitDialog, R.id.tvAppDescExitDialog, R.id.bottom_title)
            .map { dialog.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("Новости", "Текст", "Внизу"), texts)
        dialog.findViewById<View>(R.id.btnOK).performClick()
        // OK leaves an empty title rather than removing the key, so the default null is not
        // returned.
        assertEquals("", exit.getString("title", null))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backShowsLoadedNativeAd() {
        val activity = start()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        // This headline is the fixed text that the AdLoader stub delivers.
        assertEquals("Тестовое объявление", dialog.findViewById<TextView>(R.id.ad_headline).text)
        dialog.findViewById<View>(R.id.tvCancel).performClick()
        // Cancel must dismiss the dialog without finishing.
        assertFalse(dialog.isShowing || activity.isFinishing)

        activity.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvExit).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backWithoutAdFinishes() {
        // Only create() runs, unlike start(). This checks that back finishes when no native ad is
        // shown.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * refusedHoursAgo above 0 seeds one earlier refusal that many hours back: 49 hours gives now
     * minus 176,400,000 ms. A value of 0 leaves no record, as on first run.
     */
    private fun startWithNotificationsOff(refusedHoursAgo: Long): MainActivity {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        if (refusedHoursAgo > 0) {
            prefs.edit().putLong("notify_not_allowed_time", System.currentTimeMillis() - refusedHoursAgo * 3600000)
                .putInt("notify_not_allowed_count", 1).commit()
        }
        return start()
    }

    private fun clickDialogButton() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun firstPermissionRequestAndRefusalIsStored() {
        val activity = startWithNotificationsOff(0)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(permission, request.requestedPermissions)
        // The denial result reaches the permission callback, which should store a count of 1 and
        // the current time.
        activity.onRequestPermissionsResult(request.requestCode, permission, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(1, prefs.getInt("notify_not_allowed_count", 0))
        // Allows one second between the stored time and the check.
        assertTrue(System.currentTimeMillis() - prefs.getLong("notify_not_allowed_time", 0) < 1000)
    }

    @Test
    fun settingsDialogOpensNotificationSettings() {
        // A refusal 49 hours old with no rationale flag should offer a dialog that opens the app's
        // notification settings.
        val activity = startWithNotificationsOff(49)
        clickDialogButton()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(activity.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun rationaleDialogAsksAgain() {
        // With the rationale flag set, the prompt is a dialog, and the permission request only
        // follows its button.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission[0], true)
        val activity = startWithNotificationsOff(49)
        assertNull(shadowOf(activity).lastRequestedPermission)
        clickDialogButton()
        assertArrayEquals(permission, shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun recentRefusalShowsNothing() {
        // A refusal one hour old should show no dialog at all, in contrast to the 49-hour cases.
        startWithNotificationsOff(1)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
