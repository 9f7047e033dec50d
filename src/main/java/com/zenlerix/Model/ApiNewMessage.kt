/*
 * Holds one member profile record that Gson reads from and writes to JSON. Each constructor
 * property maps to one JSON key. Properties marked with SerializedName use the snake_case key
 * given in the annotation, and the rest use their Kotlin names unchanged. Properties typed Any
 * accept whatever JSON shape arrives, so Gson fills them with a String, a Double, a list or a map,
 * and callers must check the type before use. The trailing isSelected flag sits beside the mapped
 * fields and is read and written the same way.
 */
package com.zenlerix.Model

import com.google.gson.annotations.SerializedName

/**
 * Because isSelected has no default, Kotlin generates no no-argument constructor for this class.
 * Gson therefore builds instances without running these defaults, so a key missing from the JSON
 * leaves its property null, or false for isSelected, rather than "" or 0. For example, a payload
 * without "age_max" yields ageMax == null. The defaults apply only when the constructor is called
 * directly. There, each Any() is an empty placeholder that Gson writes back out as {}.
 */
data class ApiNewMessage(
    var about: String? = "",
    var age: Int? = 0,
    @SerializedName("age_max")
    var ageMax: Int? = 0,
    @SerializedName("age_min")
    var ageMin: Int? = 0,
    @SerializedName("birth_date")
    var birthDate: String? = "",
    @SerializedName("birth_place")
    var birthPlace: String? = "",
    @SerializedName("birth_time")
    var birthTime: String? = "",
    var car: String? = "",
    var carousel: String? = "",
    var caste: String? = "",
    var challenged: String? = "",
    var children: Int? = 0,
    var citizenship: Any? = Any(),
    var city: String? = "",
    var company: Any? = Any(),
    @SerializedName("company_name")
    var companyName: String? = "",
    var country: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    var dpcaste: Any? = Any(),
    var dpcity: String? = "",
    var dpcountry: String? = "",
    var dpdiet: String? = "",
    var dpeducate: String? = "",
    var dpheight: String? = "",
    var dpincome: Any? = Any(),
    var dpmanglik: String? = "",
    var dpmarital: String? = "",
    var dpmtongue: String? = "",
    var dpoccupate: String? = "",
    var dpreligion: String? = "",
    var dsrc: String? = "",
    var education: String? = "",
    @SerializedName("family_income")
    var familyIncome: Float? = 0f,
    @SerializedName("family_type")
    var familyType: Any? = Any(),
    @SerializedName("father_occupation")
    var fatherOccupation: String? = "",
    @SerializedName("food_choice")
    var foodChoice: String? = "",
    var fplace: String? = "",
    var gender: String? = "",
    var gotra: String? = "",
    var height: Int? = 0,
    var hivCase: String? = "",
    var house: String? = "",
    var id: Int? = 0,
    @SerializedName("identity_number")
    var identityNumber: String? = "",
    var landline: Any? = Any(),
    var languages: String? = "",
    var locality: Any? = Any(),
    var manglik: String? = "",
    @SerializedName("marital_status")
    var maritalStatus: String? = "",
    @SerializedName("married_daughter")
    var marriedDaughter: Int? = 0,
    @SerializedName("married_sons")
    var marriedSons: Int? = 0,
    var mobile: String? = "",
    @SerializedName("monthly_income")
    var monthlyIncome: Float? = 0f,
    @SerializedName("mother_occupation")
    var motherOccupation: String? = "",
    var mtongue: String? = "",
    var nakshatra: String? = "",
    var name: String? = "",
    var occupation: String? = "",
    @SerializedName("OccupationTag")
    var occupationTag: Any? = Any(),
    @SerializedName("offcie_address")
    var offcieAddress: Any? = Any(),
    var pgcol: String? = "",
    var pgdeg: String? = "",
    var proUpdatedOn: String? = "",
    var profession: Any? = Any(),
    var rashi: String? = "",
    var relation: Any? = Any(),
    var religion: String? = "",
    var school: String? = "",
    @SerializedName("skin_tone")
    var skinTone: String? = "",
    var state: Any? = Any(),
    var sunsign: String? = "",
    @SerializedName("temple_id")
    var templeId: String? = "",
    var thalassemia: String? = "",
    var ugcol: String? = "",
    var ugdeg: String? = "",
    @SerializedName("unmarried_daughter")
    var unmarriedDaughter: Int? = 0,
    @SerializedName("unmarried_sons")
    var unmarriedSons: Int? = 0,
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    var weight: Int? = 0,
    @SerializedName("working_city")
    var workingCity: Any? = Any(),

    var isSelected: Boolean
)
