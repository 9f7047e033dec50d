/*
 * Wraps a mutable list of TableChildCategory entries under module_data, which starts empty, not
 * null.
 */
package com.zenlerix.Model

class ChildCategoryModel {
    var module_data : ArrayList<TableChildCategory> = ArrayList<TableChildCategory>()
}
