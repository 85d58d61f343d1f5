/*
 * Keeps the full document list from the view model and rebuilds the shown rows from it whenever
 * the list, the search text or the filter changes, so narrowing the list never reloads anything.
 * The filter screen is a round trip under request code FILTER: it takes the current filter and two
 * counts out and brings the new filter back. Row clicks index adapter.documents, which is the
 * filtered list.
 */
package com.prilaria.sign.fragments.mainPages

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.addTextChangedListener
import com.prilaria.sign.R
import com.prilaria.sign.activity.DocumentInfoActivity
import com.prilaria.sign.activity.DocumentListActivity
import com.prilaria.sign.activity.FilterActivity
import com.prilaria.sign.adapter.HomeDocumentAdapter
import com.prilaria.sign.fragments.BaseFragment
import com.prilaria.sign.interfaces.OnRecyclerViewPendingDocumentClick
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.viewmodels.HomeMainPageViewModel
import kotlinx.android.synthetic.main.fragment_home_main_page.*

/**
 * Home tab: the user's documents, narrowed by the FilterActivity choice and the name typed in
 * searchEdt. A row opens the document's pages, its Info link the document details.
 */
class HomeMainPageFragment : BaseFragment(), OnRecyclerViewPendingDocumentClick {

    // Lazy because requireActivity() throws before the fragment is attached; the first use is in
    // onViewCreated.
    private val mViewModel: HomeMainPageViewModel by lazy { HomeMainPageViewModel(requireActivity().application) }
    private val adapter = HomeDocumentAdapter(listOf(), this)
    // The last unfiltered emission; every showDocuments call filters it afresh, so it must stay
    // the full list.
    private var allDocuments: List<GetDocumentData> = listOf()
    // FilterActivity's code, 0 (All) until a result comes back.
    private var filter = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home_main_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.adapter = adapter
        mViewModel.getAllDocu().observe(viewLifecycleOwner) {
            allDocuments = it
            showDocuments()
            // One download pass for the files and thumbnails, once the rows are there.
            if (!mViewModel.isDownloaded && it.isNotEmpty()) {
                // Set before downloadALL so later emissions skip this block; an empty first list
                // leaves it false, so the pass waits until there are rows.
                mViewModel.isDownloaded = true
                mViewModel.downloadALL()
            }
        }
        searchEdt.addTextChangedListener { showDocuments() }
        filterTxt.setOnClickListener {
            // Sends the current filter and the counts of rows with isWaitingForMe or
            // isWaitingForOthers equal to 1, counted over allDocuments rather than over the
            // filtered rows.
            startActivityForResult(Intent(context, FilterActivity::class.java)
                .putExtra("data", filter)
                .putExtra("isWaitingForMe", allDocuments.count { it.isWaitingForMe == 1 })
                .putExtra("isWaitingForOthers", allDocuments.count { it.isWaitingForOthers == 1 }), FILTER)
        }
    }

    private fun showDocuments() {
        // Reads the search text at call time, so a filter change keeps what was typed.
        adapter.documents = filterDocuments(allDocuments, filter, searchEdt.text.toString())
        adapter.notifyDataSetChanged()
        emptyTxt.visibility = if (adapter.documents.isEmpty()) View.VISIBLE else View.GONE
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILTER && resultCode == Activity.RESULT_OK) {
            // A missing "data" extra falls back to 0, All.
            filter = data!!.getIntExtra("data", 0)
            showDocuments()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDocumentClick(position: Int) {
        // position indexes the filtered list, so the document passed is the row that was tapped.
        startActivity(Intent(context, DocumentListActivity::class.java).putExtra("data", adapter.documents[position]))
    }

    override fun onDocumentDetailClick(position: Int) {
        startActivity(Intent(context, DocumentInfoActivity::class.java)
            .putExtra("data", adapter.documents[position])
            .putExtra("pos", position))
    }

    companion object {
        private const val FILTER = 601

        fun newInstance(pos: Int) = HomeMainPageFragment().apply { arguments = bundleOf("pos" to pos) }

        /**
         * The documents matching FilterActivity's choice (0 All, 1 Draft, 2 Original, 3 Signed,
         * 4 Waiting for me, 5 Waiting for others) whose name contains search, ignoring case.
         * documentType: "1" an imported original, "2" signed and final, "3" saved unfinished.
         */
        fun filterDocuments(documents: List<GetDocumentData>, filter: Int, search: String) = documents.filter {
            // Both tests must pass, and an empty search matches every name; for example, filter 1
            // with search "inv" keeps "Invoice.pdf" only if its documentType is "3".
            it.name.contains(search, true) && when (filter) {
                1 -> it.documentType == "3"
                2 -> it.documentType == "1"
                3 -> it.documentType == "2"
                4 -> it.isWaitingForMe == 1
                5 -> it.isWaitingForOthers == 1
                else -> true
            }
        }
    }
}
