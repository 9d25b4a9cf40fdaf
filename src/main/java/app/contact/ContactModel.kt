package app.contact

import java.io.Serializable
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * A contact as Dart sends and reads it. It rides in an Intent to the add service, so it and its
 * parts are Serializable.
 */
data class ContactModel(
    val id: String,
    val name: String,
    var phones: List<PhoneModel>,
    var emails: List<EmailModel>,
    var addresses: List<AddressModel>,
    var organizations: List<OrganizationModel>,
    var notes: List<NotesModel>,
) : Serializable {

    /** Kotlin's default-argument form: bit i of [mask] set gives argument i its default, an empty list. */
    constructor(
        id: String, name: String, phones: List<PhoneModel>?, emails: List<EmailModel>?,
        addresses: List<AddressModel>?, organizations: List<OrganizationModel>?, notes: List<NotesModel>?,
        mask: Int, marker: DefaultConstructorMarker?,
    ) : this(
        id, name, orDefault(mask, 2, phones), orDefault(mask, 3, emails), orDefault(mask, 4, addresses),
        orDefault(mask, 5, organizations), orDefault(mask, 6, notes),
    )

    fun snapshot(): ContactModel = copy()

    /** The map that Dart reads, with the keys that [fromMap] takes. */
    fun toMap(): Map<String, Any> = mapOf(
        "id" to id,
        "name" to name,
        "phones" to phones.map {
            mapOf("number" to it.number, "normalizedNumber" to it.normalizedNumber, "isPrimary" to it.isPrimary)
        },
        "emails" to emails.map { mapOf("email" to it.email) },
        "addresses" to addresses.map { mapOf("address" to it.address) },
        "organizations" to organizations.map { mapOf("company" to it.company, "title" to it.title) },
        "notes" to notes.map { mapOf("note" to it.note) },
    )

    companion object {
        private fun <T> orDefault(mask: Int, bit: Int, value: List<T>?): List<T> =
            if (mask and (1 shl bit) != 0) emptyList() else value!!

        private fun Map<*, *>.text(key: String) = this[key] as? String ?: ""

        private fun <T> Map<*, *>.items(key: String, item: (Map<*, *>) -> T): List<T> =
            (this[key] as? List<*>).orEmpty().map { item(it as Map<*, *>) }

        /** Reads a contact from what Dart sends: a map keyed by the property names. */
        fun fromMap(map: Map<*, *>): ContactModel = ContactModel(
            map.text("id"),
            map.text("name"),
            map.items("phones") {
                PhoneModel(it.text("number"), it.text("normalizedNumber"), it["isPrimary"] as? Boolean ?: false)
            },
            map.items("emails") { EmailModel(it.text("email")) },
            map.items("addresses") { AddressModel(it.text("address")) },
            map.items("organizations") { OrganizationModel(it.text("company"), it.text("title")) },
            map.items("notes") { NotesModel(it.text("note")) },
        )
    }
}

data class PhoneModel(val number: String, val normalizedNumber: String, val isPrimary: Boolean) : Serializable {

    /** Kotlin's default-argument form: bit 2 of [mask] set makes [isPrimary] false. */
    constructor(number: String, normalizedNumber: String, isPrimary: Boolean, mask: Int, marker: DefaultConstructorMarker?) :
        this(number, normalizedNumber, mask and 4 == 0 && isPrimary)
}

data class EmailModel(val email: String) : Serializable

data class AddressModel(val address: String) : Serializable

data class OrganizationModel(val company: String, val title: String) : Serializable

data class NotesModel(val note: String) : Serializable
