/*
 * Shared helpers for the Robolectric tests: running the main looper, seeding external storage and
 * the media provider, launching MainActivity past the terms screen, and reading navigation state.
 * Background work in the app posts results to the main looper, which Robolectric runs only when
 * idled, so waitFor alternates short sleeps with idles until a condition holds. FakeMediaStore
 * answers queries under MediaStore's authority from a static map, and its latch can hold queries
 * back.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

import java.io.File
import java.util.concurrent.CountDownLatch

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

import renbezo.phoneclone.datatransfer.clonephoneapp.activities.MainActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllDataFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.BaseFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.SharedPreferenceUtils

/**
 * A getter, so each access returns the current test's application.
 */
val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Runs the tasks due on the main looper now.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds (background work posts back to it). */
fun waitFor(what: String, condition: () -> Boolean) {
    // Gives up 10 seconds after the first check.
    val end = System.currentTimeMillis() + 10_000
    idle()
    while (!condition()) {
        // Fails the test with an IllegalStateException naming what it waited for.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
        idle()
    }
}

/** Robolectric lists no external storage volume, which Environment.isExternalStorageManager reads. */
fun hostStorage() {
    ShadowEnvironment.addExternalDir("storage")
}

/** A file in external storage holding text (its own name unless given). */
fun file(name: String, text: String = name) =
    File(Environment.getExternalStorageDirectory(), name).apply { parentFile!!.mkdirs(); writeText(text) }

/** The terms accepted, as after the first start. */
fun mainController(): ActivityController<MainActivity> {
    // hostStorage must also run before the activity is built. The trailing idle lets startup work
    // posted by the activity run before it is returned.
    SharedPreferenceUtils.saveData(app, "isTerms", true)
    hostStorage()
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
}

fun launchMain(): MainActivity = mainController().get()

/** A loaded interstitial that then fails to show, reported after show() returns as the SDK does. */
class FailingAd : InterstitialAd() {
    private var callback: FullScreenContentCallback? = null
    override fun getFullScreenContentCallback() = callback
    // Keeps the callback so show can report to it later.
    override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
    override fun show(activity: Activity) {
        // Posting defers the failure until after show returns and the looper is idled. The
        // callback must be set before show, or the posted call throws.
        Handler(Looper.getMainLooper()).post { callback!!.onAdFailedToShowFullScreenContent(AdError("not shown")) }
    }
}

/** The main menu's sender card opens the picker. */
fun openPicker(): Pair<MainActivity, AllDataFragment> {
    val main = launchMain()
    main.findViewById<View>(R.id.senderCard).performClick()
    idle()
    // The cast fails if the sender card leads to any screen other than the picker.
    return main to main.currentFragment as AllDataFragment
}

/** The picker's tab of type T once its list has loaded and been laid out. */
inline fun <reified T : BaseFragment> AllDataFragment.tab(): T {
    val tab = childFragmentManager.fragments.filterIsInstance<T>().first()
    // A gone progress bar marks the tab's list as loaded.
    waitFor("the tab's list") { tab.rootView!!.findViewById<View>(R.id.progressBar).visibility == View.GONE }
    // RecyclerView binds rows only during measure and layout; a 480 by 2000 area leaves room for
    // rows to be bound so rows() can find their checkboxes.
    tab.rootView!!.findViewById<RecyclerView>(R.id.recyclerView).run { measure(0, 0); layout(0, 0, 480, 2000) }
    return tab
}

/**
 * Needs a tab already laid out by tab(), or the list holds no bound rows.
 */
fun BaseFragment.rows(): List<CheckBox> = rootView!!.findViewById<RecyclerView>(R.id.recyclerView).all(CheckBox::class.java)

val MainActivity.navHost: NavHostFragment
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

/**
 * The last fragment in the nav host's child manager is taken as the screen shown.
 */
val MainActivity.currentFragment: Fragment
    get() = navHost.childFragmentManager.fragments.last()

/**
 * Throws if the controller has no current destination.
 */
val MainActivity.destination: Int get() = navHost.navController.currentDestination!!.id

/**
 * Depth-first search: the view itself comes before its children, and children are visited in child
 * order.
 */
fun <T : View> View.all(type: Class<T>): List<T> = (if (type.isInstance(this)) listOf(type.cast(this)!!) else emptyList()) +
        ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all(type) } } ?: emptyList())

/** Stands in for MediaStore: the rows the test adds, by collection uri. */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // Blocks the querying thread while the gate's count is above zero.
        gate.await()
        // Ignores projection, selection and sort, and always returns the four columns in COLUMNS
        // order. lastModified is in milliseconds and is divided by 1000 for DATE_MODIFIED, so
        // 1700000000123 becomes 1700000000. An unknown uri gives an empty cursor.
        return MatrixCursor(COLUMNS).apply { files[uri]?.forEach { addRow(arrayOf(it.name, it.path, it.length(), it.lastModified() / 1000)) } }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private val COLUMNS = arrayOf(
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED
        )
        /**
         * Static, so every provider instance and test shares it until register clears it.
         */
        val files = HashMap<Uri, MutableList<File>>()
        /** Queries wait until it opens, to hold the tabs' loading. */
        var gate = CountDownLatch(0)

        fun register() {
            files.clear()
            // A count of zero leaves queries unblocked.
            gate = CountDownLatch(0)
            // Registering under MediaStore.AUTHORITY routes content resolver queries on the media
            // collections to this provider.
            Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        }

        /**
         * Keeps insertion order per collection; adding the same file twice lists it twice.
         */
        fun add(collection: Uri, file: File) = files.getOrPut(collection) { ArrayList() }.add(file)
    }
}
