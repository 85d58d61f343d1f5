/*
 * Reports a tap on a document row, or on its detail control, by list position.
 */
package com.prilaria.sign.interfaces

interface OnRecyclerViewPendingDocumentClick {
    fun onDocumentClick(position:Int)
    fun onDocumentDetailClick(position:Int)
}
