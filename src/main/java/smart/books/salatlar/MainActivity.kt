/*
 * Runs the main screen: a navigation drawer, a grid of books read from the local database, a
 * banner ad, a preloaded native ad and notification setup. onCreate builds the grid from the tab
 * table, subscribes to the push topic once, starts both ad loads and, on Android 13 and later,
 * decides whether to request the notification permission or show a rationale or settings dialog.
 * The native ad saved by the loader callback is shown later by onBackPressed in an exit dialog,
 * but a stored promo title takes priority over it. confirmExit and dismissAndGoBack finish through
 * the superclass back handling.
 */
package smart.books.salatlar

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging

import ads.AdSizeDelegate
import app.DatabaseHelper
import app.GridAdapter
import dialogs.showAlertDialog
import model.BookItem
import permissions.PermissionResultCallback
import permissions.RationaleDialogBuilder
import permissions.SettingsDialogBuilder

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate before any back press can happen; onBackPressed checks isLoading on it.
     */
    private lateinit var adLoader: AdLoader
    /**
     * Stays null until the loader callback delivers an ad, and onBackPressed then falls back to
     * the default back behaviour.
     */
    private var nativeAd: NativeAd? = null

    /**
     * With the default timestamp, the current epoch time minus 172810000 is far above 172800000,
     * so the 48-hour check passes on first use.
     */
    private companion object {
        // Начальное значение времени последнего отказа
        const val INITIAL_TIME_TO_SHOW_DIALOG = 172810000L
        // 48 часов между показами диалога
        const val TIME_TO_SHOW_DIALOG = 172800000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        val navigationView: NavigationView = findViewById(R.id.nav_view)

        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        // syncState draws the toolbar drawer icon in the drawer's current open or closed state.
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)

        // Объявление списка
        val gridview: GridView = findViewById(R.id.gridview)
        // The column indices 0, 1 and 2 used below follow this SELECT order, and the descending
        // _id puts the highest ids first in the grid.
        val cursor: Cursor = DatabaseHelper(this).openDatabase().rawQuery("SELECT _id, title, img FROM tab ORDER BY _id DESC", null)
        // On an empty result isAfterLast is already true, so the loop is skipped and the grid gets
        // an empty list.
        cursor.moveToFirst()
        val data = mutableListOf<BookItem>()

        while (!cursor.isAfterLast) {
            // The img column holds a drawable name; getIdentifier returns 0 when no drawable has
            // that name.
            val resID = resources.getIdentifier(
                cursor.getString(2),
                "drawable",
                packageName
            )
            data.add(BookItem(cursor.getInt(0), resID, cursor.getString(1)))
            cursor.moveToNext()
        }
        cursor.close()

        gridview.adapter = GridAdapter(this, data)

        // The adapter is built on the same list, so the clicked position indexes straight into
        // data.
        gridview.setOnItemClickListener { _, _, position, _ ->
            val item = data[position]
            Intent(this, PageActivity::class.java).apply {
                // PageActivity receives the row's _id, not the grid position.
                putExtra("page", item.id)
                startActivity(this)
            }
        }

        findViewById<ImageButton>(R.id.imgInfo).setOnClickListener {
            Intent(this, InfoActivity::class.java).apply {
                startActivity(this)
            }
        }

        FirebaseMessaging.getInstance().isAutoInitEnabled = true

        // Подписка на уведомления
        val authPrefs: SharedPreferences = getSharedPreferences("auth", Context.MODE_PRIVATE)
        // The flag is written only after a successful subscription, so a failed attempt is retried
        // on the next launch.
        val subscribed = authPrefs.getBoolean("subscribed", false)
        if (!subscribed) {
            FirebaseMessaging.getInstance().subscribeToTopic("salatlar2")
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        with (authPrefs.edit()) {
                            putBoolean("subscribed", true)
                            apply()
                        }
                    }
                }
        }

        // Start MobileAds
        MobileAds.initialize(this)

        val bannerFrame: FrameLayout = findViewById(R.id.frameLayout)
        // The delegated value is computed when it is read at setAdSize below.
        val adSize by AdSizeDelegate(bannerFrame)
        val bannerAdView = AdView(this)
        bannerFrame.addView(bannerAdView)
        bannerAdView.adUnitId = resources.getString(R.string.ban_main_id)
        bannerAdView.setAdSize(adSize)
        bannerAdView.loadAd(AdRequest.Builder().build())

        bannerAdView.adListener = FrameAdListener(bannerFrame)

        val builder =
            AdLoader.Builder(
                this,
                resources.getString(R.string.native_id)
            )
        // Each delivered ad replaces the previous one; only the last one is kept for the exit
        // dialog.
        builder.forNativeAd { ad ->
            nativeAd = ad
        }

        adLoader = builder.build()
        adLoader.loadAd(AdRequest.Builder().build())

        val text = "Дайте разрещение на уведомлению. Получайте уведомления и следите за новостями."
        val permissionDesc = "Вам нужно включить уведомления вручную. Дайте разрещение на уведомлению. Получайте уведомления и следите за новостями. Нажмите кнопку \"Настройки\" и дайте разрешение на Уведомления"
        val prefs = getSharedPreferences("theme_prefs_key", Context.MODE_PRIVATE)

        // The launcher is registered during onCreate and before the early return below, so it is
        // always registered.
        val permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            PermissionResultCallback(prefs)
        )

        // Below Android 13 there is no runtime notification permission, and if notifications are
        // already on there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || NotificationManagerCompat.from(this).areNotificationsEnabled()) return

        val timestamp = prefs.getLong("notify_not_allowed_time", INITIAL_TIME_TO_SHOW_DIALOG)

        // For example, if the stored time was 24 hours ago, the gap is 86400000, below 172800000,
        // so no dialog is built and onCreate returns.
        val alertDialogBuilder: ((AlertDialog.Builder) -> AlertDialog.Builder)? = if (System.currentTimeMillis() - timestamp >= TIME_TO_SHOW_DIALOG) {
            val permission = Manifest.permission.POST_NOTIFICATIONS
            val shouldShowRationale: Boolean =
                ActivityCompat.shouldShowRequestPermissionRationale(this, permission)

            // If a rationale is due, the rationale dialog is used. If no refusal has been counted
            // yet, the system prompt is launched directly and onCreate returns, since launch gives
            // Unit. Otherwise the user is sent to the settings dialog.
            when {
                shouldShowRationale ->
                    RationaleDialogBuilder(text, permissionLauncher)
                prefs.getInt("notify_not_allowed_count", 0) <= 0 ->
                    return permissionLauncher.launch(permission)
                else ->
                    SettingsDialogBuilder(permissionDesc, this)
            }
        } else null
        if (alertDialogBuilder == null) return

        showAlertDialog(this, alertDialogBuilder)
    }

    /**
     * Back presses are handled in this order: close an open drawer, else show the promo exit
     * dialog when a title is stored, else show the native ad exit dialog when an ad is ready, else
     * use the default behaviour.
     */
    override fun onBackPressed() {
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        when {
            drawerLayout.isDrawerOpen(GravityCompat.START) -> {
                drawerLayout.closeDrawers()
                return
            }
            else -> {
                val prefs = getSharedPreferences("app", MODE_PRIVATE)
                // A missing key yields the empty default, which counts as no promo.
                val title = prefs.getString("title", "")!!

                if (title.isNotEmpty()) {
                    val dialog = Dialog(this)
                    // The window feature must be requested before setContentView, or the dialog
                    // throws.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.exit_dialog)

                    val tvAppName: TextView = dialog.findViewById(R.id.tvAppNameExitDialog)
                    tvAppName.text = prefs.getString("title", "")
                    val tvAppDesc: TextView = dialog.findViewById(R.id.tvAppDescExitDialog)
                    tvAppDesc.text = prefs.getString("message", "")

                    val bottom: TextView = dialog.findViewById(R.id.bottom_title)
                    bottom.text = prefs.getString("bottom_title", "")

                    val btnOK: ImageView = dialog.findViewById(R.id.btnOK)
                    // confirmExit clears the stored title, so this promo dialog does not appear on
                    // later back presses.
                    btnOK.setOnClickListener { confirmExit(dialog) }

                    val btnCancel: ImageView = dialog.findViewById(R.id.btnCancel)
                    btnCancel.setOnClickListener { confirmExit(dialog) }
                    dialog.show()
                } else {
                    val ad = nativeAd
                    // The ad is shown only when loading has stopped and an ad was actually
                    // delivered.
                    if (!adLoader.isLoading && ad != null) {
                        // The view is inflated without a parent because it is attached to the card
                        // further down.
                        val adView = layoutInflater.inflate(
                            R.layout.ad_view,
                            null
                        ) as NativeAdView
                        populateNativeAdView(
                            ad,
                            adView
                        )

                        val dialog = Dialog(this)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.setContentView(R.layout.exit_ad_dialog)

                        // Exit leaves through the default back handling, while Cancel only closes
                        // the dialog and keeps the activity open.
                        dialog.findViewById<View>(R.id.tvExit).setOnClickListener { dismissAndGoBack(dialog) }
                        dialog.findViewById<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }

                        val cardView: CardView = dialog.findViewById(R.id.cardAd)

                        cardView.addView(adView)

                        dialog.show()
                    }
                    else super.onBackPressed()
                }
            }
        }
    }

    /**
     * Each branch yields an intent to start, or null when nothing is left to start. The drawer is
     * closed whatever the choice, and returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val intent = when (item.itemId) {
            R.id.nav_fav -> Intent(this, FavActivity::class.java)
            R.id.nav_share -> Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
                putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName)
            }, "Поделиться")
            // The store app is opened directly. If no app handles the market URI, the web page
            // intent is returned instead and started below.
            R.id.nav_rate -> try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
                // The store activity has already been started, so there is nothing left to start.
                null
            } catch (e: ActivityNotFoundException) {
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            }
            R.id.nav_info -> Intent(this, InfoActivity::class.java)
            else -> null
        }
        intent?.let { startActivity(it) }
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        drawer.closeDrawers()
        return true
    }

    /**
     * Registers each asset view with the NativeAdView, fills them from the ad's fields and binds
     * the ad only at the end. Missing optional fields hide their views instead of showing empty
     * text.
     */
    private fun populateNativeAdView(
        nativeAd: NativeAd,
        adView: NativeAdView) {
        adView.setHeadlineView(adView.findViewById<TextView>(R.id.ad_headline))
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser))
        adView.setBodyView(adView.findViewById(R.id.ad_body))
        adView.setStarRatingView(adView.findViewById<RatingBar>(R.id.ad_stars))
        adView.setMediaView(adView.findViewById(R.id.ad_media))
        adView.setCallToActionView(adView.findViewById<Button>(R.id.ad_call_to_action))
        adView.setIconView(adView.findViewById<ImageView>(R.id.ad_icon))
        adView.setStoreView(adView.findViewById<TextView>(R.id.ad_store))
        adView.setPriceView(adView.findViewById<TextView>(R.id.ad_price))

        val mediaContent = nativeAd.mediaContent
        // The media content may be absent, and in that case the media view is left unset.
        if (mediaContent != null) {
            adView.getMediaView()?.setMediaContent(mediaContent)
        }

        (adView.getHeadlineView() as TextView).text = nativeAd.headline

        // INVISIBLE keeps the body's space in the layout. Price and store below use GONE, so they
        // collapse when absent.
        nativeAd.body.let {
            if (it == null)
                adView.getBodyView()?.visibility = View.INVISIBLE
            else {
                (adView.getBodyView() as TextView).text = it
            }
        }

        (adView.getCallToActionView() as Button).text = nativeAd.callToAction

        nativeAd.icon.let {
            if (it == null)
                adView.getIconView()?.visibility = View.INVISIBLE
            else {
                (adView.getIconView() as ImageView).setImageDrawable(
                    it.drawable
                )
                adView.getIconView()?.visibility = View.VISIBLE
            }
        }

        nativeAd.price.let {
            if (it == null)
                adView.getPriceView()?.visibility = View.GONE
            else {
                adView.getPriceView()?.visibility = View.VISIBLE
                (adView.getPriceView() as TextView).text = it
            }
        }

        nativeAd.store.let {
            if (it == null)
                adView.getStoreView()?.visibility = View.GONE
            else {
                adView.getStoreView()?.visibility = View.VISIBLE
                (adView.getStoreView() as TextView).text = it
            }
        }

        nativeAd.starRating.let {
            if (it == null)
                adView.getStarRatingView()?.visibility = View.INVISIBLE
            else {
                (adView.getStarRatingView() as RatingBar).rating = it.toFloat()
                adView.getStarRatingView()?.visibility = View.VISIBLE
            }
        }

        nativeAd.advertiser.let {
            if (it == null) {
                adView.getAdvertiserView()?.visibility = View.INVISIBLE
            } else {
                (adView.getAdvertiserView() as TextView).text = it
                adView.getAdvertiserView()?.visibility = View.VISIBLE
            }
        }

        // The ad is bound after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Calling super.onBackPressed skips this class's override, which would otherwise reopen the
     * exit dialog. The cleared title is saved asynchronously by apply.
     */
    private fun confirmExit(dialog: Dialog) {
        val prefs = getSharedPreferences("app", MODE_PRIVATE)
        with (prefs.edit()) {
            putString("title", "")
            apply()
        }
        dialog.dismiss()
        super.onBackPressed()
    }

    /**
     * Like confirmExit, but the stored title is left in place.
     */
    private fun dismissAndGoBack(dialog: Dialog) {
        dialog.dismiss()
        super.onBackPressed()
    }
}
