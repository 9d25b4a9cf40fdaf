/*
 * Reads device contacts into ContactModel objects and writes lists of ContactModel back as new raw
 * contacts through the ContactsContract provider. loadContacts queries the Data table, where each
 * row holds one field of one contact, and folds those rows into one model per contact id before
 * returning snapshots. insertContacts turns each model into a block of insert operations through
 * addContactOperations and applies them in batches, updating a progress notification after each
 * batch. The static helpers supply null-safe strings, the raw-contact back reference and the
 * progress percentage used on these two paths.
 */
package app.contacts;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import androidx.core.content.ContextCompat;
import notifications.SyncNotifications;
import app.contact.AddressModel;
import app.contact.ContactModel;
import app.contact.EmailModel;
import app.contact.NotesModel;
import app.contact.OrganizationModel;
import app.contact.PhoneModel;

/**
 * Handles all contact read/write operations using the Android ContactsContract API.
 */
public final class ContactsRepository {

    /**
     * Shared instance; every field is static final, so all callers can use this one object.
     */
    public static final ContactsRepository INSTANCE = new ContactsRepository();

    /**
     * Counts provider operations, not contacts: a flush happens once the pending list reaches this
     * size after a whole contact has been added, so one batch can hold more than 30 operations.
     */
    private static final int BATCH_SIZE = 30;
    /**
     * Written as the account type and account name of every inserted raw contact; both are null
     * here.
     */
    private static final String ACCOUNT_TYPE = null;
    private static final String ACCOUNT_NAME = null;

