package com.prilaria.sign.utils

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED; neighbouring
 * pages stay at STARTED.
 */
class ViewPagerAdapter(supportFragmentManager: androidx.fragment.app.FragmentManager) :
    androidx.fragment.app.FragmentPagerAdapter(
        supportFragmentManager,
        androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
    private val mList = ArrayList<androidx.fragment.app.Fragment>()
    private val mTitleList = ArrayList<String>()

    override fun getItem(position: Int): androidx.fragment.app.Fragment =
        mList[position]

    override fun getCount(): Int {
        return mList.size;
    }

    /**
     * Fragments and titles live in parallel lists, so index i in one matches index i in the other.
     */
    fun addFragment(fragment: androidx.fragment.app.Fragment, title: String = "") {
        mList.add(fragment);
        mTitleList.add(title);
    }

    /**
     * A position past the end of a list is ignored rather than throwing.
     */
    fun removeFragment(position: Int) {
        if (mList.size > position) {
            mList.removeAt(position)
        }
        if (mTitleList.size > position) {
            mTitleList.removeAt(position)
        }
    }

    private var baseId: Long = 0

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitleList[position]
    }
}
