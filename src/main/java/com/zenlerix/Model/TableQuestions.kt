/*
 * Plain holder for one question record: a title, up to five choices, the answer and an
 * explanation. Every field is a String that starts empty, so counts and ids stay text.
 */
package com.zenlerix.Model

class TableQuestions {
    var id: String = ""
    var status: String = ""
    var category_id: String = ""
    var question_type: String = ""
    var number_of_answer: String = ""
    var title: String = ""
    var choice_a: String = ""
    var choice_b: String = ""
    var choice_c: String = ""
    var choice_d: String = ""
    var choice_e: String = ""
    var thumbnail: String = ""
    var answer: String = ""
    var explanation: String = ""
    var updated_at: String = ""
    var created_at: String = ""
}