    /**
     * Loads all visible contacts from the device and maps them to {@link ContactModel}.
     * Uses {@link Cursor} with a group-by-ID strategy to deduplicate records.
     */
    public final List<ContactModel> loadContacts(ContentResolver resolver) {

        // Every column a handled mime type reads must appear here, because getStringOrEmpty uses
        // getColumnIndexOrThrow and an absent column throws.
        List<String> projections = new ArrayList<String>();
        projections.add(ContactsContract.Data.CONTACT_ID);
        projections.add(ContactsContract.Data.MIMETYPE);
        projections.add(ContactsContract.Data.DISPLAY_NAME);
        projections.add(ContactsContract.CommonDataKinds.Phone.NUMBER);
        projections.add(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);
        projections.add(ContactsContract.CommonDataKinds.Email.DATA);
        projections.add(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
        projections.add(ContactsContract.CommonDataKinds.Organization.COMPANY);
        projections.add(ContactsContract.CommonDataKinds.Organization.TITLE);
        projections.add(ContactsContract.CommonDataKinds.Note.NOTE);

        // Joining a one-element list returns that element unchanged, so the selection is just
        // in_visible_group = 1; more clauses added to the list would be joined with AND.
        String selections = CollectionsKt.joinToString(CollectionsKt.listOf("in_visible_group = 1"), " AND ", "", "", -1, "...", null);

        // Each Data row is a single field of a single contact, so one contact spans several rows.
        Cursor cursor1 = resolver.query(
                ContactsContract.Data.CONTENT_URI,
                projections.toArray(new String[0]),
                selections,
                new String[]{},
                null
        );

        List<ContactModel> contacts = new ArrayList<>();

        // A null cursor yields an empty list rather than an exception.
        if (cursor1 == null) return CollectionsKt.emptyList();

        // Maps a contact id to its position in contacts; with the append-only list this keeps
        // contacts in first-seen cursor order.
        Map<String, Integer> indexOfContact = new LinkedHashMap<String, Integer>();
        while (cursor1.moveToNext()) {

            String contactId = getStringOrEmpty(cursor1, ContactsContract.Data.CONTACT_ID);
            String contactName = getStringOrEmpty(cursor1, ContactsContract.Data.DISPLAY_NAME);

            // The first row seen for an id creates the model with that row's display name, and
            // later rows only add fields. Example: rows (7, phone), (7, email), (9, phone) give
            // two models, 7 holding one phone and one email.
            if (!indexOfContact.containsKey(contactId)) {
                ContactModel newContact = new ContactModel(contactId, contactName, null, null, null, null, null, 124, null);
                indexOfContact.put(contactId, contacts.size());
                contacts.add(newContact);
            }

            ContactModel contactModel = contacts.get(indexOfContact.get(contactId));

            String contactMimeType = getStringOrEmpty(cursor1, ContactsContract.Data.MIMETYPE);

            // The hash only narrows the choice; each case still checks equals because different
            // strings can share a hash. Rows of any other mime type add nothing, though their
            // contact was still created above.
            switch (contactMimeType.hashCode()) {

                case -1569536764:
                    if (contactMimeType.equals("vnd.android.cursor.item/email_v2")) {

                        String email = getStringOrEmpty(cursor1, ContactsContract.CommonDataKinds.Email.DATA);

                        EmailModel emailModel = new EmailModel(email);

                        // plus returns a new list with the item appended, which is set back on the
                        // model; empty emails are kept.
                        List<EmailModel> newList = CollectionsKt.plus(contactModel.getEmails(), emailModel);
                        contactModel.setEmails(newList);
                    }
                    break;

                case -1079210633:
                    if (contactMimeType.equals("vnd.android.cursor.item/note")) {

                        String notes = getStringOrEmpty(cursor1, ContactsContract.CommonDataKinds.Note.NOTE);

                        // Empty notes are dropped, matching addContactOperations, which also
                        // writes no empty note.
                        if (notes.length() > 0) {
                            NotesModel noteModel = new NotesModel(notes);

                            List<NotesModel> newList = CollectionsKt.plus(contactModel.getNotes(), noteModel);
                            contactModel.setNotes(newList);
                        }

                    }
                    break;

                case -601229436:
                    if (contactMimeType.equals("vnd.android.cursor.item/postal-address_v2")) {

                        String address = getStringOrEmpty(cursor1, ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);

                        AddressModel addressModel = new AddressModel(address);

                        List<AddressModel> newList = CollectionsKt.plus(contactModel.getAddresses(), addressModel);

                        contactModel.setAddresses(newList);
                    }
                    break;

                case 684173810:
                    if (contactMimeType.equals("vnd.android.cursor.item/phone_v2")) {

                        String phone = getStringOrEmpty(cursor1, ContactsContract.CommonDataKinds.Phone.NUMBER);

                        String normalizedNumber = getStringOrEmpty(cursor1, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);

                        PhoneModel phoneModel = new PhoneModel(phone, normalizedNumber, false, 4, null);
                        List<PhoneModel> newList = CollectionsKt.plus(contactModel.getPhones(), phoneModel);

                        contactModel.setPhones(newList);

                    }
                    break;

                case 689862072:
                    if (contactMimeType.equals("vnd.android.cursor.item/organization")) {

                        String organizationName = getStringOrEmpty(cursor1, ContactsContract.CommonDataKinds.Organization.COMPANY);
                        String organizationDesignation = getStringOrEmpty(cursor1, ContactsContract.CommonDataKinds.Organization.TITLE);
                        OrganizationModel organizationModel = new OrganizationModel(organizationName, organizationDesignation);
                        List<OrganizationModel> newList = CollectionsKt.plus(contactModel.getOrganizations(), organizationModel);

                        contactModel.setOrganizations(newList);
                    }
                    break;
            }
        }

        // Closed once every row has been folded in; the models are complete from here on.
        cursor1.close();

        // collectionSizeOrDefault returns the list's size here, so the result is presized to one
        // slot per contact.
        ArrayList<ContactModel> snapshots = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(contacts, 10));

        Iterator<ContactModel> iter = contacts.iterator();
        while (iter.hasNext()) {

            ContactModel contact = iter.next();

            // The result holds each model's snapshot(), in the same order, not the models mutated
            // above.
            snapshots.add(contact.snapshot());
        }
        return snapshots;
    }

