/*
 * Hosts one NoteContainerFragment built from the launching intent's extras. It shows push messages
 * as a snackbar and passes activity results on to its fragments.
 */
package com.prilaria.sign.evernote.notes

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentTransaction
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.utils.showSnakbar

class NotesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val extras = intent.extras
        // A missing "isFromCloud" extra reads as false, but a missing extras bundle or "dataUrl"
        // throws.
        val isFromCloud = extras!!.getBoolean("isFromCloud")
        val dataUrl = extras.getString("dataUrl")
        val title = extras.getString("title")
        fragmentTransaction.replace(R.id.container, NoteContainerFragment.create(null,null,isFromCloud,dataUrl!!,title))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit()
    }

    override fun showPushMesage(message: String) {
        showSnakbar(findViewById<FrameLayout>(R.id.frameLayout),message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only fragments held directly by this manager get the call, and each gets every result,
        // so each must check the request code itself.
        for (fragment in supportFragmentManager!!.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
