/*
 * Lets the user pick one of six document filters and hands the choice back to the caller. The
 * starting choice and two waiting counts arrive as Intent extras. Each option's click calls
 * setSelecte, which first clears every marker through resetSelect, then marks the chosen option
 * and stores its index in selected. The header's leftOptionTxt returns selected as the "data"
 * extra with RESULT_OK, while back leaves without setting a result.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prilaria.sign.R
import com.prilaria.sign.utils.showSnakbar

class FilterActivity : BaseActivity() {
    private val TAG = javaClass.simpleName
    /**
     * Index of the chosen filter, matching the click handlers below: 0 all, 1 draft, 2 original, 3
     * sign, 4 waiting for me, 5 waiting for others.
     */
    private var selected = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        findViewById<View>(R.id.backImg).setOnClickListener { v -> onBackPressed() }
        findViewById<View>(R.id.leftOptionTxt)
            .setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra("data", selected))
                finish()
            }

        // Restores the caller's previous choice before any click happens; with no "data" extra,
        // the default 0 marks the all option.
        setSelecte(intent.getIntExtra("data", 0))

        findViewById<View>(R.id.allTxt).setOnClickListener { setSelecte(0) }
        findViewById<View>(R.id.draftTxt).setOnClickListener { setSelecte(1) }
        findViewById<View>(R.id.originalTxt).setOnClickListener { setSelecte(2) }
        findViewById<View>(R.id.signTxt).setOnClickListener { setSelecte(3) }
        findViewById<View>(R.id.waitingFroMeLL).setOnClickListener { setSelecte(4) }
        findViewById<View>(R.id.waitingFroOtherLL).setOnClickListener { setSelecte(5) }
        (findViewById<View>(R.id.isWaitingForOtherTxt) as TextView).text = intent.getIntExtra("isWaitingForOthers", 0).toString()
        (findViewById<View>(R.id.isWaitingForMeTxt) as TextView).text = intent.getIntExtra("isWaitingForMe", 0).toString()

    }


    override fun showPushMesage(message: String) {
        showSnakbar(findViewById<TextView>(R.id.allTxt), message)
    }

    /**
     * An index outside 0 to 5 is still stored in selected and would be returned, but after the
     * reset no marker is shown for it.
     */
    fun setSelecte(value: Int) {
        resetSelect()
        selected = value
        // Cases 0 to 3 mark a TextView with a right-side check drawable, while cases 4 and 5 show
        // a separate ImageView instead.
        when (value) {

            0 -> {

                findViewById<TextView>(R.id.allTxt).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getDrawable(R.drawable.ic_check_orange), null)

            }
            1 -> {

                findViewById<TextView>(R.id.draftTxt).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getDrawable(R.drawable.ic_check_orange), null)

            }
            2 -> {

                findViewById<TextView>(R.id.originalTxt).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getDrawable(R.drawable.ic_check_orange), null)

            }
            3 -> {

                findViewById<TextView>(R.id.signTxt).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getDrawable(R.drawable.ic_check_orange), null)

            }
            4 -> {

                findViewById<ImageView>(R.id.waitingFroMeImg).setVisibility(View.VISIBLE)

            }
            5 -> {

                findViewById<ImageView>(R.id.waitingFroOtherImg).setVisibility(View.VISIBLE)

            }

        }


    }

    /**
     * Clearing all six markers before one is set keeps exactly one option marked at a time.
     */
    fun resetSelect() {
        findViewById<TextView>(R.id.allTxt).setCompoundDrawables(null, null, null, null)
        findViewById<TextView>(R.id.draftTxt).setCompoundDrawables(null, null, null, null)
        findViewById<TextView>(R.id.originalTxt).setCompoundDrawables(null, null, null, null)
        findViewById<TextView>(R.id.signTxt).setCompoundDrawables(null, null, null, null)


        findViewById<ImageView>(R.id.waitingFroMeImg).setVisibility(View.INVISIBLE)
        findViewById<ImageView>(R.id.waitingFroOtherImg).setVisibility(View.INVISIBLE)

    }
}
