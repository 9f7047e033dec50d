/*
 * Helpers used across the app's screens for connectivity checks, input validation, date
 * conversion, pickers, toasts, media files and intents. Dates move between three forms:
 * "yyyy-MM-dd" text, "dd-MM-yyyy" text, and epoch milliseconds held as decimal strings. For
 * example, getFutureDateMilliseconds produces a string that milliSecondsToDate turns back into
 * "yyyy-MM-dd". Nearly everything sits in the companion object and takes its Context or View as an
 * argument. Only the two network methods need an instance.
 */
package com.zenlerix.checkin.Helper

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.zenlerix.checkin.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class CommonFunctions {
    private var context: Context? = null
    private val passCode: String = ""
    private val rePassCode: String = ""

    /**
     * When offline, shows a dialog with no buttons that cannot be cancelled, so it stays over the
     * activity until code dismisses it.
     */
    fun blockAppIfNoIntenet(activity: Activity) {
        if (!isNetworkAvailable(activity)) {
            AlertDialog.Builder(activity).setTitle(activity.getString(R.string.app_name))
                .setMessage(activity.getString(R.string.internet_notice)).setCancelable(false).show()
        }
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // True while the active network is connected or still connecting; with no active network
        // it returns false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    companion object {
        var count: String? = null
        private var dialog: Dialog? = null
        private var preferenceManager: PreferenceManager? = null
        private var customProgressDialog: CustomProgressDialog? = null


        fun logData(tag: String, result: String) {
        }

        /**
         * The number must be the whole input: an optional literal "0/91", then a digit 6-9, then
         * nine more digits.
         */
        fun isValidContact(contact: String): Boolean {
            val expression = "(0/91)?[6-9][0-9]{9}"
            val inputStr: CharSequence = contact
            val pattern = Pattern.compile(expression)
            val matcher = pattern.matcher(inputStr)
            // find() may match inside a longer string, so the matched group must also equal the
            // input. Example: "9876543210" passes. "19876543210" finds "9876543210" at index 1,
            // the group differs from the input, and the result is false.
            return matcher.find() && matcher.group().equals(inputStr)
        }


        fun getCurrentDate(): String {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val calendar = Calendar.getInstance()
            return "" + simpleDateFormat.format(calendar.time)
        }

        // "from" and "to" are yyyy-MM-dd, "date" is dd-MM-yyyy
        fun isDateExist(from: String, date: String, to: String): Boolean {
            // Stays false when any of the three strings fails to parse.
            var isValid = false
            val df = SimpleDateFormat("yyyy-MM-dd")
            val df2 = SimpleDateFormat("dd-MM-yyyy")
            // Only the yyyy-MM-dd parser is strict, so it rejects values such as month 13.
            df.isLenient = false
            try {
                val exp_Date = df.parse(to)
                val start_Date = df.parse(from)
                val select_Date = df2.parse(date)
                // Both bounds are inclusive: a date equal to "from" or to "to" counts as inside.
                isValid =
                    select_Date.compareTo(start_Date) >= 0 && select_Date.compareTo(exp_Date) <= 0
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return isValid
        }

        /**
         * Keeps at most one fraction digit and uses the default locale's grouping. Example: 2.0
         * gives "2", 3.14 gives "3.1", and 1234.56 gives "1,234.6" in a US locale.
         */
        fun formatNo(num: Double): String {
            val format = DecimalFormat()
            format.isDecimalSeparatorAlwaysShown = false
            format.maximumFractionDigits = 1
            return format.format(num)
        }

        //get future date and get its milli seconds string
        fun getFutureDateMilliseconds(days: Int): String {
            val c = Calendar.getInstance()
            c.add(Calendar.DATE, days)
            return "" + c.timeInMillis
        }

        /**
         * Current epoch milliseconds as a string, the same as getFutureDateMilliseconds(0).
         */
        val currentDateString: String
            get() {
                val c = Calendar.getInstance()
                return "" + c.timeInMillis
            }

        fun milliSecondsToDate(milliSeconds: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val calendar = Calendar.getInstance()
            // Throws NumberFormatException if the string is not a whole number.
            calendar.timeInMillis = milliSeconds.toLong()
            return sdf.format(calendar.time)
        }


        /**
         * Turns a "yyyy-MM-dd" date into a month name and year in the default locale, e.g. a date
         * in March gives "March" and its year. Returns an empty string when parsing fails.
         */
        fun getMonthYear(date: String): String {
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            val formatterOut = SimpleDateFormat("MMMM yyyy")
            try {
                return formatterOut.format(formatter.parse(date))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return ""
        }

        fun textFromHtml(html: String): Spanned {
            // From API 24 the flagged overload with legacy mode is used; older versions only have
            // the single-argument form.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(html)
            }
        }

        /**
         * Check if the email address is in given format for data entry field
         */
        fun isValidEmail(email: String): Boolean {
            return Regex("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+").matches(email)
        }

        /**
         * Reads the DATA column of the first row the resolver returns for the URI.
         */
        fun getRealPathFromURI(context: Context, uri: Uri): String {
            val cursor =
                context.contentResolver.query(uri, null, null, null, null)
            cursor!!.moveToFirst()
            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
        }

        fun getFutureDate(noOfDays: Int): String {
            val c = Calendar.getInstance()
            c.add(Calendar.DATE, noOfDays)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            return sdf.format(c.time)
        }

        /**
         * @return return current device id
         */
        fun getDeviceId(context: Context): String {
            return Settings.Secure.getString(
                context.applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }

        fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
            val bytes = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            // insertImage stores the bitmap in the shared media store titled "Title" and returns
            // its content URI as a string, which is parsed here.
            val path = MediaStore.Images.Media.insertImage(
                inContext.contentResolver,
                inImage,
                "Title",
                null
            )
            return Uri.parse(path)
        }

        /**
         * A non-null message is shown through the application context. With a null message the
         * toast shows StaticData.TAG_CATEGORY_A. With no context nothing is shown.
         */
        fun showToast(context: Context?, message: String?) {
            if (context != null && message != null) {
                Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()
            } else if (context != null) {
                Toast.makeText(
                    context,
                    StaticData.TAG_CATEGORY_A,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        fun hideKeyBoard(context: Context, view: View) {
            try {
                val inputManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Any failure, e.g. a view without a window token, is printed and ignored.
                inputManager.hideSoftInputFromWindow(view.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Opens a date picker on today's date and writes the chosen date into the TextView as
         * "yyyy-MM-dd". Locale.US keeps the digits ASCII.
         */
        fun setDateTimeText(context: Context, textView: TextView) {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val calendar = Calendar.getInstance()
            val mYear = calendar[Calendar.YEAR]
            val mMonth = calendar[Calendar.MONTH]
            val mDay = calendar[Calendar.DAY_OF_MONTH]

            val mDatePicker = DatePickerDialog(
                context,
                DatePickerDialog.OnDateSetListener { datepicker, selectedyear, selectedmonth, selectedday ->
                    val userDate =
                        Calendar.getInstance()
                    // set(year, month, day). The picker's month is zero-based like Calendar's, so
                    // no offset is needed.
                    userDate[selectedyear, selectedmonth] = selectedday
                    textView.text = format.format(userDate.time)
                },
                mYear,
                mMonth,
                mDay
            )
            mDatePicker.show()
        }

        @Throws(ParseException::class)
        fun getDateDifference(subscriptionTo: String): Long {
            val futureDate = SimpleDateFormat("yyyy-MM-dd").parse(subscriptionTo)
            logData("Future Date", futureDate.toString())
            val currentDate = getCurrentDate()
            val date = SimpleDateFormat("yyyy-MM-dd").parse(currentDate)
            logData("current Date", date.toString())
            val diff = futureDate.time - date!!.time
            return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
        }

        /**
         * Shows a spinner-style date picker at once and binds it to the EditText, which then
         * receives "yyyy-MM-dd" in the default locale.
         */
        fun getDateFull(editText: EditText, context: Context, birth: Boolean = false) {
            val myCalendar =
                Calendar.getInstance()
            val date =
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    myCalendar[Calendar.YEAR] = year
                    myCalendar[Calendar.MONTH] = monthOfYear
                    myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                    val myFormat = "yyyy-MM-dd"
                    val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
                    try {
                        editText.setText(sdf.format(myCalendar.time))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            var datePickerDialog: DatePickerDialog
            datePickerDialog = DatePickerDialog(
                context, R.style.DatePickerDialogTheme, date, myCalendar[Calendar.YEAR],
                myCalendar[Calendar.MONTH],
                myCalendar[Calendar.DAY_OF_MONTH]
            )
            datePickerDialog.datePicker.calendarViewShown = false
            datePickerDialog.datePicker.spinnersShown = true

            editText.setOnClickListener {
                datePickerDialog.show()
            }
            // Called from the field's own tap, so that tap opens the picker too.
            datePickerDialog.show()
        }

        /**
         * Creates or reuses an empty .png file in a "HansTemple" folder under the app's external
         * files directory. The name has one-second resolution, so two calls within the same second
         * get the same file.
         */
        fun createImageFile(context: Context): File? {
            // This will be the date-time on which we are capturing image
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

            // Name of the file to store the image
            val picName = "HansTemple_$timeStamp.png"
            // If createNewFile throws IOException, the error is printed and the File object is
            // still returned even though no file was created.
            var file: File? = null
            try {
                // Creating a directory
                val dir =
                    File(context.getExternalFilesDir(null)!!.absolutePath, "HansTemple")
                if (!dir.exists() || !dir.isDirectory) {
                    dir.mkdirs()
                }

                // Creating the actual file in directory with appropriate name
                file = File(dir, picName)

                // Checking if the file exists or not
                // if it doesn't exist,
                // then creating a new file
                if (!file.exists()) {
                    file.createNewFile()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return file
        }

        /**
         * With a null number the dialer opens empty. Otherwise the number is trimmed of leading
         * and trailing control characters and spaces.
         */
        fun openDialer(context: Context, dial_to: String?) {
            val callIntent = Intent(Intent.ACTION_DIAL)
            if (dial_to != null) {
                callIntent.data = Uri.parse("tel:" + dial_to.trim { it <= ' ' })
            }
            context.startActivity(callIntent)
        }

        /**
         * Starts with a plain "sms:" target, switches to "smsto:" plus the recipient when one is
         * given, and always fills the body with fixed placeholder text.
         */
        fun openMessageBox(context: Context, send_to: String?) {
            val smsIntent = Intent(Intent.ACTION_VIEW)
            smsIntent.data = Uri.parse("sms:")
            smsIntent.putExtra("sms_body", "Your msg here")
            if (send_to != null) {
                smsIntent.data = Uri.parse("smsto:$send_to")
            }
            context.startActivity(smsIntent)
        }

        /**
         * Colours only the first case-insensitive match blue and enlarges it 1.2 times. Empty text
         * or an empty or null search leaves the view unchanged. Example: in "Hello World", "wor"
         * spans indices 6 to 9.
         */
        fun highlightText(seachText: String?, textView: TextView) {
            val originalText = textView.text.toString()
            val originalLowerCase = originalText.toLowerCase()
            if (originalLowerCase.equals("", ignoreCase = true) || (seachText == null) || seachText.equals(
                    "",
                    ignoreCase = true
                )
            ) {
                return
            }
            val searchLowerCase = seachText.toLowerCase()
            if (originalLowerCase.contains(searchLowerCase)) {
                var indexOfSubStr = originalLowerCase.indexOf(searchLowerCase)
                val toIndex = indexOfSubStr + searchLowerCase.length
                // Index positions found in the lower-cased copy are applied to the view's original
                // text.
                val sb = Spannable.Factory.getInstance().newSpannable(textView.text)
                sb.setSpan(
                    ForegroundColorSpan(Color.BLUE),
                    indexOfSubStr,
                    toIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    RelativeSizeSpan(1.2f),
                    indexOfSubStr,
                    toIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                textView.text = sb
            }
        }

        /**
         * Moves the view down by its own height, then animates it back up to its place. Before
         * layout the height is 0, so nothing moves.
         */
        fun slideAnimate(view: View, duration: Long) {
            view.translationY = view.height.toFloat()
            view.animate().translationYBy(-(view.height).toFloat()).setDuration(duration)
        }
    }
}
