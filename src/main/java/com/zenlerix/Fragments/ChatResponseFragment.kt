/*
 * Loads one tab's rows for a client page by page and appends them to a ChatResponseAdapter.
 * onViewCreated builds the adapter and the list, attaches a scroll listener and asks for page 1.
 * getProfiles picks the endpoint from type and sends the page in both of its forms. showProfiles
 * parses the reply according to the tab, records the loaded page and whether more pages remain,
 * then appends the rows. page and listOver are shared between these steps, and the scroll listener
 * asks for page + 1 only while listOver is false.
 */
package com.zenlerix.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlerix.Adapter.ChatResponseAdapter
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.EndlessRecyclerListener
import com.zenlerix.Model.ApiChatResponse
import com.zenlerix.Model.ApiHistory
import com.zenlerix.Model.ApiHistoryPagination
import com.zenlerix.Model.ApiNewMessage
import com.zenlerix.Model.ApiPending
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R

import org.jetbrains.anko.toast

/**
 * One interaction tab of a client: contacted, pending, liked, liked_me, others or rejected. The
 * lists come a page at a time; the next page is asked for when the list is scrolled near its end.
 * clientPhone and isPersonalized are taken from the callers but not used.
 */
class ChatResponseFragment(private val type: String, private val clientId: String, clientPhone: String, isPersonalized: Boolean) : Fragment() {

    private var adapter: ChatResponseAdapter? = null
    /**
     * The last page that loaded; it advances only after that page's rows parse.
     */
    private var page = 1
    /**
     * Set once the server reports no next page; the pending tab sets it after its single load.
     */
    private var listOver = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.client_type_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The client's name and photo come with the host screen's intent, for the share-PDF dialog.
        val intent = requireActivity().intent
        adapter = ChatResponseAdapter(requireContext(), requireActivity(), clientId, intent.getStringExtra("clientName"), intent.getStringExtra("clientImage"))
        val layoutManager = LinearLayoutManager(requireContext())
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_bot_yes)
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter
        // The listener's own current_page is ignored, and page + 1 comes from this fragment. If a
        // load fails and onLoadMore fires again, the same page is asked for again.
        recycler.addOnScrollListener(object : EndlessRecyclerListener(layoutManager) {
            override fun onLoadMore(current_page: Int) {
                if (!listOver) getProfiles(page + 1)
            }
        })
        // Reset for a recreated view. Together with the new adapter, loading restarts, and the
        // page 1 reply resets page.
        listOver = false
        getProfiles(1)
    }

    private fun getProfiles(n: Int) {
        // view!! relies on the view existing; the calls come from onViewCreated and the scroll
        // listener, both while it does.
        val progress = view!!.findViewById<ProgressBar>(R.id.item_progress_bar_yes)
        if (!ConnectionDetector.isConnectingToInternet(requireContext())) {
            progress.visibility = View.GONE
            requireContext().toast(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE)
            return
        }
        progress.visibility = View.VISIBLE
        val model = Gson().fromJson(PreferenceManager(requireContext()).loginCredentials, OtpModel::class.java)
        val header = HashMap<String, String>()
        header["Authorization"] = "Token ${model.token}"
        val params = HashMap<String, String>()
        params["user_id"] = clientId
        params["nextUrl"] = "?page=$n"   // the four history lists take the page in their URL
        params["page"] = n.toString()    // "others" takes it as a parameter
        // Any unmatched type, pending included, uses the pending list.
        val code = when (type) {
            "contacted" -> HomeApis.GET_CONTACTED_PROFILES
            "liked" -> HomeApis.GET_LIKED_PROFILES
            "liked_me" -> HomeApis.GET_LIKED_ME_PROFILES
            "rejected" -> HomeApis.GET_REJECTED_PROFILES
            "others" -> HomeApis.GET_OTHERS_PROFILES
            else -> HomeApis.GET_TO_UPDATE_PENDING_PROFILES_LIST
        }
        HomeApis(header, params).execute(code, object : NetworkInterface {
            override fun callback(result: String) {
                showProfiles(n, result)
            }
        })
    }

    private fun showProfiles(n: Int, result: String) {
        // A reply that arrives after the view is gone is dropped, and page does not advance.
        val view = view ?: return
        view.findViewById<ProgressBar>(R.id.item_progress_bar_yes).visibility = View.GONE
        try {
            val gson = Gson()
            val rows = ArrayList<Any>()
            when (type) {
                // The profiles sent to the client: one list, shown as rows with the same actions.
                "pending" -> {
                    // Each pending profile is wrapped in an ApiChatResponse with the same object
                    // as both profile and family, so the adapter handles it like the other tabs.
                    gson.fromJson(result, ApiPending::class.java).profiles?.forEach { rows.add(ApiChatResponse().apply { profile = it; family = it }) }
                    listOver = true
                }
                "others" -> {
                    val history = gson.fromJson(result, ApiHistoryPagination::class.java)
                    // data is turned back into JSON and parsed again as ApiNewMessage rows; a null
                    // result adds nothing.
                    rows.addAll(gson.fromJson<ArrayList<ApiNewMessage>>(gson.toJson(history.data), object : TypeToken<ArrayList<ApiNewMessage>>() {}.type) ?: ArrayList())
                    // An empty or missing next_page_url ends the paging.
                    listOver = history.next_page_url.isNullOrEmpty()
                }
                else -> {
                    val history = gson.fromJson(result, ApiHistory::class.java)
                    rows.addAll(history.data ?: ArrayList())
                    listOver = history.next_page_url.isNullOrEmpty()
                }
            }
            // Reached only if parsing succeeded, so a failed parse leaves page where it was for a
            // retry.
            page = n
            adapter!!.addData(rows)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
