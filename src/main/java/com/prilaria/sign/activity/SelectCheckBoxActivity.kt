/*
 * Lets the user pick a checkbox image in one of four ink colours and hands its drawable resource
 * id back to the calling screen. The four colour buttons call setInk, which clears every colour
 * highlight, points currentList at the matching seven-drawable array, highlights the tapped button
 * and redraws the seven check images through setColor. Tapping check image n returns
 * currentList[n-1] as the int extra "data" with RESULT_OK and closes the screen, so the returned
 * id always comes from the colour chosen last.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.prilaria.sign.R
import com.prilaria.sign.utils.showSnakbar
import kotlinx.android.synthetic.main.activity_select_check_box.*

class SelectCheckBoxActivity : BaseActivity() {

    private val TAG = SelectCheckBoxActivity::class.java.simpleName
    // Each colour array holds seven drawables in the same order as checkImg1 to checkImg7, so
    // index n in any array belongs to the same check image; setColor and the click handlers read
    // indices 0 to 6 and rely on that length.
    private val blackCheck = arrayOf(
        R.drawable.ic_checkbox_black_1, R.drawable.ic_checkbox_black_2, R.drawable.ic_checkbox_black_3,
        R.drawable.ic_checkbox_black_4, R.drawable.ic_checkbox_black_5, R.drawable.ic_checkbox_black_6, R.drawable.ic_checkbox_black_7
    )

    private val aquaCheck = arrayOf(
        R.drawable.ic_checkbox_aqua_1, R.drawable.ic_checkbox_aqua_2, R.drawable.ic_checkbox_aqua_3,
        R.drawable.ic_checkbox_aqua_4, R.drawable.ic_checkbox_aqua_5, R.drawable.ic_checkbox_aqua_6, R.drawable.ic_checkbox_aqua_7
    )

    private val orangeCheck = arrayOf(
        R.drawable.ic_checkbox_orange_1, R.drawable.ic_checkbox_orange_2, R.drawable.ic_checkbox_orange_3,
        R.drawable.ic_checkbox_orange_4, R.drawable.ic_checkbox_orange_5, R.drawable.ic_checkbox_orange_6, R.drawable.ic_checkbox_orange_7
    )

    private val grayCheck = arrayOf(
        R.drawable.ic_checkbox_gray_1, R.drawable.ic_checkbox_gray_2, R.drawable.ic_checkbox_gray_3,
        R.drawable.ic_checkbox_gray_4, R.drawable.ic_checkbox_gray_5, R.drawable.ic_checkbox_gray_6, R.drawable.ic_checkbox_gray_7
    )

    // Shared selection state: setInk replaces it, while setColor and the check-image handlers read
    // it. Because it starts as blackCheck, tapping a check image before any colour returns a black
    // drawable.
    private var currentList = blackCheck

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_check_box)

        backImg.setOnClickListener {
            onBackPressed()
        }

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

        checkImg1.setOnClickListener {
            // The result is the drawable resource id itself; for example, tapping colorImg3 and
            // then checkImg1 returns R.drawable.ic_checkbox_orange_1.
            setResult(Activity.RESULT_OK, Intent().putExtra("data", currentList[0]))
            finish()
        }
        checkImg2.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("data", currentList[1]))
            finish()
        }
        checkImg3.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("data", currentList[2]))
            finish()
        }
        checkImg4.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("data", currentList[3]))
            finish()
        }
        checkImg5.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("data", currentList[4]))
            finish()
        }
        checkImg6.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("data", currentList[5]))
            finish()
        }
        checkImg7.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("data", currentList[6]))
            finish()
        }
    }

    override fun showPushMesage(message: String) {
        showSnakbar(nestedScroll, message)
    }

    // Repaints all seven check images from currentList, so the images on screen match the ids the
    // handlers would return; setInk calls it after every swap of currentList.
    fun setColor() {
        checkImg1.setImageResource(currentList[0])
        checkImg2.setImageResource(currentList[1])
        checkImg3.setImageResource(currentList[2])
        checkImg4.setImageResource(currentList[3])
        checkImg5.setImageResource(currentList[4])
        checkImg6.setImageResource(currentList[5])
        checkImg7.setImageResource(currentList[6])
    }

    // Only pos values 0 to 3 match a branch; any other value leaves currentList as it was, but
    // highlights are still cleared and the images redrawn.
    private fun setInk(pos: Int) {
        // Clearing first ensures at most one colour button shows the selection shape after the
        // when block.
        resteColor()

        when (pos) {
            0 -> {
                currentList = blackCheck
                colorImg1.setImageResource(R.drawable.color_select_shape)
            }
            1 -> {
                currentList = aquaCheck
                colorImg2.setImageResource(R.drawable.color_select_shape)

            }
            2 -> {
                currentList = orangeCheck
                colorImg3.setImageResource(R.drawable.color_select_shape)

            }
            3 -> {
                currentList = grayCheck
                colorImg4.setImageResource(R.drawable.color_select_shape)
            }
        }

        setColor()
    }

    private fun resteColor() {
        // Resource id 0 removes the image from each colour button.
        colorImg1.setImageResource(0)
        colorImg2.setImageResource(0)
        colorImg3.setImageResource(0)
        colorImg4.setImageResource(0)
    }
}
