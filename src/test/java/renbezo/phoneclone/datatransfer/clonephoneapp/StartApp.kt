package renbezo.phoneclone.datatransfer.clonephoneapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start: launches the launcher activity as the launcher does, follows the screens it
 * hands off to, and prints what the last one shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        hostStorage()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            idle()
            intent = shadowOf(activity).nextStartedActivity
        }
        println("== " + activity!!.javaClass.simpleName)
        activity.window.decorView.all(TextView::class.java)
            .filter { it.isShown && it.text.isNotBlank() }
            .forEach { println(it.text) }
    }
}
