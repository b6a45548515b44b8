/*
 * Terms screen that stores acceptance in the "isTerms" preference and then opens MainActivity. On
 * Android M and later, acceptance needs every permission PermissionsUtils checks; otherwise the
 * tap only requests them, and the user must tap again after granting.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.activities

import android.os.Build
import android.os.Bundle
import android.util.Log

import com.google.android.material.card.MaterialCardView

import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.PermissionsUtils
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.SharedPreferenceUtils

class TermsOfServiceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_service)
        findViewById<MaterialCardView>(R.id.save_card_grant).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
             val permissionsUtils = PermissionsUtils().getInstance(this)
             val isPermission = permissionsUtils?.isAllPermissionAvailable
                if (isPermission!!) {
                    Log.d("TAG", "onCreate: accepted all")
                    SharedPreferenceUtils.saveData(applicationContext, "isTerms", true)
                    startNewActivty(MainActivity())
                }
                else {
                    permissionsUtils!!.activity = this
                    permissionsUtils.requestPermissionsIfDenied()
                }
            }else{
                // Before M, permissions are granted at install time, so acceptance is saved at
                // once.
                SharedPreferenceUtils.saveData(applicationContext, "isTerms", true)
                startNewActivty(MainActivity())
            }

        }
    }

    override fun onBackPressed() {
    // Closes every activity in this task, so backing out leaves the app without accepting the
    // terms.
    finishAffinity()
    }
}
