/*
 * Hosts three tabs, for signatures, initials and stamps, in a ViewPager tied to a TabLayout. Pages
 * are child fragments, and any activity result this fragment receives is handed on to each of
 * them.
 */
package com.prilaria.sign.fragments.mainPages

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.prilaria.sign.R
import com.prilaria.sign.fragments.signPages.InitialsFragment
import com.prilaria.sign.fragments.signPages.SignInnerPageFragment
import com.prilaria.sign.fragments.signPages.StampsFragment
import com.prilaria.sign.utils.ViewPagerAdapter
import com.google.android.material.tabs.TabLayout

class SignMainPageFragment : Fragment() {
    private val TAG = this.javaClass.simpleName

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("res","oAR SMPF "+requestCode+" "+resultCode)
        super.onActivityResult(requestCode, resultCode, data)
        // Child pages receive activity results only through this loop; each child gets every
        // result and must check the request code itself.
        for (fragment in this.childFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sign_main_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // A new adapter with three new page instances is set up on every resume, not once in
        // onViewCreated.
        val adapter = ViewPagerAdapter(childFragmentManager)
        adapter.addFragment(SignInnerPageFragment.newInstance(0), getString(R.string.sign))
        adapter.addFragment(InitialsFragment.newInstance(1), getString(R.string.initials))
        adapter.addFragment(StampsFragment.newInstance(2), getString(R.string.stamps))

        // view!! is non-null here because onResume comes after onCreateView has inflated the
        // layout.
        view!!.findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        // Keeps one page on each side of the current one alive; from the middle tab all three
        // pages stay loaded.
        view!!.findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 1
        // Tab titles come from the adapter's page titles, the strings passed to addFragment.
        view!!.findViewById<TabLayout>(R.id.tablayout)
            .setupWithViewPager(view!!.findViewById(R.id.viewpager))
    }

    companion object {
        // Factory for creating the fragment with its position argument
        fun newInstance(pos: Int): SignMainPageFragment {
            val fragment = SignMainPageFragment()
            // The position is kept in the arguments Bundle so it is restored when the system
            // recreates the fragment.
            val args = bundleOf(POS to pos)
            fragment.arguments = args
            return fragment
        }

        private const val POS = "pos"
    }
}
