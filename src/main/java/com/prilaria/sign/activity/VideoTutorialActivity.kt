/*
 * Plays a tutorial video bundled with the app and pauses it at fixed playback times to show a
 * tooltip anchored to a layout view. Playback resumes when the tooltip is dismissed. A handler
 * checks the video position every 100 ms and uses currentTooltip as the index into two parallel
 * lists: tooltipPos and tooltipModelList. isTooltipPause records whether a tooltip or the end
 * dialog is holding playback, so that onResume does not restart the video behind it. The skip text
 * and the end dialog's continue button both open MainActivity and finish this activity.
 */
package com.prilaria.sign.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.MediaController
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.prilaria.sign.R
import com.prilaria.sign.utils.JLog
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import kotlinx.android.synthetic.main.activity_video_tutorial.*

class VideoTutorialActivity : AppCompatActivity() {
    private val TAG = javaClass.simpleName
    // Cue times are in milliseconds of playback and must stay in ascending order. Entry i pairs
    // with tooltipModelList[i], so both lists must keep the same length (13 each) and the same
    // order.
    private val tooltipPos: Array<Int> =
        arrayOf(1000, 2000, 6165, 9660, 13288, 17464, 19364, 25376, 37527, 40128, 57699,59823,70620)
    private val tooltipModelList = ArrayList<TooltipModel>()
    // Index of the next cue to fire. It only increases, so each tooltip appears at most once per
    // activity instance.
    private var currentTooltip: Int = 0
    private var isTooltipPause: Boolean = false

    private val mHandler = Handler()
    // The task reschedules itself first, so polling continues while a tooltip is open. A cue fires
    // only when the position is strictly past it. For example, at 2050 ms with currentTooltip 1,
    // 2050 > 2000 shows "Select google drive". At most one cue fires per tick, even if the
    // position has passed several cues.
    private val updateTimeTask: Runnable = object : Runnable {
        override fun run() {
            JLog.e(TAG, "pos=" + videoView.currentPosition)
            mHandler.postDelayed(this, 100)
            if (currentTooltip < tooltipPos.size) {
                if (videoView.currentPosition > tooltipPos[currentTooltip]) {
                    videoView.pause()
                    val model = tooltipModelList[currentTooltip]
                    showTooltip(model.text, model.view, model.gravity)
                    currentTooltip++
                }

            } else
                if (videoView.currentPosition >= 89000) {
                    // Only after all cues are used does reaching 89000 ms stop polling, pause
                    // playback and show the end dialog.
                    mHandler.removeCallbacks(this)
                    videoView.pause()
                    isTooltipPause = true
                    showEndDialog()
                }
        }
    }
    private val mediacontroller: MediaController by lazy { MediaController(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_tutorial)
        // The models must exist before the first polling tick reads them, and onResume schedules
        // that tick only after onCreate.
        setupmodel()


        // Builds an android.resource URI pointing to the raw video in this app's own package.
        val uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.video_tutorial)

        videoView.setVideoURI(uri)
        videoView.start()
        skipTxt.setOnClickListener {
            startActivity(Intent(this@VideoTutorialActivity, MainActivity::class.java))
            finish()
        }

        videoView.setOnCompletionListener {

            // Setting the flag keeps onResume from restarting playback behind the end dialog.
            isTooltipPause = true
            showEndDialog()

        }


    }


    /**
     * Added  models
     * text = text will be shown in tooltip
     * view = for anchor view
     * gravity = for point the anchor view Direction
     * */
    private fun setupmodel() {
        tooltipModelList.add(TooltipModel("Import your document", view1, Gravity.TOP))
        tooltipModelList.add(TooltipModel("Select google drive", view2, Gravity.TOP))
        tooltipModelList.add(
            TooltipModel(
                "Select document to add\ninto the project",
                view3,
                Gravity.TOP
            )
        )
        tooltipModelList.add(
            TooltipModel(
                "Click on done to save\nthe document",
                view4,
                Gravity.TOP
            )
        )
        tooltipModelList.add(TooltipModel("Save the name to the project", view5, Gravity.TOP))

        tooltipModelList.add(TooltipModel("Tap on sign", view6, Gravity.TOP))
        tooltipModelList.add(TooltipModel("Choose your Signature", view7, Gravity.TOP))
        tooltipModelList.add(TooltipModel("Tap on text", view10, Gravity.TOP))
        tooltipModelList.add(
            TooltipModel(
                "Add to the text to\nthe document",
                view11,
                Gravity.BOTTOM
            )
        )
        tooltipModelList.add(
            TooltipModel(
                "Click on done to save all the\nediting features",
                view12,
                Gravity.BOTTOM
            )
        )
        tooltipModelList.add(TooltipModel("Share your document", view13, Gravity.TOP))
        tooltipModelList.add(TooltipModel("Click on mail", view14, Gravity.TOP))
        tooltipModelList.add(TooltipModel("Send and save", view15, Gravity.BOTTOM))
    }


    override fun onResume() {
        super.onResume()
        // Playback restarts only when no tooltip or dialog holds it, but polling is posted again
        // in either case.
        if (!isTooltipPause) {
            videoView.start()

        }

        mHandler.postDelayed(updateTimeTask, 100)
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
        // Removing the callback stops the self-rescheduling loop while the activity is in the
        // background.
        mHandler.removeCallbacks(updateTimeTask)

    }

    /*
    * Show Tooltip
    * it's used SimpleTooltip lib for show tooltip
    * @params text =  text will be shown in tooltip
    * @params gravity = for point the anchor view Direction
    * @params view = for anchor view
    * */
    private fun showTooltip(text: String, view: View, gravity: Int) {
        // The flag stays set until the tooltip's dismiss listener clears it and restarts the
        // video, so a pause and resume in between leaves the video stopped.
        isTooltipPause = true
        videoView.pause()
        SimpleTooltip.Builder(this)
            .anchorView(view)
            .text(text)
            .gravity(gravity)
            .animated(true)
            .transparentOverlay(false)
            .highlightShape(1)
            .onDismissListener {
                isTooltipPause = false
                videoView.start()
            }
            .overlayOffset(0f)
            .build()
            .show()


    }


    /*
        * show dialog for end
        *
        * */
    private fun showEndDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog cannot be cancelled, the continue button is its only exit, and it
        // leads to MainActivity.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.tooltip_end_dialog)
        dialog.findViewById<TextView>(R.id.continu).setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this@VideoTutorialActivity, MainActivity::class.java))
            finish()

        }
        dialog.show()
    }

    /*
    * Tooltip model class
    * init text = is shown in tooltip
    * init view = for anchor view
    * init @gravity = for point the anchor view Direction
    * */

    data class TooltipModel(val text: String, val view: View, val gravity: Int)

}
