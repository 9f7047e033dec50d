/*
 * Collects app-wide helpers in one singleton: date and time pickers that write text into fields,
 * age arithmetic on yyyy-MM-dd strings, fixed lookups from stored integer codes or inch counts to
 * display labels, and assorted intent, file and device utilities. Two network flows, check-in and
 * PDF sharing, each open a dialog, send a request through HomeApis and finish in a callback
 * object. Those callbacks hold no context of their own. They read the context, preferences, dialog
 * and progress dialog that showCheckInDialog or sharePdf stored in the object's fields just before
 * the request. Both flows share these fields, so the latest caller's values win.
 */
package com.zenlerix.Helper

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.telephony.PhoneNumberUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Model.BaseModel
import com.zenlerix.Model.TableCheckIn
import com.zenlerix.checkin.Activity.BottomNavigationActivity
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import org.jetbrains.anko.toast

/**
 * The suppression covers SimpleDateFormat built without a Locale in getTime, getCurrentDate and
 * getDateDifference, which therefore format with the device default locale.
 */
@SuppressLint("SimpleDateFormat")
object GlobalMethods {

    /**
     * Preference store read by both network callbacks. It is reassigned by showCheckInDialog and
     * sharePdf, and it stays null until one of them has run.
     */
    var preferMan: PreferenceManager? = null
    /**
     * The dialog most recently stored by either flow. showCheckInDialog stores the check-in
     * dialog, sharePdf stores the PDF dialog, and callBackSharePdf dismisses whichever was stored
     * last.
     */
    var dialogCheck: Dialog? = null
    /**
     * Context the callbacks show their toasts through, set by the same two methods.
     */
    var cont: Context? = null
    /**
     * Progress dialog created by sharePdf. It is dismissed by callBackSharePdf, or by sharePdf
     * itself when no request is sent.
     */
    var customPD: CustomProgressDialog? = null

    /**
     * Handles the check-in response. Any parsing error, or a null field hit by a !!, ends in the
     * catch, which reports failure.
     */
    private val callBackCheckIn = object : com.zenlerix.checkin.Interfaces.NetworkInterface {



        override fun callback(result: String) {
            try {
                // Gson returns null for empty input, which falls to the unsuccessful branch.
                val model = Gson().fromJson(result, TableCheckIn::class.java)
                if (model != null) {
                    val cal = Calendar.getInstance()
                    val time = cal.timeInMillis
                    // Stores the current time as whole minutes since the epoch, as a string; for
                    // example, 90,000 ms becomes "1" through integer division.
                    this@GlobalMethods.preferMan!!.saveCheckInData((time / 1000 / 60).toString())
                    // If the returned count equals the one saved earlier, the user is asked to
                    // restart. The save and the success toast below run in either case.
                    if (preferMan!!.checkInCount == model.check_count) {

                        cont!!.toast("Please Restart The App")
                    }
                    preferMan!!.saveCheckInCount(model.check_count)

                    // Also writes the count, as a Float, to a static field on
                    // BottomNavigationActivity.
                    BottomNavigationActivity.count = model.check_count.toFloat()

                    cont!!.toast("Check-In Successful")
                } else {
                    cont!!.toast("Check-In UnSuccessful")
                }

            } catch (e: Exception) {
                e.printStackTrace()
                cont!!.toast("Check-In UnSuccessful")
            }

        }
    }

    /**
     * Handles the share-PDF response. Both dialogs are dismissed whether the status is 1, another
     * value, a null model or a parse error.
     */
    private val callBackSharePdf = object : com.zenlerix.checkin.Interfaces.NetworkInterface {



        override fun callback(result: String) {
            try {
                val model = Gson().fromJson(result, BaseModel::class.java)
                if (model != null) {
                    // Only status 1 counts as success; any other status shows the
                    // StaticData.TAG_CATEGORY_B text.
                    if (model.status == 1) {

                        cont!!.toast("Profile Shared Successfully")
                    } else {
                        cont!!.toast(StaticData.TAG_CATEGORY_B)
                    }
                }
                customPD!!.dismiss()
                dialogCheck!!.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                customPD!!.dismiss()
                dialogCheck!!.dismiss()
            }


        }
    }

    /**
     * Writes msg at debug level under the tag AppLog.
     */
    fun AppLogger(msg: String) {

        Log.d("AppLog", "" + msg)
    }

