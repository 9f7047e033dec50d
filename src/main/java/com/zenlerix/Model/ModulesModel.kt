/*
 * Wraps a mutable TableModules list that is empty at construction and can be replaced.
 */
package com.zenlerix.Model

import java.util.ArrayList

class ModulesModel {
    var modules = ArrayList<TableModules>()
}
