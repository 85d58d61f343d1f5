/*
 * Callback reporting which sign entry was tapped, identified by its name.
 */
package com.prilaria.sign.interfaces

interface OnRecyclerViewActivitiesClick {
    fun onSignClick(name:String)
}