    /**
     * Checks length only: any 10-character string passes, digits or not, so "abcdefghij" is
     * accepted.
     */
    fun isPhoneNumberValid(phoneNumber: String): Boolean {

        return phoneNumber.length == 10
    }

    /**
     * Binds a date picker to the field's taps without showing it now, and writes the picked date
     * as yyyy-MM-dd. With birth set, a date is accepted only when getAge of it is above 17;
     * otherwise a toast is shown and the field keeps its text.
     */
    fun getDate(editText: EditText, context: Context,birth:Boolean = false) {
        // Starts at today and supplies the picker's opening date. Each pick overwrites it, but the
        // latest-date limit below is computed from its value before any pick.
        val c = Calendar.getInstance()

        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            c.set(Calendar.YEAR, year)
            c.set(Calendar.MONTH, monthOfYear)
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val myFormat = format.format(c.time)
            try {

                if (birth){
                    // myFormat is always a full yyyy-MM-dd here, so getAge returns a number
                    // string. Any exception is caught below and leaves the field unchanged.
                    val age = getAge(myFormat).toInt()

                   if (age>17){
                       editText.setText(myFormat)
                   }else{
                       context.toast("Age should be greater than or equal too 18!")
                   }
                }else{
                    editText.setText(myFormat)
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        val datePickerDialog = DatePickerDialog(context, R.style.DatePickerDialogTheme, dateSetListener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        // Shows year, month and day spinners instead of the calendar grid.
        datePickerDialog.datePicker.calendarViewShown = false
        datePickerDialog.datePicker.spinnersShown = true

        // The latest selectable date is now minus a fixed offset in milliseconds, so dates inside
        // that span cannot be picked.
        datePickerDialog.datePicker.maxDate = c.timeInMillis - 566092800000

        // Replaces any earlier click listener on the field. The picker is created once here and
        // reused on every tap, so it reopens on the last picked date.
        editText.setOnClickListener {
            datePickerDialog.show()
        }
    }
    /**
     * Same as getDate, but with no maxDate, so any date can be picked. It also opens the picker at
     * once, so the field's first tap, which calls this, opens the picker as later taps do.
     */
    fun getDateFull(editText: EditText, context: Context,birth:Boolean = false) {
        val c = Calendar.getInstance()

        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            c.set(Calendar.YEAR, year)
            c.set(Calendar.MONTH, monthOfYear)
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val myFormat = format.format(c.time)
            try {
                if (birth){
                    val age = getAge(myFormat).toInt()

                    if (age>17){
                        editText.setText(myFormat)
                    }else{
                        context.toast("Age should be greater than or equal too 18!")
                    }
                }else{
                    editText.setText(myFormat)
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        val datePickerDialog = DatePickerDialog(context, R.style.DatePickerDialogTheme, dateSetListener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        datePickerDialog.datePicker.calendarViewShown = false
        datePickerDialog.datePicker.spinnersShown = true

        editText.setOnClickListener {
            datePickerDialog.show()
        }
        // Called from the field's own tap, so that tap opens the picker too.
        datePickerDialog.show()
    }
    /**
     * Works like getDateFull, but writes the pick as a month abbreviation into textView1 and the
     * day number into textView2. For example, month index 2 and day 9 give "Mar" and "9". Only
     * taps on textView1 open the picker, and nothing opens it right away.
     */
    fun getDateFullForCalendar(textView1:TextView, textView2:TextView, context: Context,birth:Boolean = false) {
        val c = Calendar.getInstance()

        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            c.set(Calendar.YEAR, year)
            c.set(Calendar.MONTH, monthOfYear)
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val myFormat = format.format(c.time)
            try {
                if (birth){
                    val age = getAge(myFormat).toInt()

                    if (age>17){
                        // getMonth(Int) takes Calendar's zero-based month directly.
                        textView1.text=getMonth(c.get(Calendar.MONTH))
                        textView2.text= c.get(Calendar.DAY_OF_MONTH).toString()
                    }else{
                        context.toast("Age should be greater than or equal too 18!")
                    }
                }else{
                    textView1.text=getMonth(c.get(Calendar.MONTH))
                    textView2.text= c.get(Calendar.DAY_OF_MONTH).toString()
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        val datePickerDialog = DatePickerDialog(context, R.style.DatePickerDialogTheme, dateSetListener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        datePickerDialog.datePicker.calendarViewShown = false
        datePickerDialog.datePicker.spinnersShown = true

        textView1.setOnClickListener {
            datePickerDialog.show()
        }
    }

    /**
     * Binds a time picker to the field's taps. It starts at the current hour and minute in 12-hour
     * mode and writes the choice as hh:mm a; for example, hour 14 and minute 5 become "02:05 PM"
     * in an English locale.
     */
    fun getTime(editText: EditText, context: Context) {
        val c = Calendar.getInstance()

        val timePickerListener = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
            c.set(Calendar.HOUR_OF_DAY, hour)
            c.set(Calendar.MINUTE, minute)

            val localDateFormat = SimpleDateFormat("hh:mm a")
            editText.setText(localDateFormat.format(c.time))


        }
        var timePickerDialog = TimePickerDialog(context, R.style.TimePickerDialogTheme, timePickerListener,
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), false)
        editText.setOnClickListener {
            timePickerDialog.show()
        }


    }

    /**
     * Returns true and shows one toast when the field has no characters. Text made only of spaces
     * counts as filled.
     */
    fun isFieldEmpty(editText: EditText, context: Context): Boolean {
        var result = true

        result = if (editText.text.toString().length == 0) {
            context.toast("All fields required.")
            true

        } else {
            false
        }

        return result
    }

    /**
     * The inverse of inchesToFeet, covering 53..84 inches. Keys must match exactly,
     * including the trailing inch mark. Whole feet have no inch mark ("5'"), and any other text
     * returns "".
     */
    fun feetToInches(feet: String): String {
        return when (feet) {
            "5'" -> "60"
            "6'" -> "72"
            "7'" -> "84"
            "4'5\"" -> "53"
            "4'6\"" -> "54"
            "4'7\"" -> "55"
            "4'8\"" -> "56"
            "4'9\"" -> "57"
            "5'1\"" -> "61"
            "5'2\"" -> "62"
            "5'3\"" -> "63"
            "5'4\"" -> "64"
            "5'5\"" -> "65"
            "5'6\"" -> "66"
            "5'7\"" -> "67"
            "5'8\"" -> "68"
            "5'9\"" -> "69"
            "6'1\"" -> "73"
            "6'2\"" -> "74"
            "6'3\"" -> "75"
            "6'4\"" -> "76"
            "6'5\"" -> "77"
            "6'6\"" -> "78"
            "6'7\"" -> "79"
            "6'8\"" -> "80"
            "6'9\"" -> "81"
            "4'10\"" -> "58"
            "4'11\"" -> "59"
            "5'10\"" -> "70"
            "5'11\"" -> "71"
            "6'10\"" -> "82"
            "6'11\"" -> "83"

            else -> ""
        }
    }

    /**
     * Null keeps the initial "Doesn't Matter", the same as code 2; any other unlisted code returns
     * an empty string.
     */
    fun getManglikString(manglik: Int?): String {
        var result = "Doesn't Matter"
        when (manglik) {
            0 -> {
                result = "Non Manglik and Anshik Manglik"
            }
            1 -> {
                result = "Manglik and Anshik Manglik"
            }
            2 -> {
                result = "Doesn't Matter"
            }
            else -> {
                if (manglik != null) result = ""
            }
        }

        return result

    }

    /**
     * The lookups from here on share one pattern: listed codes map to labels, -1 or 0 means
     * "Doesn't Matter" depending on the field, and null or any other code gives an empty string.
     */
    fun getCitizenshipString(citizenship: Int?): String {

        return when (citizenship) {
            -1 -> {
                "Doesn't Matter"
            }
            0 -> {
                "Indian"
            }
            1 -> {
                "NRI"
            }
            else -> {
                ""
            }
        }

    }

    /**
     * For degree, 0 rather than -1 is the "Doesn't Matter" code.
     */
    fun getDegreeString(degree: Int?): String {

        return when (degree) {
            0 -> {
                "Doesn't Matter"
            }
            1 -> {
                "High School"
            }
            2 -> {
                "Bachelors"
            }
            3 -> {
                "Masters"
            }
            4 -> {
                "PHD"
            }
            5 -> {
                "Other"
            }
            else -> {
                ""
            }
        }

    }

    fun getOccupationString(occupation: Int?): String {

        return when (occupation) {
            -1 -> {
                "Doesn't Matter"
            }
            0 -> {
                "Not Working"
            }
            1 -> {
                "Private Business"
            }
            2 -> {
                "Business/Self Employed"
            }
            3 -> {
                "Government Job"
            }
            4 -> {
                "Doctor"
            }
            5 -> {
                "Teacher"
            }
            else -> ""
        }

    }

    fun getMaritalStatusString(marital_status: Int?): String {

        return when (marital_status) {
            -1 -> {
                "Doesn't Matter"
            }
            0 -> {
                "Never Married"
            }
            1 -> {
                "Divorced"
            }
            2 -> {
                "Widowed"
            }
            else -> {
                ""
            }
        }

    }

    fun getFoodChoiceString(foodChoice: Int?): String {

        return when (foodChoice) {
            -1 -> {
                "Doesn't Matter"
            }
            0 -> {
                "Vegetarian"
            }
            1 -> {
                "Non Vegetarian"
            }

            else -> {
                ""
            }
        }

    }

    /**
     * Gender has no "Doesn't Matter" code; only 0 and 1 map to labels.
     */
    fun getGenderString(gender: Int?): String {

        return when (gender) {
            0 -> {
                "Male"
            }
            1 -> {
                "Female"
            }
            else -> ""
        }

    }

    /**
     * Only 0 and 1 map to labels; null or any other code gives an empty string.
     */
    fun getDisabilityString(disability: Int?): String {

        return when (disability) {
            0 -> {
                "No"
            }
            1 -> {
                "Yes"
            }
            else -> ""
        }

    }

    /**
     * Builds a string from one Unicode code point. Points above the basic plane become a surrogate
     * pair, and an invalid code point makes Character.toChars throw.
     */
    fun getEmoji(unicode: Int): String {
        return String(Character.toChars(unicode))
    }

    /**
     * Opens the URL with ACTION_VIEW and a "new_window" boolean extra; the system picks the
     * handling app.
     */
    fun openUrlOnWindow(urls: String, context: Context) {
        val uri = Uri.parse(urls);
        val intent = Intent(Intent.ACTION_VIEW, uri);
        val b = Bundle();
        b.putBoolean("new_window", true);
        intent.putExtras(b)
        context.startActivity(intent)
    }

    /**
     * Subtracts only the year, ignoring month and day, so the result can be one higher than the
     * exact age.
     */
    fun getAgeInDate(year: Int): String {
        val calendar = Calendar.getInstance()

        val mYear = calendar.get(Calendar.YEAR)
        return (mYear - year).toString()
    }

    /**
     * Builds the yyyy-MM-dd date that lies age years before today. For example, age 25 with
     * today's month index 0 and day 5 gives the current year minus 25, then "-01-05".
     */
    fun getAgeInDateFormate(age: Int): String {

        val calendar: Calendar = Calendar.getInstance()

        val mYear = calendar.get(Calendar.YEAR) - age
        val mMonth = calendar.get(Calendar.MONTH)    // This one is ZERO BASED
        val mDay = calendar.get(Calendar.DAY_OF_MONTH)

        return "$mYear-${getMonthForm(mMonth)}-${getDayForm(mDay)}"
    }

    /**
     * Parses yyyy-MM-dd by position. substring(8) takes the rest of the string, so any text after
     * the day makes parseInt throw.
     */
    fun getAgeFromDate(date: String): Int {

        //Your birth date
        val birthYear = Integer.parseInt(date.substring(0, 4))
        val birthMonth = Integer.parseInt(date.substring(5, 7))
        val birthDay = Integer.parseInt(date.substring(8))

        val today: Calendar = Calendar.getInstance()
        // Calendar months are zero based, the birth month is not
        val currentMonth = today.get(Calendar.MONTH) + 1

        // Calculate age
        val age: Int
        // On or before the birth month, the year counts in full only in the birth month once the
        // day is reached; after the birth month the full difference counts. For someone born in
        // month 6 on day 20, month 6 day 19 gives the difference minus one and month 6 day 20
        // gives the full difference.
        age = if (currentMonth <= birthMonth) {
            //Current month is earlier than or equal to the birthday month
            if ((currentMonth == birthMonth) && (today.get(Calendar.DAY_OF_MONTH) < birthDay)) {
                //Current month IS the birthday month, so check days
                //If current day of month is LESS THAN the birth day, subtract one from age
                today.get(Calendar.YEAR) - birthYear - 1
            } else if (currentMonth == birthMonth) {
                //Birthday month with the birth date already reached
                today.get(Calendar.YEAR) - birthYear
            } else {
                //Current month is earlier than the birthday month
                today.get(Calendar.YEAR) - birthYear - 1
            }
        } else {
            today.get(Calendar.YEAR) - birthYear
        }

        return age
    }

    /**
     * Zero-pads days 1 to 9; any other value is returned as plain digits.
     */
    private fun getDayForm(day: Int): String {
        return when (day) {
            1 -> "01"
            2 -> "02"
            3 -> "03"
            4 -> "04"
            5 -> "05"
            6 -> "06"
            7 -> "07"
            8 -> "08"
            9 -> "09"

            else -> day.toString()
        }

    }

    /**
     * Converts Calendar's zero-based month to a two-digit month; out-of-range input falls back to
     * "01".
     */
    private fun getMonthForm(month: Int): String {
        return when (month) {
            0 -> "01"
            1 -> "02"
            2 -> "03"
            3 -> "04"
            4 -> "05"
            5 -> "06"
            6 -> "07"
            7 -> "08"
            8 -> "09"
            9 -> "10"
            10 -> "11"
            11 -> "12"
            else -> "01"
        }

    }

    /**
     * Input of two characters or fewer is returned unchanged. Longer input must be yyyy-MM-dd with
     * the day at indexes 8..9, or parseInt and substring throw. The result is the year difference,
     * one less when today's DAY_OF_YEAR is before the birth date's. The date pickers here accept the date
     * when the result is greater than 17.
     */
    fun getAge(birthDate: String): String {
        var date = birthDate
        if (date.length > 2) {
            println("date ::: $date")

            val birthYear = Integer.parseInt(date.substring(0, 4))
            val birthMonth = Integer.parseInt(date.substring(5, 7))
            val birthDay = Integer.parseInt(date.substring(8, 10))

            val birthCalendar = Calendar.getInstance()
            val today = Calendar.getInstance()
            // Calendar months are zero-based, so the parsed month is reduced by one. The time
            // fields keep the current time of day.
            birthCalendar.set(birthYear, birthMonth - 1, birthDay)

            date = (if (today.get(Calendar.DAY_OF_YEAR) < birthCalendar.get(Calendar.DAY_OF_YEAR)) {
                (today.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR)) - 1
            } else {
                (today.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR))
            }).toString()
        }
        return date
    }

    /**
     * Turns yyyy-MM-dd into day ordinal, month abbreviation and year; for example, month "03" and
     * day "05" give "5th Mar, " followed by the year.
     */
    fun getDateFormated(date: String): String {
        val year = date.substring(0, 4)
        val month = date.substring(5, 7)
        // Throws if the month isn't numeric
        Integer.parseInt(month)
        val day = date.substring(8, 10)

        return "${getDay(day)} ${getMonth(month)}, $year"
    }

    /**
     * Expects a two-digit month string, so an unpadded "3" returns "NA".
     */
    fun getMonth(month: String): String {

        return when (month) {
            "01" -> {
                "Jan"
            }
            "02" -> {
                "Feb"
            }
            "03" -> {
                "Mar"
            }
            "04" -> {
                "Apr"
            }
            "05" -> {
                "May"
            }
            "06" -> {
                "Jun"
            }
            "07" -> {
                "July"
            }
            "08" -> {
                "Aug"
            }
            "09" -> {
                "Sep"
            }
            "10" -> {
                "Oct"
            }
            "11" -> {
                "Nov"
            }
            "12" -> {
                "Dec"
            }
            else -> "NA"
        }

    }

    /**
     * Takes Calendar's zero-based month index; anything outside 0 to 11 gives "No Date Selected".
     */
    fun getMonth(month: Int): String {

        return when (month) {
            0 -> {
                "Jan"
            }
            1 -> {
                "Feb"
            }
            2 -> {
                "Mar"
            }
            3 -> {
                "Apr"
            }
            4 -> {
                "May"
            }
            5 -> {
                "Jun"
            }
            6 -> {
                "Jul"
            }
            7 -> {
                "Aug"
            }
            8 -> {
                "Sep"
            }
            9 -> {
                "Oct"
            }
            10 -> {
                "Nov"
            }
            11 -> {
                "Dec"
            }
            else -> "No Date Selected"
        }

    }

    /**
     * Only "01" to "07" get their own text, without the leading zero. Any other string gets "th"
     * appended unchanged; for example, "15" gives "15th".
     */
    private fun getDay(day: String): String {

        return when (day) {
            "01" -> {
                "1st"
            }
            "02" -> {
                "2nd"
            }
            "03" -> {
                "3rd"
            }
            "04" -> {
                "4th"
            }
            "05" -> {
                "5th"
            }
            "06" -> {
                "6th"
            }
            "07" -> {
                "7th"
            }

            else -> "${day}th"
        }

    }

    /**
     * Returns the drawable tinted with SRC_IN, which keeps the icon's alpha but replaces its
     * colors. mutate keeps the tint off other users of the same resource, and the !! throws if the
     * resource resolves to null.
     */
    fun changeDrawableColor(context: Context, icon: Int, newColor: Int): Drawable {

        val mDrawable = ContextCompat.getDrawable(context, icon)!!.mutate();
        mDrawable.colorFilter = PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN);

        return mDrawable
    }

    /**
     * Builds length characters, each drawn at random from allowedChars; a length of 0 or less
     * yields an empty string.
     */
    fun getRandomString(length: Int): String {
        val allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXTZabcdefghiklmnopqrstuvwxyz0123456789"
        return (1..length)
                .map { allowedChars.random() }
                .joinToString("")
    }


    // Get Screen Width and Height
    fun getScreenWidthHeight(activity: Activity): List<Int> {
        val displayMetrics = DisplayMetrics()
        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val deviceHeight = displayMetrics.heightPixels
        val heightData = deviceHeight-60

        val deviceWidth = displayMetrics.widthPixels
        val widthData = deviceWidth-40

        // Height comes first, then width, each reduced by a fixed pixel margin; a 1080x1920
        // display gives [1860, 1040].
        return listOf(heightData, widthData)
    }

    /**
     * Sends through the com.whatsapp Conversation component, with 91 put before the number and
     * separators stripped. If that package is not installed, getPackageInfo throws
     * NameNotFoundException and the package's store listing opens instead; other exceptions are
     * only printed.
     */
    fun sendMessageOnWhatsApp(context: Context, number: String) {
        try {
            val toNumber = PhoneNumberUtils.stripSeparators("91$number")

            // Used only to detect that the package is installed; the result is just printed.
            val info = context.packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA)
            println(info.toString())
            val sendIntent = Intent("android.intent.action.MAIN")
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
            sendIntent.putExtra("jid", "$toNumber@s.whatsapp.net")
            sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
            sendIntent.type = "text/plain"
            sendIntent.`package` = "com.whatsapp"

            context.startActivity(sendIntent)
        } catch (e: PackageManager.NameNotFoundException) {
            val marketUri = Uri.parse("market://details?id=com.whatsapp")
            val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
            context.startActivity(marketIntent)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Creates an empty jpg in a folder on external storage and returns it, or returns null when
     * storage is not mounted. The name carries a random number from 0 to 9999, so an existing file
     * with that name is reused: createNewFile then returns false and the File is still returned.
     */
    @SuppressLint("SdCardPath")
    fun getTempFile(): File? {
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val path = Environment.getExternalStorageDirectory().toString()
            val folder = File("$path/Matchmakerz")
            folder.mkdirs()
            val rand = Random().nextInt(10000)
            val file = File(folder, "clientProfilePic" + rand + ".jpg")
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            file
        } else null
    }

    /**
     * Returns true without checking when ACCESS_NETWORK_STATE is not granted. Otherwise it returns
     * true only for an active network that is connected or connecting, and false after a toast.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
        return if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            true //return true to continue executing your code
        } else {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            val condition = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
            if (condition) {
                condition
            } else {
                Toast.makeText(context, "No Internet Available. Please connect to a stable network then try again.", Toast.LENGTH_SHORT).show()
                false
            }
        }
    }

    /**
     * Reads the default window width of a new, unshown AlertDialog. The value may be a layout
     * constant such as MATCH_PARENT rather than a pixel count.
     */
    fun getDialogWidth(context: Context): Int {
        val rootDialog = AlertDialog.Builder(context).create()
        val dialogParams = WindowManager.LayoutParams().apply {
            copyFrom(rootDialog.window!!.attributes)
        }
        return dialogParams.width
    }


    /**
     * Maps 53 to 84 inches to feet and inches, writing whole feet without an inch mark. Null or
     * anything outside that range gives an empty string.
     */
    fun inchesToFeet(height :Int?): String {
      return  when(height){
            53 -> "4'5\""
            54 -> "4'6\""
            55 -> "4'7\""
            56 -> "4'8\""
            57 -> "4'9\""
            58 -> "4'10\""
            59 -> "4'11\""
            60 -> "5'"
            61 -> "5'1\""
            62 -> "5'2\""
            63 -> "5'3\""
            64 -> "5'4\""
            65 -> "5'5\""
            66 -> "5'6\""
            67 -> "5'7\""
            68 -> "5'8\""
            69 -> "5'9\""
            70 -> "5'10\""
            71 -> "5'11\""
            72 -> "6'"
            73 -> "6'1\""
            74 -> "6'2\""
            75 -> "6'3\""
            76 -> "6'4\""
            77 -> "6'5\""
            78 -> "6'6\""
            79 -> "6'7\""
            80 -> "6'8\""
            81 -> "6'9\""
            82 -> "6'10\""
            83 -> "6'11\""
            84 -> "7'"
            else ->{
                ""
            }
        }
    }

    /**
     * Logs at debug level under the tag "Result ", with tag and result joined by a space.
     */
    fun logData(tag:String,result:String){
        Log.d("Result ","$tag $result")
    }

    /**
     * The whole string must equal the first regex match, so extra text on either side fails.
     * "9876543210" passes, while "x9876543210" fails because the match leaves out the x. After the
     * optional prefix, ten digits starting with 6 to 9 are required.
     */
    fun isValidContact(contact: String): Boolean {
        val matcher = Pattern.compile("(0/91)?[6-9][0-9]{9}").matcher(contact)
        return if (matcher.find())
            matcher.group() == contact
        else
            false
    }

    /**
     * Returns today as yyyy-MM-dd in the default locale and time zone.
     */
    fun getCurrentDate(): String {
        val dateFormat  = SimpleDateFormat("yyyy-MM-dd")
        val date        = Calendar.getInstance()
        return "" + dateFormat.format(date.time)
}

    /**
     * Counts whole days from today's midnight to subscriptionTo's midnight, both parsed as
     * yyyy-MM-dd. TimeUnit truncates toward zero, so a date 3 days ahead gives 3, today gives 0,
     * and a past date gives a negative number. Unparseable input throws ParseException.
     */
    fun getDateDifference(subscriptionTo:String): Long {
        val futureDate = SimpleDateFormat("yyyy-MM-dd").parse(subscriptionTo)

        logData("Future Date",futureDate.toString())
        val  currentDate  = this.getCurrentDate()

        // Round-trips today through a string to drop the time of day, so both values are
        // midnights.
        val currentDateNew = SimpleDateFormat("yyyy-MM-dd").parse(currentDate)

        logData("current Date",currentDateNew.toString())

        val differenceInMillis = futureDate.time - currentDateNew.time
        return  TimeUnit.DAYS.convert(differenceInMillis, TimeUnit.MILLISECONDS)
    }


    /**
     * Shows a non-cancelable check-in dialog with the given status text, first dismissing whatever
     * dialog is stored. It then stores the context and preferences that callBackCheckIn needs, and
     * a tap on the check-in view starts the request.
     */
    fun showCheckInDialog(context: Context, text: String) {

        dialogCheck?.dismiss()

        cont = context
        this.preferMan = PreferenceManager(context)
        val dialog = Dialog(context, android.R.style.ThemeOverlay_Material_Dialog_Alert)

        dialog.setContentView(R.layout.layout_check_in)
        dialog.setCancelable(false)

        dialogCheck = dialog

        val tvstatus = dialog.findViewById<TextView>(R.id.tvCheckInStatus)
        tvstatus.text = text

        val tvCheckIn = dialog.findViewById<TextView>(R.id.tvCheckIn)

       tvCheckIn.setOnClickListener {
            this.doCheckIn(context)
        }

        dialog.show()

    }
    /**
     * Dismisses the dialog, then, if online, sends the CHECKIN request with only the saved token
     * as an Authorization header; results go to callBackCheckIn. Offline, it shows a toast, and
     * any exception is only printed.
     */
    private fun doCheckIn( context: Context) {

        dialogCheck!!.dismiss()

        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {

                val data = preferMan!!.loginCredentials
                val gson = Gson()
                // loginCredentials is read as OtpModel JSON. If it is null or empty, Gson yields
                // null and model.token throws, which the catch absorbs.
                var model = gson.fromJson(data, OtpModel::class.java)

                /*****Api Header and Parameters put request ******/

                val params: MutableMap<String, String> = HashMap()
                val headerParams: MutableMap<String, String> = HashMap()

///  Token
                headerParams["Authorization"] = "Token ${model.token}"

                val homeApis = HomeApis(headerParams, params)
                logData("Params", params.toString())
                homeApis.execute(HomeApis.CHECKIN, callBackCheckIn)


            } else {
                Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Offers sharing in both directions between two clients, with each button naming its
     * direction. Both image values must be non-null, or the !! throws before the dialog shows; an
     * empty one shows the default profile drawable.
     */
    fun showPdfDialog(context: Context, clientId1: String?, clientName1: String?, clientImage1: String?, clientId2: String?, clientName2: String?, clientImage2: String?) {
        val dialog = android.app.Dialog(context, android.R.style.ThemeOverlay_Material_Dialog_Alert)
        dialog.setContentView(R.layout.share_pdf_dialog)
        dialog.setCancelable(true)
        val btnOne = dialog.findViewById<Button>(R.id.btnOne)
        btnOne.text = "$clientName1 PDF to $clientName2"
        val btnTwo = dialog.findViewById<Button>(R.id.btnTwo)
        btnTwo.text = "$clientName2 PDF to $clientName1"

        if (clientImage1!!.isNotEmpty())
            Glide.with(context).load("https://media.example/uploads/$clientImage1").into(dialog.findViewById<ImageView>(R.id.ivProfilePhotoOne))
        else
            dialog.findViewById<ImageView>(R.id.ivProfilePhotoOne).setImageResource(R.drawable.profile)

        if (clientImage2!!.isNotEmpty())
            Glide.with(context).load("https://media.example/uploads/$clientImage2").into(dialog.findViewById<ImageView>(R.id.ivProfilePhotoTwo))
        else
            dialog.findViewById<ImageView>(R.id.ivProfilePhotoTwo).setImageResource(R.drawable.profile)

        // The first button shares client 1's PDF to client 2, passing clientId1 as first and
        // clientId2 as second; the second button swaps them. Both buttons require both ids to be
        // non-empty.
        dialog.findViewById<Button>(R.id.btnOne).setOnClickListener(object : View.OnClickListener { override fun onClick(v: View) {

            if (clientId1 != null && clientId1 != "" && clientId2 != null && clientId2 != ""){
                sharePdf(context, dialog, "$clientId1", "$clientId2")
            }else{
                context.toast("No Id Found")
            }

        }  })

        dialog.findViewById<Button>(R.id.btnTwo).setOnClickListener(object : View.OnClickListener { override fun onClick(v: View) {
            if (clientId1 != null && clientId1 != "" && clientId2 != null && clientId2 != ""){
                sharePdf(context, dialog, "$clientId2", "$clientId1")
            }else{
                context.toast("No Id Found")
            }
        }  })

        dialog.show()
    }
    /**
     * Stores the context, the share dialog and the preferences for callBackSharePdf, replacing any
     * stored check-in dialog, then shows a progress dialog before the request. The progress dialog
     * is dismissed here when offline or on an exception, and otherwise by the callback.
     */
    private fun sharePdf( context: Context,dialog:Dialog,id1:String,id2:String) {

        try {
            this.cont = context
            this.dialogCheck = dialog
            this.preferMan = PreferenceManager(context)

            customPD = CustomProgressDialog(context)
            customPD?.show()

            if (ConnectionDetector.isConnectingToInternet(context)) {

                val data = preferMan!!.loginCredentials
                val gson = Gson()
                var model = gson.fromJson(data, OtpModel::class.java)

                /*****Api Header and Parameters put request ******/

                val params: MutableMap<String, String> = HashMap()
                val headerParams: MutableMap<String, String> = HashMap()

///  Token
                headerParams["Authorization"] = "Token ${model.token}"


                // The ids go in as the request's first and second parameters, in the order given.
                params["first"] = id1
                params["second"] = id2
                val homeApis = HomeApis(headerParams, params)
                logData("Params", params.toString())
                homeApis.execute(HomeApis.SHARE_PDF, callBackSharePdf)


            } else {
                Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
                customPD?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            customPD?.dismiss()
        }
    }

}
