/*
 * Shows a full-screen, three-page intro in a ViewPager2 that only the Next button advances. Each
 * tap moves one page and lights the matching page marker, and on the last page the button is
 * relabelled. A tap there, or on the close button, dismisses the dialog.
 */
package com.prilaria.sign.dialogfragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.prilaria.sign.R
import com.prilaria.sign.adapter.UpdateIntroAdapter

class UpdateIntroDialog : DialogFragment() {

    /**
     * message and images are matched by index, so both must keep the same length as the page count
     * that buttonNext checks.
     */
    private val message = mutableListOf("Sign and send documents from anywhere and anytime",
        "You can send documents to any user and they can sign the document",
        "Secure cloud storage to safely work faster with your document")

    private val images = mutableListOf(
            R.drawable.ic_inner_one,
            R.drawable.ic_inner_two,
            R.drawable.ic_inner_three)

    private lateinit var updateIntroAdapter: UpdateIntroAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.update_intro_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
        val buttonClose = requireView().findViewById<AppCompatImageButton>(R.id.buttonClose)
        val buttonNext = requireView().findViewById<AppCompatButton>(R.id.buttonNext)
        val view2 = requireView().findViewById<AppCompatImageView>(R.id.view2)
        val view3 = requireView().findViewById<AppCompatImageView>(R.id.view3)
        updateIntroAdapter = UpdateIntroAdapter(message,images)
        viewPager.adapter = updateIntroAdapter
        // Swiping is off so that the page markers and the button text, which only the Next handler
        // updates, stay in step with the page.
        viewPager.isUserInputEnabled = false
        buttonClose.setOnClickListener {
            // dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws after
            // the host's state has been saved.
            dismissAllowingStateLoss()
        }
        buttonNext.setOnClickListener {
            // Going from page 0 to 1 marks view2, and going from 1 to 2 marks view3 and shows the
            // done text. Tapping again on page 2 dismisses. The 2 must change if pages are added.
            if (viewPager.currentItem < 2) {
                viewPager.currentItem = viewPager.currentItem +1
                if (viewPager.currentItem == 1){
                    view2.setImageResource(R.drawable.bg_page_select)
                }else{
                    view3.setImageResource(R.drawable.bg_page_select)
                    buttonNext.text = getString(R.string.done)
                }
            } else {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // runs here in onCreate.
        setStyle(STYLE_NO_TITLE,R.style.DialogTheme)

    }

    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(true)
        // The dialog's window exists by onStart, so the white background and the full-screen size
        // are applied here, over the theme.
        dialog?.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    }

}
