/*
 * Lets the user type a piece of text and pick its style, then hands the text and style back to the
 * calling screen as an activity result. onCreate first restores each control from saved
 * preferences: the alignment and text-decoration tabs, the text-format, font, size and spacing
 * wheels, and the ink color. Each wheel writes its choice into a matching label. When the user
 * confirms, the handler reads those labels, the two tab positions and selectedColor, and packs
 * them into the result intent. setInk and resteColor keep exactly one of the four color swatches
 * marked and remember its index for that result.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.prilaria.sign.R
import com.prilaria.sign.utils.PreferenceHelper.get
import com.prilaria.sign.utils.ViewPagerAdapter
import com.prilaria.sign.utils.fontTtfName
import com.prilaria.sign.utils.inkShape
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.textTypes
import kotlinx.android.synthetic.main.activity_select_text.*

class SelectTextActivity : BaseActivity() {

    private val TAG = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_text)


        // Values are read from the labels, not the wheels, so each label must hold what its wheel
        // shows. The numeric labels are only ever filled from the digit lists built below, which
        // lets toInt and toFloat parse them.
        leftOptionTxt.setOnClickListener {
            val intent = Intent()
            intent.putExtra("text", textView.text.toString())
            intent.putExtra("text_format", textTypeTxt.text.toString())
            // The font is returned as its index in fontTtfName, the same form that is read back
            // from preferences below. A name not in the list gives -1.
            intent.putExtra("font_typeface", fontTtfName.indexOf(fontTxt.text.toString()))
            intent.putExtra("font_size", fontSizeTxt.text.toString().toInt())
            intent.putExtra("line_spacing", lineSpacingTxt.text.toString().toInt())
            // The label shows tenths as a whole number, so "3" is returned as 0.3f.
            intent.putExtra("character_spacing", characterSpacingTxt.text.toString().toFloat() / 10)
            intent.putExtra("ink_color", selectedColor)
            // The tab index is the alignment: 0 left, 1 center, 2 right, matching onPageSelected
            // below.
            intent.putExtra("alignment", viewpager.currentItem)
            // The tab index is the decoration: 0 None, 1 Underline, 2 Strike Through.
            intent.putExtra("text_flag", underLineViewpager.currentItem)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        backImg.setOnClickListener { onBackPressed() }

        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(Fragment(), "Left")
        adapter.addFragment(Fragment(), "Center")
        adapter.addFragment(Fragment(), "Right")
        viewpager.adapter = adapter
        tablayout.setupWithViewPager(viewpager)


        textView.requestFocus()

        textView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The confirm option shows "done" only while the text has a non-blank character, and
            // it is blanked otherwise.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (textView.text.toString().isBlank()) {
                    toolbar.setLeftOption("")
                } else {
                    toolbar.setLeftOption(getString(R.string.done))
                }
            }
        })
        // The watcher fires only on later edits, so the starting state of the confirm option is
        // set here once.
        if (textView.text.toString().isBlank()) {
            toolbar.setLeftOption("")
        } else {
            toolbar.setLeftOption(getString(R.string.done))

        }
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> textView.gravity = Gravity.TOP or Gravity.LEFT
                    1 -> textView.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    2 -> textView.gravity = Gravity.TOP or Gravity.RIGHT
                }
            }
        })

        // The stored page is set after the listener is added, so moving to it can update the text
        // gravity.
        viewpager.currentItem = prefs.get("alignment", 0).nullSafe()


        //Text format
        textTypeWeel.setItems(textTypes.toMutableList())
        // The text format is stored as its name, so the wheel's starting position is found by
        // looking the name up in textTypes.
        textTypeWeel.setInitPosition(textTypes.indexOf(prefs.get("text_format", textTypes[0]).nullSafe(textTypes[0])))
        textTypeTxt.text = prefs.get("text_format", textTypes[0]).nullSafe(textTypes[0])
        textTypeWeel.setListener {
            textTypeTxt.text = textTypes[it]
        }


        //fonts
        fontTypeWeel.setItems(fontTtfName.toMutableList())
        // The font is stored as an index, so it is used as the wheel position and as the index for
        // the label without a lookup.
        fontTypeWeel.setInitPosition(prefs.get("font_typeface", 0).nullSafe())
        fontTxt.text = fontTtfName[prefs.get("font_typeface", 0).nullSafe()]
        fontTypeWeel.setListener {
            fontTxt.text = fontTtfName[it]
        }

        //Font size
        val fontSizesList = ArrayList<String>()
        // The list holds sizes 8 to 72, so a size sits at index size - 8. For example, a stored 12
        // is found at index 4.
        for (i in 8..72) {
            fontSizesList.add(i.toString())
        }


        fontSizeWeel.setItems(fontSizesList.toMutableList())
        fontSizeWeel.setInitPosition(fontSizesList.indexOf(prefs.get("font_size", 8).nullSafe(8).toString()))
        fontSizeTxt.text = prefs.get("font_size", 8).nullSafe(8).toString()
        fontSizeWeel.setListener {
            fontSizeTxt.text = fontSizesList[it]
        }


        //line spacing
        val list = ArrayList<String>()
        // The values 0 to 10 serve both the line-spacing and the character-spacing wheels. Each
        // wheel is given its own copy through toMutableList.
        for (i in 0..10) {
            list.add(i.toString())
        }


        lineSpacingWeel.setItems(list.toMutableList())
        lineSpacingWeel.setInitPosition(list.indexOf(prefs.get("line_spacing", 0).nullSafe().toString()))
        lineSpacingTxt.text = prefs.get("line_spacing", 0).nullSafe().toString()
        lineSpacingWeel.setListener {
            lineSpacingTxt.text = list[it]
        }


        //Character spacing
        characterSpacingWeel.setItems(list.toMutableList())
        // The stored spacing is scaled back to tenths to find its wheel entry: 0.3f times 10
        // truncates to 3, which is found at index 3.
        characterSpacingWeel.setInitPosition(list.indexOf((prefs.get("character_spacing", 0f).nullSafe() * 10).toInt().toString()))
        characterSpacingTxt.text = ((prefs.get("character_spacing", 0f).nullSafe() * 10).toInt()).toString()
        characterSpacingWeel.setListener {
            characterSpacingTxt.text = list[it]
        }


        characterSpacingWeel.setItems(list.toMutableList())


        val textFlagAdapter = ViewPagerAdapter(supportFragmentManager)
        textFlagAdapter.addFragment(Fragment(), "None")
        textFlagAdapter.addFragment(Fragment(), "Underline")
        textFlagAdapter.addFragment(Fragment(), "Strike Through")
        underLineViewpager.adapter = textFlagAdapter
        underLineTablayout.setupWithViewPager(underLineViewpager)
        // Only the current tab is read when the user confirms, so the page callbacks do nothing.
        underLineViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(p0: Int) {

            }
        })

        underLineViewpager.currentItem = prefs.get("text_flag", 0).nullSafe()

        // Each of the layouts below toggles its own options panel between visible and gone, and
        // the panels open independently of one another.
        inkLayout.setOnClickListener {
            if (inkExpandable.visibility == View.VISIBLE) {
                inkExpandable.visibility = View.GONE
            } else {
                inkExpandable.visibility = View.VISIBLE
            }
        }

        fontLayout.setOnClickListener {
            if (fontTypeFrame.visibility == View.VISIBLE) {
                fontTypeFrame.visibility = View.GONE
            } else {
                fontTypeFrame.visibility = View.VISIBLE
            }
        }


        textTypeLayout.setOnClickListener {
            if (textTypeFrame.visibility == View.VISIBLE) {
                textTypeFrame.visibility = View.GONE
            } else {
                textTypeFrame.visibility = View.VISIBLE
            }
        }

        fontSizeLayout.setOnClickListener {
            if (fontSizeFrame.visibility == View.VISIBLE) {
                fontSizeFrame.visibility = View.GONE
            } else {
                fontSizeFrame.visibility = View.VISIBLE
            }
        }

        lineSpacingLayout.setOnClickListener {
            if (lineSpacingFrame.visibility == View.VISIBLE) {
                lineSpacingFrame.visibility = View.GONE
            } else {
                lineSpacingFrame.visibility = View.VISIBLE
            }
        }

        characterSpacingLayout.setOnClickListener {
            if (characterSpacingFrame.visibility == View.VISIBLE) {
                characterSpacingFrame.visibility = View.GONE
            } else {
                characterSpacingFrame.visibility = View.VISIBLE
            }
        }

        // The saved swatch is marked and copied into selectedColor before any click can change it.
        setInk(prefs.get("ink_color", 0).nullSafe())


        colorImg1.setOnClickListener {
            setInk(0)
        }

        colorImg2.setOnClickListener {
            setInk(1)
        }

        colorImg3.setOnClickListener {
            setInk(2)
        }

        colorImg4.setOnClickListener {
            setInk(3)
        }

        // The swatch backgrounds use positions 0 to 3 of inkShape, the same positions setInk shows
        // in the preview.
        colorImg1.setBackgroundResource(inkShape[0])
        colorImg2.setBackgroundResource(inkShape[1])
        colorImg3.setBackgroundResource(inkShape[2])
        colorImg4.setBackgroundResource(inkShape[3])

    }

    // This is the index of the chosen swatch, 0 to 3. It is written only by setInk and read when
    // the result is built.
    private var selectedColor = 0
    // Messages from the base activity are shown as a snackbar anchored to the alignment tabs.
    override fun showPushMesage(message: String) {
        showSnakbar(tablayout, message)
    }

    // The marker is cleared from every swatch first, so only the one at pos stays marked. The
    // preview and selectedColor are then updated from the same index.
    private fun setInk(pos: Int) {
        resteColor()
        when (pos) {
            0 -> colorImg1.setImageResource(R.drawable.color_select_shape)
            1 -> colorImg2.setImageResource(R.drawable.color_select_shape)
            2 -> colorImg3.setImageResource(R.drawable.color_select_shape)
            3 -> colorImg4.setImageResource(R.drawable.color_select_shape)
        }
        selectedColor = pos
        colorImg.setImageResource(inkShape[pos])
    }


    // An image resource of 0 removes the selection marker while keeping the swatch's background
    // color.
    private fun resteColor() {
        colorImg1.setImageResource(0)
        colorImg2.setImageResource(0)
        colorImg3.setImageResource(0)
        colorImg4.setImageResource(0)
    }
}
