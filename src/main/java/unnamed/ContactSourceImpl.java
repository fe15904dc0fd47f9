package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.BaseTypes;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the contacts of the contacts provider as VCards and their groups as
 * LibraryEntry records. Only contacts in a visible group are read, so setUngroupedVisible (ungrouped contacts
 * visible or not) decides whether contacts without a group are backed up. A data row with a type
 * keeps it as its number, or as its label when the type is custom.
 * <p>
 * VCard fields hold: uid the contact id, first/last/other name, prefix and suffix the structured
 * name, title/organization/role the job title, company and job description, telephones the
 * numbers, emails the addresses, urls the websites (type in extra), addresses the postal addresses,
 * categories the titles of the contact's groups, events the
 * dates (key date, value type), relations the relations (first name, second type), ims the
 * instant messaging handles, socials the
 * nicknames (key name, label type), photo the thumbnail and photoHd the display photo.
 * <p>
 * LibraryEntry fields hold the group columns: id, title, auto add, account name and type,
 * source id, deleted, favorites, read only, visible, notes and system id.
 */
public class ContactSourceImpl implements ContactSource {
    private ContentResolver resolver;
    private Context context;
    private boolean overwrite = false;
    private Cursor contactsCursor;
    private Cursor groupsCursor;

    /** Group id to title, loaded by loadGroupTitles and prepareGroups. */
    private Map<String, String> groupTitles = new HashMap<String, String>();
    /** Raw contact id by name of the contacts already on the device, during a restore. */
    private Map<String, Long> existingContacts = new HashMap<String, Long>();

    private static final String VISIBLE_CONTACTS = Contacts.IN_VISIBLE_GROUP + " = 1";
    private static final String GROUPS_NOT_DELETED = Groups.DELETED + " = 0";

    public ContactSourceImpl(ContentResolver resolver, Context context) {
        this.resolver = resolver;
        this.context = context;
    }

    /**
     * @param overwrite Set true to replace contacts and update groups that already exist.
     */
    public ContactSourceImpl(ContentResolver resolver, Context context, boolean overwrite) {
        this(resolver, context);
        this.overwrite = overwrite;
    }

