/*
 * End screen of a transfer: the boolean extra "isReceive" picks receive or send wording, and only
 * the receive case reveals the "unzipPath" extra as where received files went. Done and Back both
 * return to MainActivity through startNewActivty, showing the interstitial loaded here if it is
 * ready by then.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.activities

import android.os.Bundle
import android.view.View

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import renbezo.phoneclone.datatransfer.clonephoneapp.R

class CompletionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_completion)

        if (intent.getBooleanExtra("isReceive", false)) {
            findViewById<MaterialTextView>(R.id.completeText).text = "Receive Successfully"
            findViewById<MaterialTextView>(R.id.completeText2).text =
                "Your data has been receive successfully from new phone to old phone"
            findViewById<MaterialTextView>(R.id.fileExtractPath).visibility = View.VISIBLE
            findViewById<MaterialTextView>(R.id.fileExtractPath).text =
                "File Received at: ${intent.getStringExtra("unzipPath")}"
        } else {
            findViewById<MaterialTextView>(R.id.completeText).text = "Send Successfully"
            findViewById<MaterialTextView>(R.id.completeText2).text =
                "Your data has been sent successfully from old phone to new phone"
        }
        findViewById<MaterialButton>(R.id.doneBtn).setOnClickListener {
            startNewActivty(MainActivity())
        }
        // Loaded last, so the ad appears only if loading finishes before the user presses Done or
        // Back.
        loadAdmobInters()
    }

    override fun onBackPressed() {
        startNewActivty(MainActivity())
    }
}
