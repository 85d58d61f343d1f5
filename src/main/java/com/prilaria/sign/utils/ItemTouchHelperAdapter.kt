package com.prilaria.sign.utils

/**
 * Receives the drag and swipe events of a list's ItemTouchHelper.
 */
interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)
    fun onItemDismiss(position: Int)
}
