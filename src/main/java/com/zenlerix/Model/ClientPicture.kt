/*
 * Immutable record of one picture entry; every field is nullable, including the client id.
 */
package com.zenlerix.Model

data class ClientPicture(
    val id: Int?,
    val picture: String?,
    val created_at: String?,
    val updated_at: String?,
    val client: Int?
)
