/*
 * Shows a list of note references passed in through the fragment arguments and lets the user pick
 * one to fetch an image from. The companion create() packs the list into the arguments, onCreate
 * unpacks it, and the inner adapter draws each note's title. Tapping a row starts
 * DownloadImageActivity with that note's guid. A successful result carries an image URL, which is
 * copied into the host activity's own intent and returned as that activity's result before it
 * finishes.
 */
package com.prilaria.sign.evernote.notes

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.prilaria.sign.R
import com.prilaria.sign.evernote.utils.ParcelableUtil
import com.evernote.client.android.type.NoteRef

class NoteListFragment : Fragment() {
    /**
     * Set once in onCreate. The adapter and the click handler both index into it, so row positions
     * match list indexes.
     */
    private var mNoteRefList: List<NoteRef>? = null
    private var mListView: AbsListView? = null
    private var mAdapter: MyAdapter? = null

    /**
     * Tags the DownloadImageActivity launch, so onActivityResult reacts only to that result.
     */
    private  val REQUEST_CODE_IMAGE_PICKER: Int = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs arguments set by create(); a fragment built any other way fails here on the
        // non-null assertion.
        mNoteRefList = arguments!!.getParcelableArrayList(KEY_NOTE_LIST)
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_note_list, container, false)
        mListView = layout.findViewById<View>(R.id.listView) as AbsListView
        // Asks for storage write permission each time the view is created, using request code 10.
        ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 10)
        mListView!!.setOnItemClickListener { adapterView, view, position, l ->
            val noteRef = mNoteRefList!![position]
            val data = Intent(activity, DownloadImageActivity::class.java)
            data.putExtra("noteGuid",noteRef.getGuid())
            startActivityForResult(data,REQUEST_CODE_IMAGE_PICKER)
        }

        mAdapter = MyAdapter()
        mListView!!.adapter = mAdapter
        registerForContextMenu(mListView!!)

        return layout
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or unrelated results are ignored. On success the "imageUrl" extra is expected
        // to be present.
        if (requestCode == REQUEST_CODE_IMAGE_PICKER && resultCode == Activity.RESULT_OK) {
            val imageUrl = data!!.getStringExtra("imageUrl");

            // Reuses the activity's launch intent as the result intent, so its original extras go
            // back along with imageUrl.
            val intent = activity?.intent
            intent?.putExtra("imageUrl",imageUrl)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    private inner class MyAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return mNoteRefList!!.size
        }

        override fun getItem(i: Int): NoteRef {
            return mNoteRefList!![i]
        }

        override fun getItemId(i: Int): Long {
            // Row ids are just positions; notes have no stable numeric id here.
            return i.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder
            // A null convertView means no row to recycle, so a new one is inflated and its holder
            // is stored in the tag. A recycled row reuses the holder and skips another
            // findViewById.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false)
                holder = ViewHolder(view)
                view!!.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            val noteRef = getItem(position)
            holder.mTextView1.text = noteRef.title
            return view
        }
    }

    private class ViewHolder(view: View) {
        /**
         * Looked up once per inflated row; text1 is the single TextView in simple_list_item_1.
         */
        val mTextView1: TextView = view.findViewById<View>(android.R.id.text1) as TextView
    }

    companion object {
        private const val KEY_NOTE_LIST = "KEY_NOTE_LIST"

        /**
         * Build the fragment through this method so that onCreate finds the list under
         * KEY_NOTE_LIST.
         */
        fun create(noteRefList: List<NoteRef>?): NoteListFragment {
            val args = Bundle()
            ParcelableUtil.putParcelableList(args, noteRefList, KEY_NOTE_LIST)
            val fragment = NoteListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
