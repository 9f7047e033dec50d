/*
 * Holds a category's text fields plus a mutable question list that starts empty rather than null.
 */
package com.zenlerix.Model

class TableChildCategory {

    var title = ""
    var thumbnail = ""
    var video_link = ""
    var id = ""
    var questions = arrayListOf<TableQuestions>()

}
