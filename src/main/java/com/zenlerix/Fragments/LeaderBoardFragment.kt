/*
 * Shows one leaderboard page for a given type. When the type is 1, it shows a blocking spinner,
 * requests the leaderboard through HomeApis and fills a RecyclerView with LeaderAdapter from the
 * parsed response. Any other or missing type leaves just the inflated layout. The loader is built
 * in onViewCreated before the request starts. The callback dismisses it whether the list is shown,
 * empty, null or fails to parse.
 */
package com.zenlerix.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.kaopiz.kprogresshud.KProgressHUD
import com.zenlerix.Adapter.LeaderAdapter
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Model.LeaderModel
import com.zenlerix.Model.LeaderTable
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.R

class LeaderBoardFragment() : Fragment() {

    // The type is kept in the arguments, so the fragment manager can re-create this page with it.
    constructor(type: Int?) : this() { arguments = Bundle().apply { putSerializable("type", type) } }
    /**
     * This reads the arguments on each access. It gives null when the fragment was made with the
     * no-argument constructor and no arguments were set.
     */
    private val type: Int? get() = arguments?.getSerializable("type") as Int?

    private var loader: KProgressHUD? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_leaders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loader is only built here, and getLeaderBoard shows it. Because it is not
        // cancellable, it stays until the code dismisses it.
        loader = KProgressHUD.create(context)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(getString(R.string.please_wait))
            .setDetailsLabel(getString(R.string.getting_data))
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        // Only type 1 triggers a request.
        if (type != null && type == 1)
            getLeaderBoard()
    }

    private fun getLeaderBoard() {
        // The loader appears before the connectivity check, so the offline branch must dismiss it
        // itself.
        loader!!.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val headers = HashMap<String, String>()
                // Both maps are sent empty, so the leaderboard request carries no parameters.
                val params = HashMap<String, String>()

                val homeApis = HomeApis(headers, params)
                CommonFunctions.logData("Params", params.toString())
                // The server's reply arrives as a string in callBackGetLeaderBoard.
                homeApis.execute(HomeApis.LEADERBOARD, this.callBackGetLeaderBoard)
            } else {
                Toast.makeText(
                    requireContext(),
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
                loader!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The callback is created along with the fragment, and it reads context and loader only when
     * the reply arrives.
     */
    private val callBackGetLeaderBoard: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                // Gson returns null for empty input, and a null result shows nothing but closes
                // the loader.
                val leaderModel = Gson().fromJson(result, LeaderModel::class.java)
                if (leaderModel != null) {
                    // Any exception while reading the model or building the list is caught below,
                    // and the loader is closed there.
                    if (leaderModel.amount_graph.isNotEmpty()) {
                        showLeaderboard(leaderModel.amount_graph)
                    } else {
                        Toast.makeText(context, "No data found", Toast.LENGTH_SHORT).show()
                        loader!!.dismiss()
                    }
                } else {
                    loader!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                loader!!.dismiss()
            }
        }
    }

    private fun showLeaderboard(leaderList: ArrayList<LeaderTable>) {
        // Each call builds a new layout manager and adapter, and it passes the page type on to
        // LeaderAdapter.
        if (view!!.findViewById<RecyclerView>(R.id.listLeader) != null) {
            val mLayoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.listLeader).layoutManager = mLayoutManager
            view!!.findViewById<RecyclerView>(R.id.listLeader).setHasFixedSize(true)
            val adaptor = LeaderAdapter(requireContext(), type, leaderList)
            view!!.findViewById<RecyclerView>(R.id.listLeader).adapter = adaptor
            // The isShowing check skips the dismiss when the loader is already closed.
            if (loader!!.isShowing)
                loader!!.dismiss()
        }

    }
}
