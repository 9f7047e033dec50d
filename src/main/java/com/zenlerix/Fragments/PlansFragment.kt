/*
 * Shows three plan cards, filled from a PlanModel that travels through the fragment arguments as
 * JSON. The secondary constructor stores the model and mode in the Bundle, and planModel is parsed
 * from it on first use. onViewCreated inflates three item_plan rows for the chosen mode. One of
 * two fill methods then sets each row's texts by its list index and appends it to llPlans, so rows
 * must be inflated before the fill method runs.
 */
package com.zenlerix.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.zenlerix.Model.PlanModel
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.R

/**
 * The mode selects between the online and personalized plan sets shown from planModel. Both are
 * kept in the arguments, so the fragment manager can re-create this page with them.
 */
class PlansFragment() :Fragment() {
    /**
     * Gson turns the model into a string so it fits in the Bundle; when the fragment manager
     * re-creates the page through the no-arg constructor, these arguments are the only source of
     * the data.
     */
    constructor(planModel: PlanModel, mode: String) : this() { arguments = Bundle().apply { putString("planModel", Gson().toJson(planModel)); putString("mode", mode) } }
    /**
     * Parsed once, on first access; requireArguments throws if no arguments were set, and plan
     * fields that are absent from the JSON stay null, so the later !! reads throw for them.
     */
    private val planModel: PlanModel by lazy { Gson().fromJson(requireArguments().getString("planModel"), PlanModel::class.java) }
    /**
     * Read again on each access; !! throws if the key is missing, and any value other than
     * "online" selects the personalized rows.
     */
    private val mode: String get() = requireArguments().getString("mode")!!

    /**
     * Filled only in onViewCreated, so the list outlives a destroyed view and holds rows belonging
     * to it until the next onViewCreated.
     */
    private var listOfOnlineView = ArrayList<View>()
    private var listOfPersonalizedView = ArrayList<View>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_plans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
       // The comparison is exact and case-sensitive, so "Online" falls to the personalized branch.
       if(mode == "online"){
           // A view made again for this same fragment starts from new rows.
           listOfOnlineView.clear()
           // Passing llPlans as parent with attachToRoot false gives the row LinearLayout params
           // without attaching it; the fill method adds it once its texts are set.
           listOfOnlineView.add(LayoutInflater.from(context).inflate(R.layout.item_plan, requireView().findViewById<LinearLayout>(R.id.llPlans), false))
           listOfOnlineView.add(LayoutInflater.from(context).inflate(R.layout.item_plan, requireView().findViewById<LinearLayout>(R.id.llPlans), false))
           listOfOnlineView.add(LayoutInflater.from(context).inflate(R.layout.item_plan, requireView().findViewById<LinearLayout>(R.id.llPlans), false))
           setOnlineViewInLayout()
       }else{
           listOfPersonalizedView.clear()
           listOfPersonalizedView.add(LayoutInflater.from(context).inflate(R.layout.item_plan, requireView().findViewById<LinearLayout>(R.id.llPlans), false))
           listOfPersonalizedView.add(LayoutInflater.from(context).inflate(R.layout.item_plan, requireView().findViewById<LinearLayout>(R.id.llPlans), false))
           listOfPersonalizedView.add(LayoutInflater.from(context).inflate(R.layout.item_plan, requireView().findViewById<LinearLayout>(R.id.llPlans), false))
          setPersonalizedViewInLayout()
       }
    }

    /**
     * The list index chooses the plan: 0 is Limited, 1 is Supreme and 2 is Premium under the label
     * KUNDLI; an empty list adds nothing.
     */
    private fun setOnlineViewInLayout(){
        listOfOnlineView.forEachIndexed { index, view ->
            when(index){
                0 ->{
                    view.findViewById<TextView>(R.id.tvPlanName).text = "LIMITED"
                    view.findViewById<TextView>(R.id.tvCredits).text = "${planModel.Limited!!.Credits}\n Credit"
                    view.findViewById<TextView>(R.id.tvValidity).text = "${planModel.Limited!!.Validity}\n Validity"
                    // The amount is StaticData.rupee followed by CurrentAmt, so a CurrentAmt of
                    // 499 shows that prefix then 499.
                    view.findViewById<TextView>(R.id.tvAmount).text = "${StaticData.rupee}${planModel.Limited!!.CurrentAmt}"
                }
                1 ->{
                    view.findViewById<TextView>(R.id.tvPlanName).text = "SUPREME"
                    view.findViewById<TextView>(R.id.tvCredits).text = "${planModel.Supreme!!.Credits}\n Credits"
                    view.findViewById<TextView>(R.id.tvValidity).text = "${planModel.Supreme!!.Validity}\n Validity"
                    view.findViewById<TextView>(R.id.tvAmount).text = "${StaticData.rupee}${planModel.Supreme!!.CurrentAmt}"
                }
                2 ->{
                    view.findViewById<TextView>(R.id.tvPlanName).text = "KUNDLI"
                    view.findViewById<TextView>(R.id.tvCredits).text = "${planModel.Premium!!.Credits}\n Credits"
                    view.findViewById<TextView>(R.id.tvValidity).text = "${planModel.Premium!!.Validity}\n Validity"
                    view.findViewById<TextView>(R.id.tvAmount).text = "${StaticData.rupee}${planModel.Premium!!.CurrentAmt}"
                }
            }
            // Rows are added in list order, so the on-screen order follows the index; a row past
            // index 2 would be added with its layout texts unchanged.
            requireView().findViewById<LinearLayout>(R.id.llPlans).addView(view)
        }
    }

    /**
     * Same index-to-row walk as the online set, but over the three personalized plans.
     */
    private fun setPersonalizedViewInLayout(){
        listOfPersonalizedView.forEachIndexed { index, view ->
            when(index){
                0 ->{
                    view.findViewById<TextView>(R.id.tvPlanName).text = "PREMIUM 6"
                    // Validity goes into the credits field, because personalized plans show no
                    // credit count.
                    view.findViewById<TextView>(R.id.tvCredits).text = "${planModel.PersonalizedPremium6!!.Validity}\n Validity"
                    // GONE rather than INVISIBLE, so the unused field takes no space in the row.
                    view.findViewById<TextView>(R.id.tvValidity).visibility = View.GONE
                    // Charges is shown as stored, with no rupee prefix added.
                    view.findViewById<TextView>(R.id.tvAmount).text = planModel.PersonalizedPremium6!!.Charges
                }
                1 ->{
                    view.findViewById<TextView>(R.id.tvPlanName).text = "PREMIUM 12"
                    view.findViewById<TextView>(R.id.tvCredits).text = "${planModel.PersonalizedPremium12!!.Validity}\n Validity"
                    view.findViewById<TextView>(R.id.tvValidity).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvAmount).text = planModel.PersonalizedPremium12!!.Charges
                }
                2 ->{
                    view.findViewById<TextView>(R.id.tvPlanName).text = "DELUX NRI"
                    view.findViewById<TextView>(R.id.tvCredits).text = "${planModel.PersonalizedDeluxeNRI!!.Validity}\n Validity"
                    view.findViewById<TextView>(R.id.tvValidity).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvAmount).text = planModel.PersonalizedDeluxeNRI!!.Charges
                }
            }
            // Added in list order, as in the online set.
            requireView().findViewById<LinearLayout>(R.id.llPlans).addView(view)
        }
    }


}
