/*
 * Gathers device contacts through two ContentResolver queries, phones first and then emails, and
 * merges the rows by CONTACT_ID into LocalContact values. chunkedPayloads takes that output, drops
 * contacts with nothing to match on and splits the rest into lists for upload. The payloads carry
 * only phone numbers and emails, never names or contact ids. The two methods share no state.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile.contacts

import android.content.ContentResolver
import android.provider.ContactsContract
import api.contacts.ContactPayload

/**
 * Reads the device's contacts (names, phone numbers, emails) for the contact sync of the friends
 * screen, and cuts them into the payload chunks that ContactSyncApi sends.
 */
object DeviceContactReader {

    /**
     * Upper bound on contacts per payload chunk; the last chunk holds the remainder. Example:
     * 1,200 sendable contacts give chunks of 500, 500 and 200.
     */
    const val CHUNK_SIZE = 500

    data class LocalContact(
        val contactId: String,
        val displayName: String,
        val phoneNumbers: List<String>,
        val emails: List<String>
    )

    fun readContacts(resolver: ContentResolver): List<LocalContact> {
        /**
         * The LinkedHashMap keeps contacts in first-seen order, with phone rows ahead of
         * email-only contacts. It is the only source of the result, so every id met in either
         * query appears exactly once.
         */
        val names = LinkedHashMap<String, String>()
        val phones = HashMap<String, MutableList<String>>()
        val emails = HashMap<String, MutableList<String>>()
        resolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            ),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // A row without a contact id cannot be merged and is skipped.
                val id = cursor.getString(0) ?: continue
                // A contact has one row per number; putIfAbsent keeps the name from its first row,
                // and a missing name becomes an empty string.
                names.putIfAbsent(id, cursor.getString(1) ?: "")
                // Blank numbers are dropped; a contact whose numbers are all blank still exists in
                // names and ends with an empty phone list.
                cursor.getString(2)?.takeIf { it.isNotBlank() }?.let { phones.getOrPut(id) { mutableListOf() }.add(it) }
            }
        }
        resolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS
            ),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(0) ?: continue
                // A contact already seen in the phone query keeps that name; email-only contacts
                // take their name here.
                names.putIfAbsent(id, cursor.getString(1) ?: "")
                cursor.getString(2)?.takeIf { it.isNotBlank() }?.let { emails.getOrPut(id) { mutableListOf() }.add(it) }
            }
        }
        /**
         * Duplicates are removed per contact, so a number stored twice is sent once. Values are
         * compared as raw strings, so differently formatted copies of one number both stay.
         */
        return names.map { (id, name) ->
            LocalContact(id, name, phones[id]?.distinct() ?: emptyList(), emails[id]?.distinct() ?: emptyList())
        }
    }

    /**
     * Contacts with neither a phone nor an email are left out before chunking, so chunk sizes
     * count only sendable contacts. An empty input gives an empty list.
     */
    fun chunkedPayloads(contacts: List<LocalContact>): List<List<ContactPayload>> =
        contacts.filter { it.phoneNumbers.isNotEmpty() || it.emails.isNotEmpty() }
            .map { ContactPayload(phoneNumbers = it.phoneNumbers, emails = it.emails) }
            .chunked(CHUNK_SIZE)
}
