package com.prilaria.sign.evernote.notes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.prilaria.sign.R
import com.prilaria.sign.evernote.task.FindNotesTask
import com.evernote.edam.type.LinkedNotebook
import com.evernote.edam.type.Notebook
import kotlinx.android.synthetic.main.fragment_note_container.*

/**
 * Finds the notes of the signed-in Evernote account (all of them, or those matching a search from
 * SearchQueryDialogFragment) and lists them in a NoteListFragment.
 */
class NoteContainerFragment : Fragment() {
    private var notebook: Notebook? = null
    private var linkedNotebook: LinkedNotebook? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_note_container, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        searchTxt.setOnClickListener {
            SearchQueryDialogFragment().show(childFragmentManager, SearchQueryDialogFragment.TAG)
        }
        if (savedInstanceState == null) search(null)
    }

    /** Lists the notes matching query; null lists all. */
    fun search(query: String?) {
        FindNotesTask(0, MAX_NOTES, notebook, linkedNotebook, query).start(requireActivity()) { notes ->
            if (isAdded) {
                childFragmentManager.beginTransaction().replace(R.id.noteListContainer, NoteListFragment.create(notes)).commit()
            }
        }
    }

    companion object {
        private const val MAX_NOTES = 100

        /**
         * isFromCloud, dataUrl and title say what the notes were opened for; the list is the same
         * for all of them.
         */
        fun create(notebook: Notebook?, linkedNotebook: LinkedNotebook?, isFromCloud: Boolean, dataUrl: String, title: String?) =
            NoteContainerFragment().apply {
                this.notebook = notebook
                this.linkedNotebook = linkedNotebook
            }
    }
}
