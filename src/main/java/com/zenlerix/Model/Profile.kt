/*
 * Holds one profile's details as mutable properties with defaults, and turns its stored codes into
 * display text. Most coded fields (occupations, zodiac, religion, marital status, working sector,
 * horoscope wish, height) are read through a getter or method that maps a numeric or string code
 * to a label. An unknown code falls back to an empty string or "NA". The getters keep no state of
 * their own and recompute from the fields on every read. Birth time and incomes are parsed from
 * their stored text or number each time they are read.
 */
package com.zenlerix.Model

class Profile : BaseModel() {
    var id = 0

    var matchmaker = 0
    var identityNumber = ""
    var name: String? = ""
    var age: Int? = 0
    var email: String? = ""
    var phone_number: String? = ""
    var mobile: String? = ""
    var whatsapp_number: String? = ""
    var about = ""
    var gender = ""
    var birth_date: String? = ""
    var current_city: String? = ""
    var locality: String? = ""
    var mother_tongue: String? = ""
    /**
     * Defaults to the code "0", so religionString reads "Hindu" until another value is set.
     */
    var religion: String? = "0"
    var photo: String? = ""
    var birth_place: String? = ""
    var birth_time: String? = ""
    var height: Int? = 0
    var weight = ""
    var manglik: String? = ""
    var occupation: String? = ""
    var degree: String? = ""
    /**
     * Defaults to "0", which zodiacString shows as "Aries".
     */
    var zodiac: String? = "0"
    var yearly_income: String? = ""
    var monthly_income: String? = ""
    var education: String? = ""
    var profession = ""
    var facebook = ""
    var sub_occupation: String? = ""
    var working_city = ""
    /**
     * familyIncomeString shows this number with the suffix " LPA" after dropping its fraction.
     */
    var family_income: Double? = 0.0
    var office_address: String? = ""
    var college: String? = ""
    var marital_status: String? = ""
    var caste: String? = ""
    var gotra: String? = ""
    var mother_status: String? = ""
    var father_status: String? = ""
    var food_choice: String? = ""
    var disability: String? = ""
    var company = ""
    var disabled_part: String? = ""
    var children: Int? = 0
    var hometown: String? = ""
    var home_address: String? = ""
    var citizenship: String? = ""
    var landline: String? = ""
    var house_type: String? = ""
    var family_type: String? = ""
    /**
     * Has three states: true, false and null, which getIsWorking shows as "NA".
     */
    var is_working: Boolean? = false
    var workingSector: Int? = 0
    var last_college: String? = ""
    /**
     * Code 0 means the profile wants a horoscope and 1 means it does not, per getHoroscopeString.
     */
    var want_horoscope: Int? = 0
    var mother_occupation: String? = ""
    var father_occupation: String? = ""
    var married_son: Int? = 0
    var unmarried_son: Int? = 0
    var married_daughter: Int? = 0
    var unmarried_daughter: Int? = 0
    var matchmaker_note: String? = ""
    var profile_type: String? = ""
    var payment_status: Int? = 0
    var paid_on: String? = ""
    var expire_on: String? = ""
    var amount_fix: Int? = 0
    var plan_opted: String? = ""
    var marraige_fixing_charge: Int? = 0
    var upfront_charge: Int? = 0
    var subscription_link: String? = ""
    var temple: String? = ""
    var lat: String? = ""
    var lon: String? = ""
    var is_delete: Int? = 0
    var client_picture: List<ClientPicture>? = null
    var aadhar = ""
    var is_invisible = ""
    var comments = ""
    var monthly_subscription_amount: Int? = 0

    fun getHoroscopeString(): String? {
        // A null code returns "" before the when; codes other than 0 and 1 fall through to the
        // same empty string.
        if (want_horoscope == null) return ""
        when (want_horoscope) {
            0 -> return "Yes"
            1 -> return "No"
        }
        return ""
    }

    val motherOccupationString: String
        get() {
            // Matches only the exact strings "0" to "5"; null or any other text falls through to
            // "". fatherOccupationString uses the same table.
            when (mother_occupation) {
                "0" -> return "Not Working"
                "1" -> return "Private Business"
                "2" -> return "Self Employed"
                "3" -> return "Government Job"
                "4" -> return "Doctor"
                "5" -> return "Teacher"
            }
            return ""
        }
    val fatherOccupationString: String
        get() {
            when (father_occupation) {
                "0" -> return "Not Working"
                "1" -> return "Private Business"
                "2" -> return "Self Employed"
                "3" -> return "Government Job"
                "4" -> return "Doctor"
                "5" -> return "Teacher"
            }
            return ""
        }

    /**
     * Reads only its argument, not a field: 0 gives "Live", 1 gives "Dead", and anything else
     * gives "".
     */
    fun getAliveStatusString(status: Int): String? {
        when (status) {
            0 -> return "Live"
            1 -> return "Dead"
        }
        return ""
    }

