/*
 * Compound row view that inflates a layout into itself and, when XML attributes are present, fills
 * a title, an icon and a divider's visibility from the OptionSetting styleable. Each setter writes
 * straight to a child view found by id, so it works only after the inflate in init; settitle and
 * setDividerVisiblity can also be called later from code.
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
import com.prilaria.sign.R
import com.prilaria.sign.utils.VISIBILITY_FLAGS
import com.prilaria.sign.utils.nullSafe

class OptionSetting @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                            defStyle: Int = 0,defStyleRes: Int=0): RelativeLayout(context, attrs, defStyle,defStyleRes) {
 init {
     LayoutInflater.from(context).inflate(R.layout.option_setting_layout, this,true)

     if (attrs!=null){
         val attributes=context.obtainStyledAttributes(attrs, R.styleable.OptionSetting,0,0)
         val title=attributes.getString(R.styleable.OptionSetting_setTitle).nullSafe()
         settitle(title)

         val icon=attributes.getDrawable(R.styleable.OptionSetting_setSrc)
         setIcon(icon)

         // The divider attribute is an integer index into VISIBILITY_FLAGS, defaulting to 0 when
         // absent; a value past the end of that table throws during inflation.
         val showdivider=attributes.getInt(R.styleable.OptionSetting_divider, 0)
         setDividerVisiblity(VISIBILITY_FLAGS[showdivider])


     }
 }


    fun settitle(title: String){
     findViewById<TextView>(R.id.titleTxt).text=title
    }

    private fun setIcon(icon: Drawable?){
        if (icon!=null){
            findViewById<ImageView>(R.id.iconImg).setImageDrawable(icon)
        }else{
            // With no drawable, the icon view is removed from the layout with GONE rather than
            // left empty.
            findViewById<ImageView>(R.id.iconImg).visibility= GONE
        }
    }

    fun setDividerVisiblity(status: Int){
        findViewById<View>(R.id.dividerView).visibility=status
    }

}
