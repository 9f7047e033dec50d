/*
 * Pairs an Android View with an Int position in one mutable data class.
 */
package com.zenlerix.checkin.Model

import android.view.View

data class ViewDataModel(var view: View, var pos : Int)
