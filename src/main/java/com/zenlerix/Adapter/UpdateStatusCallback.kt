package com.zenlerix.Adapter

import com.google.gson.Gson
import com.zenlerix.Model.BaseModel
import com.zenlerix.checkin.Interfaces.NetworkInterface

import org.jetbrains.anko.toast

/*callback for updating status of a client*/
class UpdateStatusCallback(private val holder: ChatResponseAdapter.Holder) :
    NetworkInterface {
    /**
     * Status 1 means success, which closes both the update dialog and the progress dialog. Any
     * other status toasts the server's message and, like an empty reply, closes the progress
     * dialog only.
     */
    override fun callback(result: String) {
        try {
            val apiModel = Gson().fromJson(result, BaseModel::class.java)
            if (apiModel != null) {
                if (apiModel.status == 1) {
                    holder.adapter.context.toast(
                        "Status Updated!!"
                    )
                    holder.adapter.dialog.dismiss()
                    holder.adapter.customProgressDialog!!.dismiss()
                } else {
                    holder.adapter.context.toast(apiModel.message)
                    holder.adapter.customProgressDialog!!.dismiss()
                }
            } else {
                holder.adapter.customProgressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            holder.adapter.customProgressDialog!!.dismiss()
        }
    }
}
