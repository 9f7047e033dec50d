/*
 * Pairs per-temple count rows with per-temple amount rows; both lists start empty.
 */
package com.zenlerix.Model

class LeaderModel {
    var details : ArrayList<LeaderDetailsTable> = ArrayList<LeaderDetailsTable>()
    var amount_graph : ArrayList<LeaderTable> = ArrayList<LeaderTable>()
}
