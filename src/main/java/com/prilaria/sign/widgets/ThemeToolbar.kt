/*
 * App bar that inflates its own layout and, from ThemeToolbar XML attributes, sets a header text,
 * an optional left text option, an optional left image and the back icon's visibility. The header
 * property reads and writes the header TextView directly, so its value lives in the view rather
 * than in a field. setLeftOption is the only other public setter.
 */
package com.prilaria.sign.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.prilaria.sign.R
import com.prilaria.sign.utils.VISIBILITY_FLAGS
import com.prilaria.sign.utils.nullSafe
import com.google.android.material.appbar.AppBarLayout

class ThemeToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,

    ) : AppBarLayout(context, attrs) {

    /**
     * There is no backing field: a read returns whatever the view currently shows, and the
     * assignment from the attribute in init goes through this setter.
     */
    var header:String
        get() = findViewById<TextView>(R.id.headerTxt).text.toString()
        set(header) {
        findViewById<TextView>(R.id.headerTxt).text=header
       }

    init {
        LayoutInflater.from(context).inflate(R.layout.theme_toolbar_layout, this, true)

        if (attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.ThemeToolbar,0,0)
            header=attributes.getString(R.styleable.ThemeToolbar_toolBarHeader).nullSafe()

            val leftOptionTxt = attributes.getString(R.styleable.ThemeToolbar_leftOptionTxt).nullSafe()
            setLeftOption(leftOptionTxt)

            val icon=attributes.getDrawable(R.styleable.ThemeToolbar_leftOptionImage)
            setLeftOptionImage(icon)

            // Unlike the row widgets, the back-visibility index defaults to 2 when hideBack is
            // absent, which selects that entry of VISIBILITY_FLAGS.
            val showdivider = attributes.getInt(R.styleable.ThemeToolbar_hideBack, 2)
            isBackEnable(VISIBILITY_FLAGS[showdivider])






        }



    }

    fun setLeftOption(title: String){
        val leftOptionTxt = findViewById<TextView>(R.id.leftOptionTxt)

        // An empty title hides the text view, while a non-empty one sets the text and makes it
        // VISIBLE again, so repeated calls can toggle the option both ways.
        if(title.isEmpty()){

            leftOptionTxt.visibility= GONE
        }else {
            leftOptionTxt.text = title
            leftOptionTxt.visibility= VISIBLE
        }
    }

    private fun setLeftOptionImage(leftOptionImg: Drawable?){
        if (leftOptionImg!=null){
            findViewById<ImageView>(R.id.leftOptionImg).setImageDrawable(leftOptionImg)
            // Visibility is set explicitly so the image shows even if the layout starts it hidden.
            findViewById<ImageView>(R.id.leftOptionImg).visibility= VISIBLE
        }else{
            findViewById<ImageView>(R.id.leftOptionImg).visibility= GONE
        }
    }



    private fun isBackEnable(status: Int){
        findViewById<ImageView>(R.id.backImg).visibility=status
    }

}
