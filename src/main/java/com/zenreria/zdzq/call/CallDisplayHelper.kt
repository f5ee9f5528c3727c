/*
 * Formats phone numbers for the call screen and looks up where a number is from, using a text
 * table that is read once, on first lookup, through the application's assets.
 */
package com.zenreria.zdzq.call

import com.zenreria.zdzq.App

/**
 * How the call-show screen writes a number: grouped, with the place of its prefix. The places come
 * from assets/phone_location.txt (lines "7-digit prefix,place").
 */
object CallDisplayHelper {
    private val locations: Map<String, String> by lazy {
        // Blank lines and lines starting with # are skipped, and each line is split at its first
        // comma. A later line for the same prefix wins, and a line with no comma maps to itself.
        App.getInstance().assets.open("phone_location.txt").bufferedReader().useLines { lines ->
            lines.map { it.trim() }
                .filter { it.isNotEmpty() && !it.startsWith("#") }
                .associate { it.substringBefore(",") to it.substringAfter(",") }
        }
    }

    /**
     * A mobile number here is exactly 11 digits starting with 1, so a leading + or any spaces fail
     * the test.
     */
    private fun isMobile(phone: String) = phone.length == 11 && phone[0] == '1' && phone.all { it.isDigit() }

    /** "13800000000" gives "138 0000 0000"; other numbers stay as they are. */
    fun convertDisplay(phone: String): String =
        if (isMobile(phone)) "${phone.substring(0, 3)} ${phone.substring(3, 7)} ${phone.substring(7)}" else phone

    /** The place of a mobile number's 7-digit prefix, "" when the table does not know it. */
    fun getCustomerLocation(phone: String): String =
        if (isMobile(phone)) locations[phone.substring(0, 7)] ?: "" else ""
}