    private int count(Uri uri, String where, String[] args) {
        int count = 0;
        Cursor c = null;
        try {
            c = resolver.query(uri, new String[]{"_id"}, where, args, null);
            if (c != null) {
                count = c.getCount();
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
        return count;
    }


    private static String get(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index > -1 ? c.getString(index) : null;
    }

    // ---- contacts ----

    @Override
    public int getCount() {
        return count(Contacts.CONTENT_URI, VISIBLE_CONTACTS, null);
    }

    /**
     * Loads the group titles by id, used to turn group memberships into categories and back.
     */
    @Override
    public void loadGroupTitles() {
        groupTitles = new HashMap<String, String>();
        Cursor c = null;
        try {
            c = resolver.query(Groups.CONTENT_URI, new String[]{Groups._ID, Groups.TITLE}, GROUPS_NOT_DELETED, null, null);
            while (c != null && c.moveToNext()) {
                groupTitles.put(c.getString(0), c.getString(1));
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
    }

    @Override
    public boolean moveToFirst() {
        close();
        contactsCursor = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.STARRED},
                VISIBLE_CONTACTS, null, null);
        return contactsCursor != null && contactsCursor.moveToFirst();
    }

    @Override
    public boolean moveToNext() {
        return contactsCursor != null && contactsCursor.moveToNext();
    }

    @Override
    public boolean close() {
        BackupUtils.closeCursor(contactsCursor);
        return true;
    }

    private static String typeLabel(Cursor c) {
        String type = get(c, Data.DATA2);
        return String.valueOf(BaseTypes.TYPE_CUSTOM).equals(type) ? get(c, Data.DATA3) : type;
    }

    /**
     * Reads the current contact with all its data rows.
     */
    @Override
    public VCard getCurrent() {
        if (contactsCursor == null || contactsCursor.isAfterLast()) {
            return null;
        }
        String contactId = contactsCursor.getString(0);
        VCard card = new VCard(context);
        card.setUid(contactId);
        card.setStarred(contactsCursor.getString(1));
        List<LabeledValue> telephones = new ArrayList<LabeledValue>();
        List<HtmlCell> emails = new ArrayList<HtmlCell>();
        List<NamedValue> urls = new ArrayList<NamedValue>();
        List<InfoRecord> addresses = new ArrayList<InfoRecord>();
        List<String> categories = new ArrayList<String>();
        List<TripleRecord> events = new ArrayList<TripleRecord>();
        List<FiveFieldRecord> relations = new ArrayList<FiveFieldRecord>();
        List<TripleItem> ims = new ArrayList<TripleItem>();
        List<KeyedEntry> nicknames = new ArrayList<KeyedEntry>();
        Cursor c = null;
        try {
            c = resolver.query(Data.CONTENT_URI, null, Data.CONTACT_ID + " = ?", new String[]{contactId}, null);
            while (c != null && c.moveToNext()) {
                String mimeType = get(c, Data.MIMETYPE);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    card.setFirstName(get(c, StructuredName.GIVEN_NAME));
                    card.setLastName(get(c, StructuredName.FAMILY_NAME));
                    card.setNameOther(get(c, StructuredName.MIDDLE_NAME));
                    card.setNamePrefix(get(c, StructuredName.PREFIX));
                    card.setNameSuffix(get(c, StructuredName.SUFFIX));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    LabeledValue phone = new LabeledValue();
                    phone.setValue(get(c, Phone.NUMBER));
                    phone.setLabel(typeLabel(c));
                    telephones.add(phone);
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    HtmlCell email = new HtmlCell();
                    email.setText(get(c, Email.ADDRESS));
                    email.setLabel(typeLabel(c));
                    emails.add(email);
                } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    NamedValue url = new NamedValue();
                    url.setName(get(c, Website.URL));
                    url.setExtra(typeLabel(c));
                    urls.add(url);
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    InfoRecord address = new InfoRecord();
                    address.setFormattedAddress(get(c, StructuredPostal.FORMATTED_ADDRESS));
                    address.setStreet(get(c, StructuredPostal.STREET));
                    address.setCity(get(c, StructuredPostal.CITY));
                    address.setPoBox(get(c, StructuredPostal.POBOX));
                    address.setRegion(get(c, StructuredPostal.REGION));
                    address.setPostcode(get(c, StructuredPostal.POSTCODE));
                    address.setCountry(get(c, StructuredPostal.COUNTRY));
                    address.setType(typeLabel(c));
                    addresses.add(address);
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    card.setOrganization(get(c, Organization.COMPANY));
                    card.setTitle(get(c, Organization.TITLE));
                    card.setRole(get(c, Organization.JOB_DESCRIPTION));
                } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    card.setNote(get(c, Note.NOTE));
                } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    TripleRecord event = new TripleRecord();
                    event.setKey(get(c, Event.START_DATE));
                    event.setValue(typeLabel(c));
                    events.add(event);
                } else if (Relation.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    FiveFieldRecord relation = new FiveFieldRecord();
                    relation.setFirst(get(c, Relation.NAME));
                    relation.setSecond(typeLabel(c));
                    relations.add(relation);
                } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    TripleItem im = new TripleItem();
                    im.setHandle(get(c, Im.DATA));
                    im.setProtocol(get(c, Im.PROTOCOL));
                    im.setCustomProtocol(get(c, Im.CUSTOM_PROTOCOL));
                    ims.add(im);
                } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    KeyedEntry nickname = new KeyedEntry();
                    nickname.setKey(get(c, Nickname.NAME));
                    nickname.setLabel(typeLabel(c));
                    nicknames.add(nickname);
                } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    String title = groupTitles.get(get(c, GroupMembership.GROUP_ROW_ID));
                    if (StringUtils.isNotEmpty(title)) {
                        categories.add(title);
                    }
                } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    int index = c.getColumnIndex(Photo.PHOTO);
                    if (index > -1) {
                        card.setPhoto(c.getBlob(index));
                    }
                }
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
        card.setTelephones(telephones.toArray(new LabeledValue[telephones.size()]));
        card.setEmails(emails.toArray(new HtmlCell[emails.size()]));
        card.setUrls(urls.toArray(new NamedValue[urls.size()]));
        card.setAddresses(addresses.toArray(new InfoRecord[addresses.size()]));
        card.setCategories(categories.toArray(new String[categories.size()]));
        card.setEvents(events.toArray(new TripleRecord[events.size()]));
        card.setRelations(relations.toArray(new FiveFieldRecord[relations.size()]));
        card.setIms(ims.toArray(new TripleItem[ims.size()]));
        card.setSocials(nicknames.toArray(new KeyedEntry[nicknames.size()]));
        card.setPhotoHd(readDisplayPhoto(contactId));
        return card;
    }

    /**
     * The full size photo, or null when the contact has none.
     */
    private byte[] readDisplayPhoto(String contactId) {
        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(Contacts.CONTENT_URI, contactId),
                Contacts.Photo.DISPLAY_PHOTO);
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            return IOUtils.toByteArray(in);
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private static String nameKey(String firstName, String lastName) {
        return StringUtils.defaultString(firstName) + "\n" + StringUtils.defaultString(lastName);
    }

    /**
     * Starts a restore by loading the names of the contacts already on the device.
     */
    @Override
    public void beginRestore() {
        existingContacts = new HashMap<String, Long>();
        Cursor c = null;
        try {
            c = resolver.query(Data.CONTENT_URI,
                    new String[]{Data.RAW_CONTACT_ID, StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME},
                    Data.MIMETYPE + " = ?", new String[]{StructuredName.CONTENT_ITEM_TYPE}, null);
            while (c != null && c.moveToNext()) {
                existingContacts.put(nameKey(c.getString(1), c.getString(2)), c.getLong(0));
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
    }

    /**
     * Ends a restore by dropping the names loaded by beginRestore.
     */
    @Override
    public void endRestore() {
        existingContacts = new HashMap<String, Long>();
    }

    private static ContentValues values(String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i + 1 < columnsAndValues.length; i += 2) {
            if (StringUtils.isNotEmpty(columnsAndValues[i + 1])) {
                values.put(columnsAndValues[i], columnsAndValues[i + 1]);
            }
        }
        return values;
    }

    private static ContentValues withType(ContentValues values, String typeLabel) {
        if (NumberUtils.isDigits(typeLabel)) {
            values.put(Data.DATA2, Integer.valueOf(typeLabel));
        } else if (StringUtils.isNotEmpty(typeLabel)) {
            values.put(Data.DATA2, BaseTypes.TYPE_CUSTOM);
            values.put(Data.DATA3, typeLabel);
        }
        return values;
    }

    private void insertData(long rawContactId, String mimeType, ContentValues values) {
        if (values.size() == 0) {
            return;
        }
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimeType);
        resolver.insert(Data.CONTENT_URI, values);
    }

    private Long groupId(String title) {
        for (Map.Entry<String, String> group : groupTitles.entrySet()) {
            if (StringUtils.equals(title, group.getValue())) {
                return Long.valueOf(group.getKey());
            }
        }
        return null;
    }

    /**
     * A contact is the same as one on the device when first and last name match. A new contact is
     * inserted as a local raw contact with its data rows; an existing one is replaced when
     * overwriting or replacing, and otherwise left alone.
     */
    @Override
    public boolean saveContact(VCard vcard, boolean replace) {
        String key = nameKey(vcard.getFirstName(), vcard.getLastName());
        boolean named = StringUtils.isNotEmpty(vcard.getFirstName()) || StringUtils.isNotEmpty(vcard.getLastName());
        Long existing = named ? existingContacts.get(key) : null;
        if (existing != null) {
            if (!(overwrite || replace)) {
                return false;
            }
            resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, existing), null, null);
        }
        ContentValues rawContact = new ContentValues();
        rawContact.putNull(RawContacts.ACCOUNT_NAME);
        rawContact.putNull(RawContacts.ACCOUNT_TYPE);
        if (NumberUtils.isDigits(vcard.getStarred())) {
            rawContact.put(RawContacts.STARRED, Integer.valueOf(vcard.getStarred()));
        }
        Uri uri = resolver.insert(RawContacts.CONTENT_URI, rawContact);
        if (uri == null) {
            return false;
        }
        long id = ContentUris.parseId(uri);

        insertData(id, StructuredName.CONTENT_ITEM_TYPE, values(StructuredName.GIVEN_NAME, vcard.getFirstName(),
                StructuredName.FAMILY_NAME, vcard.getLastName(), StructuredName.MIDDLE_NAME, vcard.getNameOther(),
                StructuredName.PREFIX, vcard.getNamePrefix(), StructuredName.SUFFIX, vcard.getNameSuffix()));
        insertData(id, Nickname.CONTENT_ITEM_TYPE, values(Nickname.NAME, vcard.getNickname()));
        insertData(id, Organization.CONTENT_ITEM_TYPE, values(Organization.COMPANY, vcard.getOrganization(),
                Organization.TITLE, vcard.getTitle(), Organization.JOB_DESCRIPTION, vcard.getRole()));
        insertData(id, Note.CONTENT_ITEM_TYPE, values(Note.NOTE, vcard.getNote()));
        if (vcard.getTelephones() != null) {
            for (LabeledValue phone : vcard.getTelephones()) {
                if (phone != null && !phone.isEmpty()) {
                    insertData(id, Phone.CONTENT_ITEM_TYPE, withType(values(Phone.NUMBER, phone.getValue()), phone.getLabel()));
                }
            }
        }
        if (vcard.getEmails() != null) {
            for (HtmlCell email : vcard.getEmails()) {
                if (email != null && !email.hasNoText()) {
                    insertData(id, Email.CONTENT_ITEM_TYPE, withType(values(Email.ADDRESS, email.getText()), email.getLabel()));
                }
            }
        }
        if (vcard.getUrls() != null) {
            for (NamedValue url : vcard.getUrls()) {
                if (url != null && StringUtils.isNotEmpty(url.getName())) {
                    insertData(id, Website.CONTENT_ITEM_TYPE, withType(values(Website.URL, url.getName()), url.getExtra()));
                }
            }
        }
        if (vcard.getAddresses() != null) {
            for (InfoRecord address : vcard.getAddresses()) {
                if (address != null && !address.isBlank()) {
                    insertData(id, StructuredPostal.CONTENT_ITEM_TYPE, withType(values(
                            StructuredPostal.FORMATTED_ADDRESS, address.getFormattedAddress(), StructuredPostal.STREET, address.getStreet(),
                            StructuredPostal.CITY, address.getCity(), StructuredPostal.POBOX, address.getPoBox(),
                            StructuredPostal.REGION, address.getRegion(), StructuredPostal.POSTCODE, address.getPostcode(),
                            StructuredPostal.COUNTRY, address.getCountry()), address.getType()));
                }
            }
        }
        if (vcard.getEvents() != null) {
            for (TripleRecord event : vcard.getEvents()) {
                if (event != null && !event.hasNoKey()) {
                    insertData(id, Event.CONTENT_ITEM_TYPE, withType(values(Event.START_DATE, event.getKey()), event.getValue()));
                }
            }
        }
        if (vcard.getRelations() != null) {
            for (FiveFieldRecord relation : vcard.getRelations()) {
                if (relation != null && !relation.hasNoFirst()) {
                    insertData(id, Relation.CONTENT_ITEM_TYPE, withType(values(Relation.NAME, relation.getFirst()), relation.getSecond()));
                }
            }
        }
        if (vcard.getIms() != null) {
            for (TripleItem im : vcard.getIms()) {
                if (im != null && !im.hasNoHandle()) {
                    insertData(id, Im.CONTENT_ITEM_TYPE, values(Im.DATA, im.getHandle(), Im.PROTOCOL, im.getProtocol(),
                            Im.CUSTOM_PROTOCOL, im.getCustomProtocol()));
                }
            }
        }
        if (vcard.getSocials() != null) {
            for (KeyedEntry nickname : vcard.getSocials()) {
                if (nickname != null && StringUtils.isNotEmpty(nickname.getKey())) {
                    insertData(id, Nickname.CONTENT_ITEM_TYPE, withType(values(Nickname.NAME, nickname.getKey()), nickname.getLabel()));
                }
            }
        }
        if (vcard.getCategories() != null) {
            for (String category : vcard.getCategories()) {
                Long groupId = StringUtils.isEmpty(category) ? null : groupId(category);
                if (groupId != null) {
                    insertData(id, GroupMembership.CONTENT_ITEM_TYPE, values(GroupMembership.GROUP_ROW_ID, groupId.toString()));
                }
            }
        }
        byte[] photo = vcard.getPhotoHd() != null ? vcard.getPhotoHd() : vcard.getPhoto();
        if (photo != null) {
            ContentValues values = new ContentValues();
            values.put(Photo.PHOTO, photo);
            insertData(id, Photo.CONTENT_ITEM_TYPE, values);
        }
        if (named) {
            existingContacts.put(key, id);
        }
        return true;
    }

    /**
     * Sets whether contacts without a group are visible, and so backed up, for every account.
     */
    @Override
    public void setUngroupedVisible(boolean visible) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, visible ? 1 : 0);
        resolver.update(ContactsContract.Settings.CONTENT_URI, values, null, null);
    }

    /**
     * True when a raw contact belongs to an HTC account.
     */
    @Override
    public boolean hasHtcContacts() {
        return count(RawContacts.CONTENT_URI, RawContacts.ACCOUNT_TYPE + " LIKE ?", new String[]{"%htc%"}) > 0;
    }

    // ---- groups ----

    @Override
    public int getGroupCount() {
        return count(Groups.CONTENT_URI, GROUPS_NOT_DELETED, null);
    }

    /**
     * Prepares the groups by loading the titles of those on the device.
     */
    @Override
    public void prepareGroups() {
        loadGroupTitles();
    }

    /**
     * Opens the groups cursor at its first row.
     */
    @Override
    public boolean moveToFirstGroup() {
        closeGroups();
        groupsCursor = resolver.query(Groups.CONTENT_URI, null, GROUPS_NOT_DELETED, null, null);
        return groupsCursor != null && groupsCursor.moveToFirst();
    }

    @Override
    public LibraryEntry getCurrentGroup() {
        if (groupsCursor == null || groupsCursor.isAfterLast()) {
            return null;
        }
        LibraryEntry group = new LibraryEntry();
        group.setId(get(groupsCursor, Groups._ID));
        group.setTitle(get(groupsCursor, Groups.TITLE));
        group.setAutoAdd(get(groupsCursor, Groups.AUTO_ADD));
        group.setAccountName(get(groupsCursor, Groups.ACCOUNT_NAME));
        group.setAccountType(get(groupsCursor, Groups.ACCOUNT_TYPE));
        group.setSourceId(get(groupsCursor, Groups.SOURCE_ID));
        group.setDeleted(get(groupsCursor, Groups.DELETED));
        group.setFavorites(get(groupsCursor, Groups.FAVORITES));
        group.setReadOnly(get(groupsCursor, Groups.GROUP_IS_READ_ONLY));
        group.setVisible(get(groupsCursor, Groups.GROUP_VISIBLE));
        group.setNotes(get(groupsCursor, Groups.NOTES));
        group.setSystemId(get(groupsCursor, Groups.SYSTEM_ID));
        return group;
    }

    /**
     * Advances the groups cursor.
     */
    @Override
    public boolean moveToNextGroup() {
        return groupsCursor != null && groupsCursor.moveToNext();
    }

    /**
     * Closes the groups cursor.
     */
    @Override
    public boolean closeGroups() {
        BackupUtils.closeCursor(groupsCursor);
        return true;
    }

    /**
     * A group is the same when its title matches one loaded by prepareGroups. A new group is inserted as a local group; an
     * existing one has its notes and visibility updated only when overwriting.
     */
    @Override
    public boolean saveGroup(LibraryEntry entry) {
        ContentValues values = values(Groups.TITLE, entry.getTitle(), Groups.NOTES, entry.getNotes(),
                Groups.GROUP_VISIBLE, entry.getVisible());
        Long existing = groupId(entry.getTitle());
        if (existing == null) {
            Uri uri = resolver.insert(Groups.CONTENT_URI, values);
            if (uri != null) {
                groupTitles.put(uri.getLastPathSegment(), entry.getTitle());
            }
            return uri != null;
        } else if (overwrite) {
            resolver.update(Groups.CONTENT_URI, values, Groups._ID + " = ?", new String[]{existing.toString()});
            return true;
        }
        return false;
    }
}
