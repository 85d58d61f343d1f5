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
    private val mIdList = ArrayList<Long>()

    override fun getItem(position: Int): androidx.fragment.app.Fragment =
        mList[position]

    override fun getCount(): Int {
        return mList.size;
    }

    /**
     * Each page keeps the id it was added with (0, 1, 2... in the order of adding), so a pager
     * refreshed after a removal finds each fragment by its own id, not by its old position.
     */
    override fun getItemId(position: Int): Long = mIdList[position]

    override fun getItemPosition(`object`: Any): Int =
        mList.indexOf(`object`).let { if (it < 0) POSITION_NONE else it }

    /**
     * Fragments, titles and ids live in parallel lists, so index i in one matches index i in the
     * others.
     */
    fun addFragment(fragment: androidx.fragment.app.Fragment, title: String = "") {
        mList.add(fragment);
        mTitleList.add(title);
        mIdList.add(baseId++)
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
        if (mIdList.size > position) {
            mIdList.removeAt(position)
        }
    }

    private var baseId: Long = 0

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitleList[position]
    }
}
