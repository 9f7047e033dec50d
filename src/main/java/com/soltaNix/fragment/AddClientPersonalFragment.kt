/*
 * Collects the client's personal details, checks the required ones and builds a Profile for the
 * next step. onViewCreated pre-fills the name and mobile for a lead, attaches date and time
 * pickers, and makes the choice fields open popup menus. Nine fields are required, and validate
 * checks them one by one. Only when all pass does fillProfile read every field, including the
 * identity number saved by the family step. loadPhotoFragment then replaces the wizard's frame
 * with the photo step. Nothing is sent to the server from this step.
 */
package com.soltaNix.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment

import com.zenlerix.Fragments.AddClientPhotoFragment
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.Profile
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.add_client_personal.*

/**
 * Personal step of the add-client wizard. A lead's name and phone arrive as arguments. Next
 * fills a Profile and hands it to AddClientPhotoFragment, which saves it with the photos.
 */
class AddClientPersonalFragment : Fragment() {

    // Created in onViewCreated; fillProfile relies on it for the identity number.
    private var preferenceManager: PreferenceManager? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_client_personal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preferenceManager = PreferenceManager(context!!)
        // Comparing with true treats missing arguments and a false flag alike, and in both cases
        // the fields stay empty.
        if (arguments?.getBoolean("isLead") == true) {
            // A missing lead_name or lead_phone extra passes null to setText, which shows an empty
            // field.
            etName.setText(arguments!!.getString("lead_name"))
            etMobile.setText(arguments!!.getString("lead_phone"))
        }
        // Birth date and time are filled by GlobalMethods pickers attached to the fields.
        GlobalMethods.getDate(etBirthDate, requireContext(), true)
        GlobalMethods.getTime(etBirthTime, requireContext())
        // Each choice field opens its own menu. The field shows only the picked title, and
        // fillProfile stores that text as is, except height, which it converts.
        etHeight.setOnClickListener { showPopup(etHeight, R.menu.popup_height) }
        etManglik.setOnClickListener { showPopup(etManglik, R.menu.manlik_menu) }
        etMaritalStatus.setOnClickListener { showPopup(etMaritalStatus, R.menu.marital_menu) }
        etFoodChoice.setOnClickListener { showPopup(etFoodChoice, R.menu.food_choices_menu) }
        etCitizenship.setOnClickListener { showPopup(etCitizenship, R.menu.popup_citizenship) }
        etOccupation.setOnClickListener { showPopup(etOccupation, R.menu.occupation_menu) }
        // Unchecking hides the disabled-part field but keeps its text, and fillProfile still reads
        // that text.
        cbDisability.setOnCheckedChangeListener { _, b ->
            etDisabledPart.visibility = if (b) View.VISIBLE else View.GONE
        }
        btnNextPersonal.setOnClickListener { validate() }
    }

    /** The picked title becomes the field's text. */
    private fun showPopup(field: EditText, menu: Int) {
        // Anchored to the field, so the menu opens at it.
        val popup = PopupMenu(requireContext(), field)
        popup.menuInflater.inflate(menu, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            field.setText(item.title)
            // Returning true marks the click as handled.
            true
        }
        popup.show()
    }

    private fun validate() {
        // Stops at the first empty required field. Mobile, birth time, weight, the education and
        // work fields, Aadhar and about may be empty.
        if (etName.text.toString() == "") {
            etName.error = "Enter Name"
        } else if (etBirthDate.text.toString() == "") {
            etBirthDate.error = "Select Date of Birth"
        } else if (etBirthPlace.text.toString() == "") {
            etBirthPlace.error = "Enter Birth Place"
        } else if (etHeight.text.toString() == "") {
            etHeight.error = "Select Height"
        } else if (etManglik.text.toString() == "") {
            etManglik.error = "Select Manglik Status"
        } else if (etMaritalStatus.text.toString() == "") {
            etMaritalStatus.error = "Select Marital Status"
        } else if (etFoodChoice.text.toString() == "") {
            etFoodChoice.error = "Select Food Choice"
        } else if (etCitizenship.text.toString() == "") {
            etCitizenship.error = "Enter CitizenShip"
        } else if (etOccupation.text.toString() == "") {
            etOccupation.error = "Select Occupation"
        } else {
            // The Profile is built only after every check passes.
            loadPhotoFragment(fillProfile())
        }
    }

    private fun fillProfile(): Profile {
        val profile = Profile()
        profile.identityNumber = preferenceManager!!.getIdentityNumber().toString()
        profile.name = etName.text.toString()
        profile.mobile = etMobile.text.toString()
        profile.birth_date = etBirthDate.text.toString()
        profile.birth_time = etBirthTime.text.toString()
        profile.birth_place = etBirthPlace.text.toString()
        // The picked feet text is converted to inches; if the result is not a whole number,
        // toIntOrNull leaves height null.
        profile.height = GlobalMethods.feetToInches(etHeight.text.toString()).toIntOrNull()
        profile.weight = etWeight.text.toString()
        profile.manglik = etManglik.text.toString()
        profile.marital_status = etMaritalStatus.text.toString()
        profile.food_choice = etFoodChoice.text.toString()
        profile.citizenship = etCitizenship.text.toString()
        profile.education = etEducation.text.toString()
        profile.degree = etDegree.text.toString()
        profile.college = etCollege.text.toString()
        profile.occupation = etOccupation.text.toString()
        profile.sub_occupation = etSubOccupation.text.toString()
        profile.company = etCompany.text.toString()
        profile.working_city = etWorkingCity.text.toString()
        profile.office_address = etOfficeAddress.text.toString()
        profile.yearly_income = etIncome.text.toString()
        profile.aadhar = etAadhar.text.toString()
        // Disability goes as Yes or No text, while the invisibility flag below goes as 1 or 0.
        profile.disability = if (cbDisability.isChecked) "Yes" else "No"
        profile.disabled_part = etDisabledPart.text.toString()
        profile.is_invisible = if (cbInvisible.isChecked) "1" else "0"
        profile.about = etAbout.text.toString()
        return profile
    }

    // The Profile goes through the photo fragment's constructor rather than through arguments.
    // Adding the transaction to the back stack lets Back return to this step.
    private fun loadPhotoFragment(profile: Profile) {
        requireActivity().supportFragmentManager
            .beginTransaction()
            .replace(R.id.frame_add_client, AddClientPhotoFragment(profile))
            .addToBackStack(null)
            .commit()
    }
}