    val zodiacString: String
        get() {
            // The stored text is parsed to Int first, so "7" becomes 7 and then "Scorpio"; a null
            // zodiac skips parsing and yields "".
            when (zodiac?.toInt()) {
                0 -> return "Aries"
                1 -> return "Taurus"
                2 -> return "Gemini"
                3 -> return "Cancer"
                4 -> return "Leo"
                5 -> return "Virgo"
                6 -> return "Libra"
                7 -> return "Scorpio"
                8 -> return "Sagittarius"
                9 -> return "Capricorn"
                10 -> return "Aquarius"
                11 -> return "Pisces"
            }
            return ""
        }
    val maritalStatusString: String
        get() {
            // Codes are compared as strings, e.g. "1" gives "Divorced"; null or any other text
            // gives "".
            when (marital_status) {
                "0" -> return "Never Married"
                "1" -> return "Divorced"
                "2" -> return "Widowed"
            }
            return ""
        }
    val religionString: String
        get() {
            // Parsed like zodiac: "3" becomes 3 and then "Sikh"; null gives "".
            when (religion?.toInt()) {
                0 -> return "Hindu"
                1 -> return "Muslim"
                2 -> return "Christian"
                3 -> return "Sikh"
                4 -> return "Jain"
                5 -> return "other"
            }
            return ""
        }

    fun getIsWorking(): String {
        if (is_working == true) return "Working"
        return if (is_working == false) "Not Working" else "NA"
    }

    /**
     * Empty text gives "NA"; otherwise the text is parsed to Int and printed back, so "0500"
     * becomes "500".
     */
    val yearlyIncomeString: String
        get() = if (yearly_income == "") "NA" else yearly_income!!.toInt().toString()

    /**
     * toInt truncates toward zero, so 7.9 shows as "7 LPA".
     */
    val familyIncomeString: String
        get() = family_income!!.toInt().toString() + " LPA"

    val workingSectorString: String
        get() {
            // Codes 0 to 2 map to sectors; null or any other code gives "NA" rather than "".
            when (workingSector) {
                0 -> return "Government"
                1 -> return "Private"
                2 -> return "Self Employed"
            }
            return "NA"
        }

    // Turns a 24-hour "HH:mm..." birth time into an AM/PM string.
    fun getBirthTime(): String? {
        try {
            // Keeps only "HH:mm", so "14:05:00" becomes "14:05"; a null or shorter string throws
            // and is caught below, returning "".
            var s = birth_time!!.substring(0, 5)
            val c = s.substring(0, 2).toInt()
            // h is the 12-hour value used by the PM branches; it is computed for every hour, so a
            // morning hour like 9 gives -3, which the AM branch ignores.
            val h = if (c == 12) 12 else c - 12
            println("time :: $c || $h")

            // Hours below 12 keep their 24-hour text, e.g. "09:45" becomes "09:45 AM".
            if (c < 12) {
                s = s + " AM"
            } else if (c in 13..21) {
                val s1 = s.substring(3, 5)
                // Hours 13 to 21 give h from 1 to 9, so a leading zero is added: "14:05" becomes
                // "02:05 PM".
                s = "0$h:$s1 PM"
            } else {
                // Hours 12, 22 and 23 already give two digits: "12:30" becomes "12:30 PM" and
                // "23:15" becomes "11:15 PM".
                val s1 = s.substring(3, 5)
                s = h.toString() + ":" + s1 + " PM"
            }
            return s
        } catch (e: Exception) {
            // A non-numeric hour also lands here; the minutes are copied as text and never parsed.
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Delegates to convertHeight, so any height outside 53 to 84, or null, shows as "".
     */
    val heightString: String
        get() = convertHeight(height)

    // Height is stored in inches.
    private fun convertHeight(height: Int?): String {
        // Each value splits into whole feet and leftover inches, e.g. 65 is 5 feet 5 inches, shown
        // as 5'5"; 60, 72 and 84 drop the inch part.
        when (height) {
            53 -> return "4'5\""
            54 -> return "4'6\""
            55 -> return "4'7\""
            56 -> return "4'8\""
            57 -> return "4'9\""
            58 -> return "4'10\""
            59 -> return "4'11\""
            60 -> return "5'"
            61 -> return "5'1\""
            62 -> return "5'2\""
            63 -> return "5'3\""
            64 -> return "5'4\""
            65 -> return "5'5\""
            66 -> return "5'6\""
            67 -> return "5'7\""
            68 -> return "5'8\""
            69 -> return "5'9\""
            70 -> return "5'10\""
            71 -> return "5'11\""
            72 -> return "6'"
            73 -> return "6'1\""
            74 -> return "6'2\""
            75 -> return "6'3\""
            76 -> return "6'4\""
            77 -> return "6'5\""
            78 -> return "6'6\""
            79 -> return "6'7\""
            80 -> return "6'8\""
            81 -> return "6'9\""
            82 -> return "6'10\""
            83 -> return "6'11\""
            84 -> return "7'"
        }
        return ""
    }
}
