/*
 * Shows each module as a row with thumbnail, title, description and a count, and turns a tap on a
 * module that has children into a network request for its child categories. The inner view holder
 * binds the row. On a tap it records the module title in the adapter-level selectedModuleName,
 * then getChildCategories sends the module id through HomeApis. The response reaches
 * callBackChildCategory, which parses it with Gson and, when child data is present, opens
 * TrainingActivity with the title and the re-serialized response as extras. The loader shown at
 * request time is dismissed on every path out of that callback.
 */
package com.zenlerix.Adapter

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.kaopiz.kprogresshud.KProgressHUD
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Model.ChildCategoryModel
import com.zenlerix.Model.TableChildCategory
import com.zenlerix.Model.TableModules
import com.zenlerix.checkin.Activity.TrainingActivity
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.R

import android.content.Intent

/**
 * Lists modules as rows. The shared loader is shown when a tapped module's children are requested,
 * and the response callback dismisses it (or getChildCategories, when no request goes out).
 */
class CategoryAdapter(val context: Context, private val category: ArrayList<TableModules>, val loader: KProgressHUD) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>()
{

    /**
     * Written on tap and read in the callback, and shared by all rows, so if two modules are
     * tapped before the first reply arrives, the later title is the one passed on.
     */
    var selectedModuleName: String? = null
    /**
     * Replaced by the last non-empty module_data received; the launched activity is given the
     * whole JSON response rather than this list.
     */
    var childCategory = ArrayList<TableChildCategory>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder
    {
        return CategoryViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.row_category,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int)
    {
        holder.bind(position, category[position])
    }

    override fun getItemCount(): Int
    {
        return category.size
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        fun bind(pos: Int, modules: TableModules)
        {
            // A null thumbnail sets the placeholder directly; otherwise Picasso scales the image
            // to the view, center-crops it and shows the placeholder if loading fails.
            if (modules.thumbnail == null)
            {
                itemView.findViewById<ImageView>(R.id.ivCategoryImage)!!.setImageDrawable(context.resources.getDrawable(R.drawable.placeholder))
            } else
            {
                val requestCreator: RequestCreator = Picasso.with(context).load(modules.thumbnail).fit()
                    .error(R.drawable.placeholder).centerCrop()
                requestCreator.into(itemView.findViewById<View>(R.id.ivCategoryImage) as ImageView)
            }

            // Darken the image on older platforms
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                itemView.findViewById<ImageView>(R.id.ivCategoryImage)!!.setColorFilter(
                    Color.argb(127, 0, 0, 0)
                )
            }

            itemView.findViewById<TextView>(R.id.tvCategoryTitle)!!.text = modules.title
            itemView.findViewById<TextView>(R.id.tvCategoryDes)!!.text = modules.description

            // The count is chosen in order: children_count if above zero, else a non-empty
            // limit_questions, else question_count. For example, children_count "0",
            // limit_questions "10" and question_count "25" shows "10". children_count must parse
            // as an integer here and in the click handler.
            if (modules.children_count.toInt() > 0)
            {
                itemView.findViewById<TextView>(R.id.tvQuestionCount)!!.text = modules.children_count
            } else if (modules.limit_questions != null && modules.limit_questions != "")
            {
                itemView.findViewById<TextView>(R.id.tvQuestionCount)!!.text = modules.limit_questions
            } else
            {
                itemView.findViewById<TextView>(R.id.tvQuestionCount)!!.text = modules.question_count
            }

            // Only modules with children make a request; others just show a toast and leave the
            // loader untouched.
            itemView.findViewById<ConstraintLayout>(R.id.layoutListCategory).setOnClickListener {
                if (modules.children_count.toInt()  > 0)
                {
                    selectedModuleName = modules.title
                    getChildCategories(modules.id)
                } else
                {
                    Toast.makeText(context, "Module Empty", Toast.LENGTH_SHORT).show()
                }
            }
        }


        /**
         * Receives HomeApis.CHILDCATEGORY responses; a parse exception is caught so the loader is
         * still dismissed.
         */
        private val callBackChildCategory = object : NetworkInterface
        {
            override fun callback(result: String)
            {
                try
                {
                    val childCategoryModel = Gson().fromJson(result, ChildCategoryModel::class.java)

                    if (childCategoryModel != null)
                    {
                        // A null or empty module_data opens nothing and shows no message; only the
                        // loader is dismissed.
                        if (childCategoryModel.module_data != null && !childCategoryModel.module_data.isNullOrEmpty())
                        {
                            childCategory = childCategoryModel.module_data

                            context.startActivity(Intent(context, TrainingActivity::class.java).putExtra("moduleName", selectedModuleName)
                                .putExtra("childCategory",Gson().toJson(childCategoryModel)))
                        }
                        loader.dismiss()
                    } else
                    {
                        Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show()
                        loader.dismiss()
                    }
                } catch (e: Exception)
                {
                    e.printStackTrace()
                    loader.dismiss()
                }
            }
        }

        /**
         * moduleId is the module id, sent as the "id" parameter. The request code HomeApis.CHILDCATEGORY and
         * callBackChildCategory are handed to HomeApis.
         */
        fun getChildCategories(moduleId: String)
        {
            // Shown before the connectivity check, so the offline branch and the catch below must
            // dismiss it themselves.
            loader.show()
            try
            {
                if (ConnectionDetector.isConnectingToInternet(context))
                {
                    val header = HashMap<String, String>()
                    val params = HashMap<String, String>()

                    params["id"] = moduleId

                    val apis = HomeApis(header, params)
                    CommonFunctions.logData("Params", params.toString())
                    // The loader stays up after this returns; dismissal is left to
                    // callBackChildCategory.
                    apis.execute(HomeApis.CHILDCATEGORY, callBackChildCategory)
                } else
                {
                    Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
                    loader.dismiss()
                }
            } catch (e: Exception)
            {
                e.printStackTrace()
                loader.dismiss()
            }
        }

    }
}
