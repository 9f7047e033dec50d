/*
 * Shows a client's interaction rows, which come as two model types held together in one untyped
 * list. onBindViewHolder branches on each row's type: ApiChatResponse rows show their embedded
 * profile and the action bar, and ApiNewMessage rows show their own fields with no photo and no
 * actions. Each Holder attaches one listener object per button in init. Those listeners call back
 * into the Holder's helpers, such as getPdf, updateDialog, updateProfile and downLoadImage. The
 * adapter holds state shared by all rows: the status dialog, the chosen status and the id being
 * shared. A second status dialog or PDF request therefore overwrites the values of the first.
 */
package com.zenlerix.Adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.ApiChatResponse
import com.zenlerix.Model.ApiNewMessage
import com.zenlerix.Model.Profile
import com.zenlerix.Model.TableComments
import com.zenlerix.checkin.Activity.ClientProfileActivity
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R

import java.io.File

import org.jetbrains.anko.makeCall
import org.jetbrains.anko.toast

/**
 * Rows of one interaction tab of a client: ApiChatResponse rows carry the row actions (the listener
 * classes beside this file), ApiNewMessage rows (the "others" tab) only show their details.
 */
class ChatResponseAdapter(val context: Context, val activity: Activity, val clientId: Any, val clientName: String?, val clientImage: String?) :
    RecyclerView.Adapter<ChatResponseAdapter.Holder>() {
    /**
     * Holds the login credentials that token() parses.
     */
    var preferenceManager: PreferenceManager? = PreferenceManager(context)
    /**
     * Mixes ApiChatResponse and ApiNewMessage rows; a row of any other type binds nothing and
     * leaves the holder as it was.
     */
    var clientList = ArrayList<Any>()
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("calls", Context.MODE_PRIVATE)
    /**
     * One progress dialog shared by all rows; getPdf, updateProfile and downLoadImage show it.
     */
    var customProgressDialog: CustomProgressDialog? = CustomProgressDialog(context)
    /**
     * Set by updateDialog. updateProfile reads the date and comment fields from it, so it must
     * already have been created when updateProfile runs.
     */
    lateinit var dialog: Dialog
    /**
     * Cleared each time the status dialog opens, then set by the status menu; updateProfile sends
     * it as it stands.
     */
    var status = ""
    /**
     * The profile id of the latest PDF request.
     */
    var shareIds = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_chat_response, parent, false))

    override fun getItemCount(): Int = clientList.size

    /** Appends the next page of rows. */
    fun addData(rows: ArrayList<Any>) {
        // start is the old size. Appending 10 rows to 20 notifies positions 20 to 29 as inserted,
        // without rebinding the rows already shown.
        val start = clientList.size
        clientList.addAll(rows)
        notifyItemRangeInserted(start, rows.size)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = clientList[position]
        if (row is ApiChatResponse) {
            // A chat row is expected to carry a profile; profile!! throws if it does not.
            val p = row.profile!!
            holder.bind(p.name, p.photo, details(p.age, p.height, p.caste, p.occupation, p.working_city), true)
        } else if (row is ApiNewMessage) {
            // Message rows pass an empty photo, so bind shows the placeholder for them.
            holder.bind(row.name, "", details(row.age, row.height, row.caste, row.occupation, row.city), false)
        }
    }

    /**
     * Builds the one-line summary. For example, age 27, height 66, an empty caste, occupation
     * Engineer and a null city give "27 yrs", then whatever inchesToFeet returns for 66 (skipped
     * if null or empty), then "Engineer", joined with commas.
     */
    private fun details(age: Int?, height: Int?, caste: String?, occupation: String?, city: String?): String {
        val parts = ArrayList<String>()
        // Null, zero and negative ages are left out.
        if (age != null && age > 0) {
            parts.add("$age yrs")
        }
        for (part in listOf(GlobalMethods.inchesToFeet(height), caste, occupation, city)) {
            if (part != null && part != "") {
                parts.add(part)
            }
        }
        return parts.joinToString(", ")
    }

    /**
     * Reads the stored credentials afresh on each call and prefixes "Token ".
     */
    private fun token() = "Token " + Gson().fromJson(preferenceManager!!.loginCredentials, OtpModel::class.java).token

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lets the listener objects reach the adapter's shared state.
         */
        val adapter = this@ChatResponseAdapter

        init {
            // Listeners are created once per Holder, not once per bind, so a recycled Holder keeps
            // the same listener objects for its new row.
            itemView.setOnClickListener(InternetCheckClickListener(this))
            itemView.findViewById<View>(R.id.btnDial).setOnClickListener(DialClickListener(this))
            itemView.findViewById<View>(R.id.btnCall).setOnClickListener(CallClickListener(this))
            itemView.findViewById<View>(R.id.btnRecord).setOnClickListener(RecordClickListener(this))
            itemView.findViewById<View>(R.id.btnUpdateStatus).setOnClickListener(UpdateDialogClickListener(this))
            itemView.findViewById<View>(R.id.btnPdf).setOnClickListener(PdfClickListener(this))
            itemView.findViewById<View>(R.id.btnSharePdf).setOnClickListener(PdfDialogClickListener(this))
            itemView.findViewById<View>(R.id.btnComments).setOnClickListener(CommentsClickListener(this))
        }

        /**
         * A false actions flag hides the whole action bar, which is how message rows lose their
         * buttons.
         */
        fun bind(name: String?, photo: String?, details: String, actions: Boolean) {
            itemView.findViewById<TextView>(R.id.tvName).text = name
            itemView.findViewById<TextView>(R.id.tvDetails).text = details
            val iv = itemView.findViewById<ImageView>(R.id.ivProfilePhoto)
            // A null or empty photo name uses the bundled placeholder; otherwise the name is
            // appended to the uploads base address.
            if (photo.isNullOrEmpty()) iv.setImageResource(R.drawable.profile)
            else Glide.with(context).load("https://media.example/uploads/$photo").into(iv)
            itemView.findViewById<View>(R.id.llActions).visibility = if (actions) View.VISIBLE else View.GONE
        }

        /**
         * getPackageInfo throws NameNotFoundException when the package is not installed, and that
         * is turned into false.
         */
        fun appInstalledOrNot(pkg: String): Boolean = try {
            context.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        /** Logs the number about to be called. */
        fun logCallNumber(number: String) {
            GlobalMethods.logData("calling", number)
        }

        /** Places the call at once (ACTION_CALL); while this app is the default dialer it comes back through CallService. */
        fun makeCall(number: String) {
            context.makeCall(number)
        }

        /** Lists the status comments left on this profile for the client, newest first. */
        fun showCommentsDialog(profile: Profile) {
            // The comments arrive as a JSON string inside the profile, and a null parse gives an
            // empty list. For example, a status 3 comment "Call back" with a meeting date reads
            // "Positive & Meeting: Call back (meeting …)"; unknown status codes are shown raw.
            val comments: ArrayList<TableComments> =
                Gson().fromJson(profile.comments, object : TypeToken<ArrayList<TableComments>>() {}.type) ?: ArrayList()
            val text = comments.joinToString("\n\n") { c ->
                val name = when (c.status) {
                    "1" -> "Positive"
                    "0" -> "Negative"
                    "2" -> "Pending"
                    "3" -> "Positive & Meeting"
                    else -> c.status
                }
                "$name: ${c.comment}" + if (c.meeting_date.isNotEmpty()) " (meeting ${c.meeting_date})" else ""
            }
            AlertDialog.Builder(context).setTitle("Comments: ${profile.name}")
                .setMessage(if (comments.isEmpty()) "No comments yet" else text)
                .setPositiveButton("OK", null).show()
        }

        /** The row's details; a profile row can go on to its full profile. */
        fun ShowPopup(position: Int) {
            // The row is looked up by the given position at the time of the call.
            val row = clientList[position]
            val builder = AlertDialog.Builder(context).setNegativeButton("Close", null)
            if (row is ApiChatResponse) {
                val p = row.profile!!
                builder.setTitle(p.name).setMessage(details(p.age, p.height, p.caste, p.occupation, p.working_city) + "\n" + p.about)
                    .setPositiveButton("View Profile") { _, _ ->
                        context.startActivity(Intent(context, ClientProfileActivity::class.java).putExtra("showChatDetails", Gson().toJson(row)))
                    }
            } else if (row is ApiNewMessage) {
                // Message rows get only the Close button.
                builder.setTitle(row.name).setMessage(details(row.age, row.height, row.caste, row.occupation, row.city) + "\n" + row.about.orEmpty())
            }
            builder.show()
        }

        /**
         * Nothing here dismisses the progress dialog. DownloadResultListener receives the url, the
         * tag and the path the file is saved to.
         */
        fun downLoadImage(tag: String, fileName: String, url: String, dirPath: String) {
            customProgressDialog!!.show()
            AndroidNetworking.download(url, dirPath, fileName).setTag(tag).setPriority(Priority.MEDIUM).build()
                .setDownloadProgressListener(DownloadProgressLogger)
                .startDownload(DownloadResultListener(this, url, tag, File(dirPath, fileName).path))
        }

        /** Asks for the profile's PDF (the same call as a one-profile sample); PdfCallback downloads it. */
        fun getPdf(profileId: String) {
            // Offline, only a toast is shown and shareIds stays unchanged.
            if (ConnectionDetector.isConnectingToInternet(context)) {
                customProgressDialog!!.show()
                // Recorded in the adapter-wide shareIds before the request is sent.
                shareIds = profileId
                val params = HashMap<String, String>()
                params["selections"] = profileId
                HomeApis(HashMap(), params).execute(HomeApis.GETPDF, PdfCallback(this))
            } else {
                context.toast(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE)
            }
        }

        /**
         * Builds a fresh dialog on each open and replaces the adapter's dialog field; status is
         * cleared so an earlier pick is not reused.
         */
        fun updateDialog() {
            dialog = Dialog(context)
            dialog.setContentView(R.layout.dialog_update_status)
            // Full width, with the height fitted to the content.
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            status = ""
            dialog.findViewById<View>(R.id.etStatus).setOnClickListener(StatusMenuClickListener(this))
            dialog.findViewById<View>(R.id.etNextDate).setOnClickListener(NextDateClickListener(this))
            dialog.findViewById<View>(R.id.etMeetingDate).setOnClickListener(MeetingDateClickListener(this))
            dialog.findViewById<View>(R.id.btnCancelStatus).setOnClickListener(DismissClickListener(dialog))
            // Save reuses UpdateDialogClickListener with submit = true, while the row's button
            // builds it without the flag, so one class handles both opening and saving.
            dialog.findViewById<View>(R.id.btnSaveStatus).setOnClickListener(UpdateDialogClickListener(this, submit = true))
            dialog.show()
        }

        fun updateProfile() {
            if (ConnectionDetector.isConnectingToInternet(context)) {
                customProgressDialog!!.show()
                val header = HashMap<String, String>()
                // token() already carries the "Token " prefix.
                header["Authorization"] = token()
                val params = HashMap<String, String>()
                params["user_id"] = clientId.toString()
                // adapterPosition is read when the request is sent. It points at an
                // ApiChatResponse row because only those rows show the action bar.
                params["profile_id"] = (clientList[adapterPosition] as ApiChatResponse).profile!!.id.toString()
                // Taken from the shared status field that the status menu sets.
                params["status"] = status
                // The dates and the comment are read from the current dialog at send time.
                params["next_date"] = dialog.findViewById<EditText>(R.id.etNextDate).text.toString()
                params["meeting_date"] = dialog.findViewById<EditText>(R.id.etMeetingDate).text.toString()
                params["comment"] = dialog.findViewById<EditText>(R.id.etComment).text.toString()
                HomeApis(header, params).execute(HomeApis.UPDATE_STATUS, UpdateStatusCallback(this))
            } else {
                context.toast(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE)
            }
        }
    }
}
