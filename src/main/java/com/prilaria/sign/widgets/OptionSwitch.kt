/*
 * Settings row with a title, icon, switch, divider and arrow, configured from OptionSwitch XML
 * attributes and then driven through a listener. Row clicks and switch changes reach
 * OptionsSwitchViewListener only once setListener has wired them. setMyChecked changes the state
 * without notifying the listener, and isCheckedOnClick decides whether a row click also flips the
 * switch.
 */
package com.prilaria.sign.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.prilaria.sign.R
import com.prilaria.sign.utils.VISIBILITY_FLAGS
import com.prilaria.sign.utils.nullSafe

class OptionSwitch @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                              defStyle: Int = 0,defStyleRes: Int=0): RelativeLayout(context, attrs, defStyle,defStyleRes) {
    var optionsSwitchViewListener: OptionsSwitchViewListener? = null
    /**
     * When true, a row click toggles the switch before OnItemClickListener runs, and that toggle
     * also fires OnSwitchListener through the checked-change listener.
     */
    var isCheckedOnClick=false
    /**
     * Both methods have empty default bodies, so an implementer overrides only the callbacks it
     * needs.
     */
    interface OptionsSwitchViewListener {
        fun OnItemClickListener() {}
        fun OnSwitchListener(isChecked : Boolean) {}
    }
    init {
        LayoutInflater.from(context).inflate(R.layout.option_switch_layout, this,true)
        if (attrs!=null){
            val attributes=context.obtainStyledAttributes(attrs, R.styleable.OptionSwitch,0,0)
            val title=attributes.getString(R.styleable.OptionSwitch_switchTitle).nullSafe()
            settitle(title)

            val icon=attributes.getDrawable(R.styleable.OptionSwitch_setTiicon)
            setIcon(icon)

            val checked =attributes.getBoolean(R.styleable.OptionSwitch_isChecked, false)
            // This runs in init before any listener is attached, so the initial state never
            // produces a callback.
            setCheck(checked)

            // The divider and arrow attributes are indexes into VISIBILITY_FLAGS with a default of
            // 0; the attributes are recycled only after every value has been read.
            val showdivider = attributes.getInt(R.styleable.OptionSwitch_showBottomSwitch, 0)
            setDividerVisiblity(VISIBILITY_FLAGS[showdivider])

            val arrowStatus = attributes.getInt(R.styleable.OptionSwitch_hideArrowSwitch, 0)
            setArrowVisiblity(VISIBILITY_FLAGS[arrowStatus])
            attributes.recycle()

        }


    }

    private fun settitle(title: String){
        findViewById<TextView>(R.id.titleTxt).text=title
    }

    private fun setIcon(icon: Drawable?){
        if (icon!=null){
            findViewById<ImageView>(R.id.iconImg).setImageDrawable(icon)
        }else{
            findViewById<ImageView>(R.id.iconImg).visibility= GONE
        }
    }

        fun setCheck(ischeck: Boolean){

            findViewById<SwitchCompat>(R.id.switchView).isChecked=ischeck
        }

    /**
     * After the switch is set, setListener is re-run with the stored listener to restore both
     * callbacks. If no listener was ever set, the empty checked-change listener stays in place.
     */
    fun setMyChecked(isChecked:Boolean){
        // no-op listener so the state change below does not notify the listener
        findViewById<SwitchCompat>(R.id.switchView).setOnCheckedChangeListener { compoundButton, b ->

        }
        findViewById<SwitchCompat>(R.id.switchView).isChecked=isChecked
        optionsSwitchViewListener?.let { setListener(it) }
    }
        fun hideSwitch(visible: Int){
        findViewById<SwitchCompat>(R.id.switchView).visibility=visible
        }

        fun setDividerVisiblity(status: Int){
        findViewById<View>(R.id.dividerView).visibility=status
        }

        fun setArrowVisiblity(status: Int){
        findViewById<ImageView>(R.id.arrowImg).visibility=status
        }

     /**
      * Replaces any earlier row click and switch listeners, so calling this again swaps the
      * callbacks rather than adding more.
      */
     fun setListener(listener: OptionsSwitchViewListener){
         this.optionsSwitchViewListener = listener

         setOnClickListener {
             if(isCheckedOnClick){
                 findViewById<SwitchCompat>(R.id.switchView).isChecked = !findViewById<SwitchCompat>(R.id.switchView).isChecked
             }
             this.optionsSwitchViewListener?.OnItemClickListener()
         }

            findViewById<SwitchCompat>(R.id.switchView).setOnCheckedChangeListener { compoundButton, ischecked ->
                this.optionsSwitchViewListener?.OnSwitchListener(ischecked)
            }

     }


}