    /**
     * Adds every model as a new raw contact, flushing in batches and refreshing the progress
     * notification after each flush. It returns true once all batches apply and never returns
     * false: any failure, including the checked exceptions of applyBatch, propagates through
     * sneakyThrow, and batches already applied stay in the provider. An empty list applies nothing
     * and still returns true.
     */
    public final boolean insertContacts(ContentResolver resolver, List<ContactModel> contacts, Context context) {
        try {
            List<ContentProviderOperation> operations = new ArrayList<>();

            Log.d("TAG", "insertContact: " + contacts.size());

            // i is the index of the current element; the element itself is read again by index.
            int i = 0;
            for (Object obj : contacts) {

                // All of a contact's operations are added before the size check, so a flush never
                // splits one contact and its back references stay inside one batch.
                addContactOperations(contacts.get(i), operations);

                // The second condition flushes the remainder after the last contact. Example: 5
                // contacts of 12 operations each flush 36 operations at index 2, then 24 at index
                // 4.
                if (operations.size() >= BATCH_SIZE || i == contacts.size() - 1) {
                    // A copy is passed because the pending list is cleared right after.
                    resolver.applyBatch("com.android.contacts", new ArrayList(operations));
                    operations.clear();
                    SyncNotifications.Companion syncNotification = SyncNotifications.Companion;
                    // Progress counts contacts done, not operations: with 5 contacts, the flush at
                    // index 2 reports (3 * 100) / 5 = 60.
                    syncNotification.updateProgress(progressPercent(contacts, i));

                    // Show progress notification
                    NotificationManager notificationManager = (NotificationManager) ContextCompat.getSystemService(context, NotificationManager.class);
                    Notification alert = syncNotification.buildNotification(context);
                    if (notificationManager != null) {
                        // Reusing id 1 replaces the previous progress notification instead of
                        // adding another.
                        notificationManager.notify(1, alert);
                    }
                }

                i++;
            }
            Log.d("ROBIN", "insertContact: Apply Batch Done");
            return true;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Appends one raw-contact insert followed by one data insert per field. backReference is the
     * index the raw-contact insert takes in the list, and every data row points at it, so the list
     * must be applied from that same start, as insertContacts ensures by clearing it only between
     * whole contacts. Example: with 6 operations already pending, the raw contact lands at index 6
     * and each data row takes raw_contact_id from result 6.
     */
    public final void addContactOperations(ContactModel contactModel, List<ContentProviderOperation> operations) {

        int backReference = operations.size();

        Log.d("ROBIN", "Ops Size: " + backReference);

        String contactName = contactModel.getName();

        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, ACCOUNT_NAME)
                .build());

        // The whole display name is stored as the given name; no family name is written.
        operations.add(buildDataBackReference(backReference)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, orEmpty(contactName))
                .build());

        for (PhoneModel phone : contactModel.getPhones()) {
            operations.add(buildDataBackReference(backReference)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, orEmpty(phone.getNumber()))
                    .withValue(ContactsContract.Data.IS_PRIMARY, phone.isPrimary() ? 1 : 0)
                    .build());
        }

        // Every email row is marked primary, unlike phones, which take the flag from the model.
        for (EmailModel email : contactModel.getEmails()) {
            operations.add(buildDataBackReference(backReference)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, orEmpty(email.getEmail()))
                    .withValue(ContactsContract.Data.IS_PRIMARY, 1)
                    .build());
        }

        // Addresses go in as one formatted string, the same column loadContacts reads.
        for (AddressModel address : contactModel.getAddresses()) {
            operations.add(buildDataBackReference(backReference)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, orEmpty(address.getAddress()))
                    .build());
        }

        for (OrganizationModel organization : contactModel.getOrganizations()) {
            operations.add(buildDataBackReference(backReference)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, orEmpty(organization.getCompany()))
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, orEmpty(organization.getTitle()))
                    .build());
        }

        // Empty notes produce no row; other fields are written even when empty, since orEmpty
        // turns null into an empty string.
        for (NotesModel notesModel : contactModel.getNotes()) {
            if (notesModel.getNote().length() > 0) {
                operations.add(buildDataBackReference(backReference)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Note.NOTE, notesModel.getNote())
                        .build());
            }
        }
    }

    /**
     * Maps null to an empty string; any other value comes back with the same content.
     */
    public static final String orEmpty(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        return value;
    }

    /**
     * At apply time the provider replaces raw_contact_id with the id produced by the operation at
     * index backReference of the same batch, so the index is relative to the list passed to
     * applyBatch.
     */
    public static final ContentProviderOperation.Builder buildDataBackReference(int backReference) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", backReference);
    }

    /**
     * Percent of contacts done after the one at index, truncated by integer division: index 0 of 3
     * gives 33, the last index gives 100. The list must not be empty, as size 0 divides by zero;
     * insertContacts never calls it then.
     */
    public static final int progressPercent(List<ContactModel> contacts, int index) {
        int size = contacts.size();
        return ((index + 1) * 100) / size;
    }

    /**
     * Cursor string accessor: returns an empty string if the value is null.
     */
    public static final String getStringOrEmpty(Cursor cursor, String columnName) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // cursor's projection.
        String string = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        return string == null ? "" : string;
    }

    // Rethrows checked exceptions (e.g. from applyBatch) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the declared
        // RuntimeException return lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
