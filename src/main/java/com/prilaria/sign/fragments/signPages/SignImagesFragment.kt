package com.prilaria.sign.fragments.signPages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.prilaria.sign.adapter.SignImageAdapter
import com.prilaria.sign.fragments.BaseFragment
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
// fragment_sign_inner_page, fragment_initials and fragment_stamps share these ids.
import kotlinx.android.synthetic.main.fragment_sign_inner_page.*

/**
 * Body of the Sign tab's three pages: the saved images of one kind in a grid, addTxt to make a new
 * one, long press to select and deleteTxt to delete the selected ones.
 */
abstract class SignImagesFragment(private val layout: Int) : BaseFragment() {

    abstract val images: LiveData<out List<UploadImageData>>

    abstract fun delete(list: List<UploadImageData>)

    abstract fun add()

    private val adapter = SignImageAdapter({}) { showDelete() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.adapter = adapter
        images.observe(viewLifecycleOwner) {
            adapter.images = it
            emptyTxt.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            showDelete()
        }
        addTxt.setOnClickListener { add() }
        deleteTxt.setOnClickListener {
            delete(adapter.images.filter { it.pkUploadId in adapter.selected })
            adapter.selected.clear()
            adapter.notifyDataSetChanged()
            showDelete()
        }
    }

    private fun showDelete() {
        deleteTxt.visibility = if (adapter.selected.isEmpty()) View.GONE else View.VISIBLE
    }
}
