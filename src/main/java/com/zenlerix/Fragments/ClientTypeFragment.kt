/*
 * Shows a list of TableMatchData rows in a RecyclerView through AdapterClientList and opens the
 * Places autocomplete screen when the adapter asks for a place. The lists come from the
 * constructor or, when that gave null, from the saved state that onCreate reads.
 * onSaveInstanceState writes them back so a re-created tab gets them again. onViewCreated then
 * builds the preference manager and calls init. The picked place or error status returns through
 * onActivityResult, which only logs it or shows a toast.
 */
package com.zenlerix.Fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlerix.Adapter.AdapterClientList
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.TableMatchData
import com.zenlerix.checkin.Helper.AppConstants
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

import org.jetbrains.anko.toast

/**
 * The lists are kept by reference, so a row removed through updateAdapter also disappears from the
 * caller's list. A copy goes into the saved state, from which a tab the system re-creates (with no
 * lists passed) takes them.
 */
class ClientTypeFragment(list: ArrayList<TableMatchData>? = null, total: ArrayList<Int>? = null, shared: ArrayList<Int>? = null): Fragment() {

    var adapter: AdapterClientList? = null
    var preferenceManager: PreferenceManager? = null
    private val GOOGLE_MAP_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY"
    var listt: ArrayList<TableMatchData>? = null
    var totalCount: ArrayList<Int>? = null
    var sharedProfilesCount: ArrayList<Int>? = null

    init {
        this.listt = list
        this.totalCount = total
        this.sharedProfilesCount = shared
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each list falls back to the saved state only when the constructor left it null. If
        // neither source gives a list, listt stays null, and init needs it to be non-null.
        listt = listt ?: Gson().fromJson(savedInstanceState?.getString("list"), object : TypeToken<ArrayList<TableMatchData>>() {}.type)
        totalCount = totalCount ?: savedInstanceState?.getIntegerArrayList("total")
        sharedProfilesCount = sharedProfilesCount ?: savedInstanceState?.getIntegerArrayList("shared")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The rows are stored as a Gson JSON string so the Bundle does not need TableMatchData
        // itself, while the count lists go in as integer lists.
        outState.apply { putString("list", Gson().toJson(listt)); putIntegerArrayList("total", totalCount); putIntegerArrayList("shared", sharedProfilesCount) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.client_type_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preferenceManager = PreferenceManager(context!!)
        init()
    }

    override fun onResume() {
        super.onResume()
        // This runs on each resume, after init has attached the adapter, so the RecyclerView
        // rebinds from the adapter's current data.
        view!!.findViewById<ProgressBar>(R.id.item_progress_bar_yes).visibility =
            View.GONE
        adapter?.notifyDataSetChanged()
    }

    private fun init() {
        val layoutManager = LinearLayoutManager(requireActivity())
        // The anonymous subclass routes the adapter's two callbacks back to this fragment.
        // sharedProfilesCount must already be set here, from the constructor or the saved state.
        adapter = object : AdapterClientList(requireContext(), requireActivity(),sharedProfilesCount!!) {
            override fun updateAdapter(pos: Int) {
                // pos indexes the same list handed to setData below, so it must lie in 0 until
                // listt.size.
                listt!!.removeAt(pos)
            }

            override fun placePickerRequest() {
                placePicker()
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recycler_bot_yes).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.recycler_bot_yes).itemAnimator = DefaultItemAnimator()
        view!!.findViewById<RecyclerView>(R.id.recycler_bot_yes).adapter =
            adapter
        // The data is set after the adapter is attached to the RecyclerView, passing the list by
        // reference.
        adapter!!.setData(listt!!)
    }

    private fun placePicker() {
        // Places is initialized once per process, and later picks skip this.
        if (!Places.isInitialized()) {
            Places.initialize(requireContext(), GOOGLE_MAP_API_KEY)
        }
        // Only these fields are filled in the returned Place, and onActivityResult reads address,
        // name and latLng from them.
        val fieldList: MutableList<Place.Field> = mutableListOf(
            Place.Field.ID,
            Place.Field.NAME,
            Place.Field.ADDRESS,
            Place.Field.LAT_LNG
        )

        val mode = AutocompleteActivityMode.FULLSCREEN

        // Start the autocomplete intent.
        val intent = Autocomplete.IntentBuilder(mode, fieldList)
            .build(requireContext())
        // The request code lets onActivityResult pick out this result from any others the fragment
        // receives.
        startActivityForResult(intent, AppConstants.PLACE_PICKER_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        println("requestcode : $requestCode")
        if (requestCode == AppConstants.PLACE_PICKER_REQUEST) {
            // Any other result code, such as a cancel, matches no branch and is ignored.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val place = Autocomplete.getPlaceFromIntent(data!!)
                    GlobalMethods.AppLogger("Place: ${place.address} == ${place.name} == ${place.latLng}")
                }
                AutocompleteActivity.RESULT_ERROR -> {
                    val status: Status = Autocomplete.getStatusFromIntent(data!!)
                    GlobalMethods.AppLogger(status.statusMessage.toString())
                    requireContext().toast(status.statusMessage.toString())
                }
            }
        }
    }
}
