package renbezo.phoneclone.datatransfer.clonephoneapp

import android.app.Application

import bot.box.appusage.utils.UsageUtils

import com.facebook.drawee.backends.pipeline.Fresco

/**
 * Sets up Fresco (the sending screen's SimpleDraweeView) and the app icon lookup before the first
 * screen.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
        UsageUtils.init(this)
    }
}
