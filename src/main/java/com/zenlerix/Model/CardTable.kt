/*
 * Holds a card's matchmaker_id_card, name, status and message as strings that default to empty.
 */
package com.zenlerix.Model

class CardTable {
    var matchmaker_id_card : String = ""
    var name : String = ""
    var status : String = ""
    var message : String = ""
}
