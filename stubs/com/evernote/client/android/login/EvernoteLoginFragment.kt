// Stand-in for the Evernote SDK's login fragment: opens the stand-in sign-in screen and tells the host
// activity (a ResultCallback) whether the user allowed it.
package com.evernote.client.android.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.evernote.client.android.EvernoteSession
import standin.SignInActivity

class EvernoteLoginFragment : Fragment() {
    interface ResultCallback {
        fun onLoginFinished(successful: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) startActivityForResult(SignInActivity.intent(requireContext(), EvernoteSession.SERVICE), REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        (requireActivity() as ResultCallback).onLoginFinished(resultCode == Activity.RESULT_OK)
        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    private companion object {
        const val REQUEST_CODE = 14390
    }
}
