/*
 * Holds a module's fields, including its counts, position and paid flag, all as strings that start
 * empty, so any numeric use needs parsing first.
 */
package com.zenlerix.Model

class TableModules {

    var id = ""
    var title = ""
    var parent_id = ""
    var description = ""
    var thumbnail = ""
    var quick = ""
    var limit_questions = ""
    var position =""
    var paid = ""
    var status = ""
    var created_at = ""
    var updated_at = ""
    var video_link = ""
    var question_count = ""
    var children_count = ""


}
