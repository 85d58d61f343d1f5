/*
 * Lets the user list email addresses to share a document with and sends them to the server for
 * that document. On create, updateList(false) posts the current added addresses, which is an empty
 * string at that point. It then appends the server's returned entries to emailList, which
 * MyAdapter shows. Valid addresses typed into emailEdt are added as entries flagged isAdded. The
 * toolbar's left option calls updateList(true), which posts only the flagged addresses and closes
 * the screen. Every 200 response sets RESULT_OK with isWaitingForOthers as 1 if the server
 * returned any entries, otherwise 0.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilaria.sign.R
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.shareViaEmailModels.ShareViaEmailData
import com.prilaria.sign.models.shareViaEmailModels.ShareViaEmailModels
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper.get
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.isEmailValid
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_other_people_signctivity.*
import kotlinx.android.synthetic.main.share_with_email_row.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtherPeopleSignctivity : BaseActivity() {

    private val TAG = javaClass.simpleName

    /**
     * Read lazily from the launching intent; a missing extra gives 0, which is still sent to the
     * server.
     */
    private val documentId: Int by lazy { intent.getIntExtra("documentId", 0) }

    /**
     * Seeded from the caller's extra, but each 200 response overwrites it before it is returned as
     * the result.
     */
    private var isWaitingForOthers: Int = 0

    /**
     * Mixes locally typed entries (isAdded true) with entries from the server; only isAdded
     * entries are ever sent.
     */
    private val emailList = ArrayList<ShareViaEmailData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_people_signctivity)

        addEmailEdt.setOnClickListener {
            emailRl.visibility = View.VISIBLE
        }

        isWaitingForOthers = intent.getIntExtra("isWaitingForOthers", 0)

        backImg.setOnClickListener {
            onBackPressed()
        }

        leftOptionTxt.setOnClickListener {
            updateList(true)
        }

        recyclerView.layoutManager= LinearLayoutManager(this@OtherPeopleSignctivity)
        recyclerView.adapter = MyAdapter()

        // Only the Enter key or IME done is handled. A valid address is added and returns false;
        // an invalid one returns true, consuming the action. Any other action returns false.
        emailEdt.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            var flag=true
            if ((event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                if (isEmailValid(emailEdt.text.toString())) {
                    // Typed-in addresses go to the top of the list, while addTxt appends at the
                    // end; neither checks for duplicates.
                    emailList.add(0,ShareViaEmailData(emailEdt.text.toString(),0,0, true))
                    emailRl.visibility = View.GONE
                    emailEdt.setText("")
                    emailEdt.clearFocus()
                    recyclerView.adapter!!.notifyDataSetChanged()
                    hideKeyboard(emailEdt)
                    flag=false
                }
                flag
            } else {
                false
            }
        })

        addTxt.setOnClickListener {
            if (isEmailValid(emailEdt.text.toString())) {
                emailList.add(ShareViaEmailData(emailEdt.text.toString(),0,0, true))
                emailEdt.setText("")
                emailRl.visibility = View.GONE
                emailEdt.clearFocus()
                hideKeyboard(emailEdt)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
        }

        emailEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A blank or valid field shows the done label; otherwise the label is emptied,
                // though the click listener set above stays attached.
                if (emailEdt.text.isBlank() || isEmailValid(emailEdt.text.toString())) {
                    toolbar.setLeftOption(getString(R.string.done))
                } else {
                    toolbar.setLeftOption("")
                }
            }
        })

        // Initial load, so a 200 response fills the list instead of finishing.
        updateList(false)
    }

    override fun showPushMesage(message: String) {
        addEmailEdt.showSnakbar(message)
    }

    private fun updateList(isUpdate: Boolean) {
        val emails = emailList.filter { it.isAdded }.map { it.email }.toString().replace("[", "").replace("]", "")
        JLog.e(TAG, "1emails=$emails")


        // With nothing added, an update closes without a request and without setting a result.
        if(isUpdate) {
            if (emails.isBlank()) {
                finish()
                return
            }
        }

        showProgressDialog(this@OtherPeopleSignctivity)
        // Falls back to 0 when no user id is stored.
        val userId: Int? = getPrefs()["pk_user_id", 0]
        APIManager.getAPIService().shareDocumentsViaEmail(
            userId.nullSafe(),
            documentId,
            emails
        )?.enqueue(object : Callback<ShareViaEmailModels> {
            override fun onResponse(
                call: Call<ShareViaEmailModels>,
                response: Response<ShareViaEmailModels>
            ) {
                hideProgressDialog()
                when (response.code()) {
                    200 -> {
                        // A missing body throws here, because of the not-null assertion.
                        if (!response.body()!!.shareViaEmailData.isEmpty()) {
                            isWaitingForOthers = 1
                        }else{
                            isWaitingForOthers = 0
                        }

                        val intent = Intent()
                        intent.putExtra("isWaitingForOthers", isWaitingForOthers)
                    setResult(Activity.RESULT_OK, intent)

                        // An update closes right after the result is set. The initial load appends
                        // server entries after any addresses typed before the response arrived.
                        if (isUpdate) {
                            finish()
                        }else{
                            emailList.addAll(response.body()!!.shareViaEmailData)
                            recyclerView.adapter!!.notifyDataSetChanged()

                            val emails = emailList.filter { !it.isAdded }.map { it.email }
                                .toString().replace("[", "").replace("]", "")
                            JLog.e(TAG, "=$emails")
                        }
                    }
                    else -> {
                        // For 2xx codes Retrofit gives no error body, so a 203 reaches the branch
                        // below, while other failing codes with a body show the server's message.
                        if (response.errorBody() != null) {
                            // A body that is not the server's JSON (a proxy's error page) has no message
                            val errorModel = runCatching { Gson().fromJson(
                                response.errorBody()!!.string(),
                                ShareViaEmailModels::class.java
                            ) }.getOrNull()
                            // Falls back to the generic message when parsing fails or the parsed
                            // model has no message.
                            showToast(this@OtherPeopleSignctivity, errorModel?.message ?: getString(R.string.api_error_msg))
                        } else if (response.code() == 203) {
                            showMessage(this@OtherPeopleSignctivity, "Authentication Failed.")
                        } else {
                            JLog.d(TAG, "response: ")
                            showToast(
                                this@OtherPeopleSignctivity,
                                getString(R.string.api_error_msg)
                            )
                        }
                    }

                }
            }

            // Covers network errors and bodies that fail conversion; the list and the result stay
            // as they were.
            override fun onFailure(call: Call<ShareViaEmailModels>, t: Throwable) {
                hideProgressDialog()
                JLog.d(TAG, "response: ${t.message}")
                showToast(this@OtherPeopleSignctivity, getString(R.string.api_error_msg))
            }
        })
    }

    inner class MyAdapter: RecyclerView.Adapter<MyAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(this@OtherPeopleSignctivity)
                    .inflate(R.layout.share_with_email_row, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return emailList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Reads the row's current adapter position rather than the bound position parameter.
            holder.itemView.emailTxt.text=emailList[holder.adapterPosition].email
        }

        inner class ViewHolder(view: View): RecyclerView.ViewHolder(view){

        }

    }

}
