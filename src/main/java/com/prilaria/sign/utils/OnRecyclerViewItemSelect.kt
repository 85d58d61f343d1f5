/*
 * Callback for a row selection in a RecyclerView, passing the row's position and its view.
 */
package com.prilaria.sign.utils

import android.view.View

interface OnRecyclerViewItemSelect {
    fun onItemSelect(position: Int, view: View)
}
