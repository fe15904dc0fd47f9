package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Instances are filled either by parse or through the setters, and writeTo and the HTML helpers
 * read the same fields. writeTo also assigns uid, photoPath and photoHdPath while it runs, so
 * calling it changes the object.
 */
public class VCard implements Serializable {
    private static final long serialVersionUID = 4163914182182991954L;

    /**
     * Format version numbers; parse compares its version argument only against VERSION_30, so any
     * value below 30 selects the older field layout and 30 or more selects the newer one.
     */
    private static final int VERSION_17 = 17;
    private static final int VERSION_21 = 21;
    private static final int VERSION_30 = 30;

    /**
     * Passed to BackupUtils for attachment reads and writes and for preference lookups, so it must
     * be set before parse loads photos, before writeTo saves them, or before toHtmlRow renders a
     * photo cell.
     */
    private Context context;

    private String uid;
    private String firstName;
    private String lastName;
    private String nameOther;
    private String namePrefix;
    private String nameSuffix;
    private String nickname;
    private String title;
    /**
     * The list fields built by the parse helpers keep one slot per stored entry, and a slot is
     * null when its entry was judged empty; every writer and HTML helper skips null slots rather
     * than failing on them.
     */
    private LabeledValue[] telephones;
    private HtmlCell[] emails;
    private NamedValue[] urls;
    private InfoRecord[] addresses;
    /**
     * Category slots produced by parseCategories are never null but may be empty strings, because
     * categories are not filtered the way other list entries are.
     */
    private String[] categories;
    /**
     * Kept as the raw text read from the record and written back unchanged, with no numeric or
     * boolean conversion.
     */
    private String starred;
    /**
     * Both parsed from decimal text by parseLong and written back with Long.toString; null means
     * the field was empty or did not parse, and writeTo then leaves that slot empty.
     */
    private Long birthday;
    private Long revision;
    private String organization;
    private String role;
    private String note;
    private String timezone;
    private String geo;
    private String publicKey;

    private byte[] photo;
    private String photoPath;

    /**
     * High-resolution counterpart of photo and photoPath, handled the same way but only present in
     * the newer layout.
     */
    private byte[] photoHd;
    private String photoHdPath;

    /**
     * These seven lists and photoHd are filled only by the newer layout (version 30 or more);
     * after parsing an older record they stay null and writeTo leaves their slots empty.
     */
    private TripleRecord[] events;
    private FiveFieldRecord[] relations;
    private TripleItem[] ims;
    private KeyedEntry[] socials;
    private AccountRecord[] customs;
    private ProfileRecord[] extensions;
    private PairRecord[] groups;

    public VCard(Context context) {
        // The context is stored before any parsing so that parse can load photo attachments
        // through BackupUtils.readFileBytes.
        this.context = context;
    }

    /**
     * Fills this object from one record and returns this so callers can chain construction and
     * parsing. Fields are read strictly in sequence, so the statements below are the format
     * definition: adding, removing or reordering a read shifts every later field. Any field whose
     * token is absent is handled by the tokenizer, not here.
     */
    public VCard parse(byte[] tokenByteArray, int version) {

        // Top-level tokenizer over the whole record; each nextToken call consumes exactly one
        // field, so a field that is present but empty still advances the position by one.
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.DELIMITER);

        // new String(byte[]) decodes with the platform default charset, which on Android is UTF-8,
        // matching the UTF-8 bytes writeTo emits; an empty field becomes "" rather than null.
        this.uid = new String((byte[]) bytesTokenizer.nextToken());
        this.firstName = new String((byte[]) bytesTokenizer.nextToken());
        this.lastName = new String((byte[]) bytesTokenizer.nextToken());
        this.nameOther = new String((byte[]) bytesTokenizer.nextToken());
        this.namePrefix = new String((byte[]) bytesTokenizer.nextToken());
        this.nameSuffix = new String((byte[]) bytesTokenizer.nextToken());

        // Only the older layout carries a nickname slot between nameSuffix and title; the newer
        // layout goes straight from nameSuffix to title.
        if (VERSION_30 > version) {
            this.nickname = new String((byte[]) bytesTokenizer.nextToken());
        }

        this.title = new String((byte[]) bytesTokenizer.nextToken());
        // List fields are handed to their own parser as the raw field bytes, which each parser
        // splits into entries and subfields.
        this.telephones = parseTelephones((byte[]) bytesTokenizer.nextToken());
        this.emails = parseEmails((byte[]) bytesTokenizer.nextToken());
        this.urls = parseUrls((byte[]) bytesTokenizer.nextToken());
        this.addresses = parseAddresses((byte[]) bytesTokenizer.nextToken());
        this.categories = parseCategories((byte[]) bytesTokenizer.nextToken());
        this.starred = new String((byte[]) bytesTokenizer.nextToken());
        // parseLong turns an empty or malformed field into null instead of throwing, so a bad
        // birthday or revision does not abort the rest of the record.
        this.birthday = parseLong(new String((byte[]) bytesTokenizer.nextToken()));
        this.revision = parseLong(new String((byte[]) bytesTokenizer.nextToken()));
        this.organization = new String((byte[]) bytesTokenizer.nextToken());
        this.role = new String((byte[]) bytesTokenizer.nextToken());
        this.note = new String((byte[]) bytesTokenizer.nextToken());
        this.timezone = new String((byte[]) bytesTokenizer.nextToken());
        this.geo = new String((byte[]) bytesTokenizer.nextToken());
        this.publicKey = new String((byte[]) bytesTokenizer.nextToken());

        // Older layout: the photo token may be raw image bytes or the text of an attachment path.
        if (VERSION_30 > version) {
            this.photo = (byte[]) bytesTokenizer.nextToken();
            // An empty token is normalised to null so the length check below and writeTo treat it
            // as "no photo".
            if (null != photo && 0 == photo.length) {
                photo = null;
            }
            if (null != photo && photo.length > "file://".length()) {
                String path = new String(photo);
                // A path that passes isAttachmentName replaces the token with the file's bytes and
                // is remembered in photoPath; a rejected path drops the photo entirely and leaves
                // photoPath null.
                if (isAttachmentName(path)) {
                    this.photoPath = path;
                    this.photo = BackupUtils.readFileBytes(this.photoPath, context);
                } else {
                    this.photo = null;
                }
            }
        } else {
            // Newer layout: seven list fields follow publicKey, then the two photo attachment
            // names as text.
            this.events = parseEvents((byte[]) bytesTokenizer.nextToken());
            this.relations = parseRelations((byte[]) bytesTokenizer.nextToken());
            this.ims = parseIms((byte[]) bytesTokenizer.nextToken());
            this.socials = parseSocials((byte[]) bytesTokenizer.nextToken());
            this.customs = parseCustoms((byte[]) bytesTokenizer.nextToken());
            this.extensions = parseExtensions((byte[]) bytesTokenizer.nextToken());
            this.groups = parseGroups((byte[]) bytesTokenizer.nextToken());
            this.photoPath = new String((byte[]) bytesTokenizer.nextToken());
            this.photoHdPath = new String((byte[]) bytesTokenizer.nextToken());

            // An empty photoPath stays "" and photo stays null. An accepted name loads the bytes
            // from the attachment, while a rejected name clears the path so nothing later tries to
            // render or re-read it.
            if (StringUtils.isNotEmpty(this.photoPath)) {
                if (isAttachmentName(this.photoPath)) {
                    this.photo = BackupUtils.readFileBytes(this.photoPath, context);
                } else {
                    this.photoPath = null;
                }
            }
            // Same rule as above for the high-resolution photo, feeding photoHd and photoHdPath.
            if (StringUtils.isNotEmpty(this.photoHdPath)) {
                if (isAttachmentName(this.photoHdPath)) {
                    this.photoHd = BackupUtils.readFileBytes(this.photoHdPath, context);
                } else {
                    this.photoHdPath = null;
                }
            }
        }

        // Returning this lets callers write new VCard(context).parse(bytes, version).
        return this;
    }

    private static boolean isAttachmentName(String path) {
        String name = path.startsWith("file://") ? path.substring("file://".length()) : path;
        return name.length() > 0 && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    public void writeTo(OutputStream stream, List<String> attachmentsList) {
        // A missing uid is replaced with "-1" on this object itself, so it also appears in
        // attachment names, giving "contactPhoto_-1.jpg".
        if (null == this.uid) {
            this.uid = "-1";
        }

        // Every field is followed by DELIMITER even when its value is null, so an absent field
        // becomes an empty slot and all later fields keep their positions for parse.
        try {
            stream.write(this.uid.getBytes("UTF-8"));
            stream.write(Constans.DELIMITER);
            if (null != this.firstName) {
                stream.write(this.firstName.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.lastName) {
                stream.write(this.lastName.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.nameOther) {
                stream.write(this.nameOther.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.namePrefix) {
                stream.write(this.namePrefix.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.nameSuffix) {
                stream.write(this.nameSuffix.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.title) {
                stream.write(this.title.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            // The list writers iterate their arrays without a null check, so each call is guarded
            // here; a null list still gets its delimiter below.
            if (null != this.telephones) {
                this.writeTelephones(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.emails) {
                this.writeEmails(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.urls) {
                this.writeUrls(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.addresses) {
                this.writeAddresses(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.categories) {
                this.writeCategories(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.starred) {
                stream.write(this.starred.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            // Numbers are written as decimal text, which parseLong reads back; for example
            // birthday 123 is written as the three bytes "123".
            if (null != this.birthday) {
                stream.write(this.birthday.toString().getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.revision) {
                stream.write(this.revision.toString().getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.organization) {
                stream.write(this.organization.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.role) {
                stream.write(this.role.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.note) {
                stream.write(this.note.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.timezone) {
                stream.write(this.timezone.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.geo) {
                stream.write(this.geo.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.publicKey) {
                stream.write(this.publicKey.getBytes("UTF-8"));
            }
            // These seven list slots are written in the order parse reads them in the newer
            // layout: events, relations, ims, socials, customs, extensions, groups.
            stream.write(Constans.DELIMITER);
            if (null != this.events) {
                this.writeEvents(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.relations) {
                this.writeRelations(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.ims) {
                this.writeIms(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.socials) {
                this.writeSocials(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.customs) {
                this.writeCustoms(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.extensions) {
                this.writeExtensions(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.groups) {
                this.writeGroups(stream);
            }
            stream.write(Constans.DELIMITER);
            if (null != this.photo) {
                this.photoPath = this.photoFileName(false);
                BackupUtils.writeBytesToBackupDir(this.photo, this.photoPath, context);
                // The prefix is added only after the file is written, because
                // writeBytesToBackupDir receives the bare name; the stored form is what
                // appendPhoto requires and what isAttachmentName strips on the next parse.
                this.photoPath = "file://" + this.photoPath;
                attachmentsList.add(this.photoPath);
                stream.write(this.photoPath.getBytes("UTF-8"));
            }
            stream.write(Constans.DELIMITER);
            if (null != this.photoHd) {
                this.photoHdPath = this.photoFileName(true);
                BackupUtils.writeBytesToBackupDir(this.photoHd, this.photoHdPath, context);
                this.photoHdPath = "file://" + this.photoHdPath;
                attachmentsList.add(this.photoHdPath);
                stream.write(this.photoHdPath.getBytes("UTF-8"));
            }
            // A trailing DELIMITER closes the last slot before the END_SAFE marker ends the
            // record.
            stream.write(Constans.DELIMITER);
            stream.write(Constans.END_SAFE);

        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged; the stream keeps whatever part of the record was
            // already written and the caller gets no exception.
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        } catch (IOException e) {
            // I/O failures are logged and rethrown unchecked, so the caller's loop over records
            // stops here.
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the attachment file name from uid. For example uid "42" gives "contactPhoto_42.jpg",
     * or "contactPhoto_42_HD.jpg" when hd is true. A null uid would give "contactPhoto_null.jpg",
     * but writeTo sets it to "-1" before calling this.
     */
    private String photoFileName(boolean hd) {
        StringBuilder builder = new StringBuilder();
        builder.append("contactPhoto");
        builder.append("_");
        builder.append(this.uid);
        if (hd) {
            builder.append("_HD");
        }
        builder.append(".jpg");
        return builder.toString();
    }

    /**
     * Splits the telephone field into entries on BRACES_DELIMITER and each entry into value then
     * label. Entries are placed by position, so the result may hold null slots.
     */
    private LabeledValue[] parseTelephones(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        // The array is sized from the entry count before the loop, and index advances once per
        // entry whether or not the entry is kept.
        LabeledValue[] telephones = new LabeledValue[bytesTokenizer.countTokens()];

        int index = 0;
        while (bytesTokenizer.hasMoreTokens()) {

            ByteArrayTokenizer childBytesTokenizer;
            // The subfield delimiter depends on the application-wide contacts backup version, not
            // on this record: above 3 it is the semicolon delimiter, otherwise the comma one.
            // Every writer in this class emits the semicolon delimiter.
            if (BYMApplication.getMyContext().getContactsBackupVersion() > 3) {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.SEMICOLON_DELIMITER);
            } else {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.COMMA_DELIMITER);

            }

            LabeledValue entry = new LabeledValue();

            // Each subfield is read only if present, so an entry with just a value leaves its
            // label unset instead of failing.
            if (childBytesTokenizer.hasRemaining()) {
                entry.setValue(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                entry.setLabel(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            // An entry its own isEmpty reports as empty leaves a null at this index, so later
            // entries do not shift down.
            if (!entry.isEmpty()) {
                telephones[index] = entry;
            }

            index++;
        }

        return telephones;
    }

    /**
     * Parses URL entries as name, value and an extra field, with the same entry and subfield
     * splitting and null-slot rule as parseTelephones.
     */
    private NamedValue[] parseUrls(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        NamedValue[] entries = new NamedValue[bytesTokenizer.countTokens()];

        int index = 0;
        while (bytesTokenizer.hasMoreTokens()) {
            ByteArrayTokenizer childBytesTokenizer;
            if (BYMApplication.getMyContext().getContactsBackupVersion() > 3) {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.SEMICOLON_DELIMITER);
            } else {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.COMMA_DELIMITER);

            }

            NamedValue entry = new NamedValue();
            entry.setExtra("1"); // Default entry type

            if (childBytesTokenizer.hasRemaining()) {
                entry.setName(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                entry.setValue(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            // The extra field keeps its default of "1" when an entry has only one or two
            // subfields.
            if (childBytesTokenizer.hasRemaining()) {
                entry.setExtra(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (!entry.isBlank()) {
                entries[index] = entry;
            }

            index++;
        }

        return entries;
    }

    /**
     * Address entries carry up to eight subfields in this fixed order: street, city, PO box,
     * region, country, postcode, formatted address, type. writeAddresses emits them in the same
     * order.
     */
    private InfoRecord[] parseAddresses(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        InfoRecord[] addresses = new InfoRecord[bytesTokenizer.countTokens()];

        int index = 0;
        while (bytesTokenizer.hasMoreTokens()) {
            ByteArrayTokenizer childBytesTokenizer;
            if (BYMApplication.getMyContext().getContactsBackupVersion() > 3) {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.SEMICOLON_DELIMITER);
            } else {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.COMMA_DELIMITER);

            }

            InfoRecord info = new InfoRecord();

            if (childBytesTokenizer.hasRemaining()) {
                info.setStreet(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                info.setCity(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                info.setPoBox(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                info.setRegion(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                info.setCountry(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                info.setPostcode(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                info.setFormattedAddress(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                info.setType(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            // Addresses reported blank leave a null slot at their position, as in the other list
            // parsers.
            if (!info.isBlank()) {
                addresses[index] = info;
            }

            index++;
        }

        return addresses;
    }

    /**
     * Email entries are text then label. An entry is kept only when hasNoText is false, so a
     * label-only entry is dropped.
     */
    private HtmlCell[] parseEmails(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        HtmlCell[] emails = new HtmlCell[bytesTokenizer.countTokens()];

        int index = 0;
        while (bytesTokenizer.hasMoreTokens()) {
            ByteArrayTokenizer childBytesTokenizer;
            if (BYMApplication.getMyContext().getContactsBackupVersion() > 3) {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.SEMICOLON_DELIMITER);
            } else {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.COMMA_DELIMITER);

            }

            HtmlCell entry = new HtmlCell();

            if (childBytesTokenizer.hasRemaining()) {
                entry.setText(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                entry.setLabel(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (!entry.hasNoText()) {
                emails[index] = entry;
            }

            index++;
        }

        return emails;
    }

    /**
     * Categories are split into entries only, with no subfield split and no filtering. Every entry
     * becomes a string, including empty ones, so the array has no null slots. For example, three
     * entries "a", "", "b" give {"a", "", "b"}.
     */
    private String[] parseCategories(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        String[] returnArray = new String[bytesTokenizer.countTokens()];

        for (int i = 0; bytesTokenizer.hasMoreTokens(); i++) {
            returnArray[i] = new String((byte[]) bytesTokenizer.nextElement());
        }

        return returnArray;
    }

    /**
     * Event entries are key, value and extra. An entry is kept only when it has a key, so one with
     * just a value is dropped.
     */
    private TripleRecord[] parseEvents(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        TripleRecord[] rows = new TripleRecord[bytesTokenizer.countTokens()];

        int index = 0;
        while (bytesTokenizer.hasMoreTokens()) {
            ByteArrayTokenizer childBytesTokenizer;
            if (BYMApplication.getMyContext().getContactsBackupVersion() > 3) {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.SEMICOLON_DELIMITER);
            } else {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.COMMA_DELIMITER);

            }

            TripleRecord entry = new TripleRecord();

            if (childBytesTokenizer.hasRemaining()) {
                entry.setKey(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                entry.setValue(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                entry.setExtra(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (!entry.hasNoKey()) {
                rows[index] = entry;
            }

            index++;
        }

        return rows;
    }

    /**
     * Relation entries hold up to five subfields in order first through fifth. An entry is dropped
     * when its first subfield is missing, regardless of the other four.
     */
    private FiveFieldRecord[] parseRelations(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        FiveFieldRecord[] rows = new FiveFieldRecord[bytesTokenizer.countTokens()];

        int index = 0;
        while (bytesTokenizer.hasMoreTokens()) {
            ByteArrayTokenizer childBytesTokenizer;
            if (BYMApplication.getMyContext().getContactsBackupVersion() > 3) {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.SEMICOLON_DELIMITER);
            } else {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.COMMA_DELIMITER);

            }

            FiveFieldRecord entry = new FiveFieldRecord();
            if (childBytesTokenizer.hasRemaining()) {
                entry.setFirst(new String((byte[]) childBytesTokenizer.nextElement()));
            }
            if (childBytesTokenizer.hasRemaining()) {
                entry.setSecond(new String((byte[]) childBytesTokenizer.nextElement()));
            }
            if (childBytesTokenizer.hasRemaining()) {
                entry.setThird(new String((byte[]) childBytesTokenizer.nextElement()));
            }
            if (childBytesTokenizer.hasRemaining()) {
                entry.setFourth(new String((byte[]) childBytesTokenizer.nextElement()));
            }
            if (childBytesTokenizer.hasRemaining()) {
                entry.setFifth(new String((byte[]) childBytesTokenizer.nextElement()));
            }
            if (!entry.hasNoFirst()) {
                rows[index] = entry;
            }

            index++;
        }

        return rows;
    }

    /**
     * Instant-messaging entries are handle, protocol and custom protocol. An entry without a
     * handle is dropped even if a protocol is present.
     */
    private TripleItem[] parseIms(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        TripleItem[] entries = new TripleItem[bytesTokenizer.countTokens()];

        int index = 0;
        while (bytesTokenizer.hasMoreTokens()) {
            ByteArrayTokenizer childBytesTokenizer;
            if (BYMApplication.getMyContext().getContactsBackupVersion() > 3) {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.SEMICOLON_DELIMITER);
            } else {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.COMMA_DELIMITER);

            }

            TripleItem entry = new TripleItem();

            if (childBytesTokenizer.hasRemaining()) {
                entry.setHandle(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                entry.setProtocol(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                entry.setCustomProtocol(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (!entry.hasNoHandle()) {
                entries[index] = entry;
            }

            index++;
        }

        return entries;
    }

    /**
     * Social entries are key, label and note, kept unless the entry reports itself empty.
     */
    private KeyedEntry[] parseSocials(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        KeyedEntry[] entries = new KeyedEntry[bytesTokenizer.countTokens()];

        int index = 0;
        while (bytesTokenizer.hasMoreTokens()) {
            ByteArrayTokenizer childBytesTokenizer;
            if (BYMApplication.getMyContext().getContactsBackupVersion() > 3) {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.SEMICOLON_DELIMITER);
            } else {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.COMMA_DELIMITER);

            }

            KeyedEntry entry = new KeyedEntry();

            if (childBytesTokenizer.hasRemaining()) {
                entry.setKey(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                entry.setLabel(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                entry.setNote(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (!entry.isEmpty()) {
                entries[index] = entry;
            }
            index++;
        }

        return entries;
    }

    /**
     * Custom entries are key, label and value; an empty entry leaves a null slot at its position.
     */
    private AccountRecord[] parseCustoms(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        AccountRecord[] entries = new AccountRecord[bytesTokenizer.countTokens()];

        int index = 0;
        while (bytesTokenizer.hasMoreTokens()) {
            ByteArrayTokenizer childBytesTokenizer;
            if (BYMApplication.getMyContext().getContactsBackupVersion() > 3) {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.SEMICOLON_DELIMITER);
            } else {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.COMMA_DELIMITER);

            }

            AccountRecord entry = new AccountRecord();

            if (childBytesTokenizer.hasRemaining()) {
                entry.setKey(new String((byte[]) childBytesTokenizer.nextElement()));
            }
            if (childBytesTokenizer.hasRemaining()) {
                entry.setLabel(new String((byte[]) childBytesTokenizer.nextElement()));
            }
            if (childBytesTokenizer.hasRemaining()) {
                entry.setValue(new String((byte[]) childBytesTokenizer.nextElement()));
            }
            if (!entry.isEmpty()) {
                entries[index] = entry;
            }
            index++;
        }

        return entries;
    }

    /**
     * Extension entries are key, label and value, following the same index and null-slot rule as
     * the other list parsers.
     */
    private ProfileRecord[] parseExtensions(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        ProfileRecord[] extensions = new ProfileRecord[bytesTokenizer.countTokens()];

        int index = 0;
        while (bytesTokenizer.hasMoreTokens()) {
            ByteArrayTokenizer childBytesTokenizer;
            if (BYMApplication.getMyContext().getContactsBackupVersion() > 3) {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.SEMICOLON_DELIMITER);
            } else {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.COMMA_DELIMITER);

            }

            ProfileRecord extension = new ProfileRecord();

            if (childBytesTokenizer.hasRemaining()) {
                extension.setKey(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                extension.setLabel(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                extension.setValue(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (!extension.isEmpty()) {
                extensions[index] = extension;
            }
            index++;
        }

        return extensions;
    }

    /**
     * Group entries are key then value. An entry is kept only when it has a key.
     */
    private PairRecord[] parseGroups(byte[] tokenByteArray) {
        ByteArrayTokenizer bytesTokenizer = new ByteArrayTokenizer(tokenByteArray,
                Constans.BRACES_DELIMITER);

        PairRecord[] groups = new PairRecord[bytesTokenizer.countTokens()];

        int index = 0;
        while (bytesTokenizer.hasMoreTokens()) {
            ByteArrayTokenizer childBytesTokenizer;
            if (BYMApplication.getMyContext().getContactsBackupVersion() > 3) {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.SEMICOLON_DELIMITER);
            } else {
                childBytesTokenizer = new ByteArrayTokenizer((byte[]) bytesTokenizer.nextToken(),
                        Constans.COMMA_DELIMITER);

            }

            PairRecord entry = new PairRecord();

            if (childBytesTokenizer.hasRemaining()) {
                entry.setKey(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (childBytesTokenizer.hasRemaining()) {
                entry.setValue(new String((byte[]) childBytesTokenizer.nextElement()));
            }

            if (!entry.hasNoKey()) {
                groups[index] = entry;
            }

            index++;
        }

        return groups;
    }

    /**
     * Returns null for null or empty input and also for text that does not parse. For example
     * "123" gives 123, while "12a" or "99999999999999999999" (above Long.MAX_VALUE) throw
     * NumberFormatException, which is logged here, and give null.
     */
    private Long parseLong(String value) {
        Long returnLong = null;
        try {
            if (null != value && value.length() > 0) {
                returnLong = Long.parseLong(value);
            }
        } catch (NumberFormatException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return returnLong;
    }

    /**
     * Writes each telephone as value, semicolon delimiter, label, braces delimiter. For value
     * "555" with no label that is "555", the semicolon delimiter, then the braces delimiter.
     */
    public void writeTelephones(OutputStream stream) {

        try {
            // The array itself must be non-null, which writeTo checks; null slots left by
            // parseTelephones are skipped and produce no output.
            for (LabeledValue entry : this.telephones) {
                if (null != entry) {
                    if (StringUtils.isNotEmpty(entry.getValue())) {
                        stream.write(entry.getValue().getBytes("UTF-8"));
                    }
                    // The separator is written even when the value is empty, so the label always
                    // stays in the second subfield position.
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getLabel())) {
                        stream.write(entry.getLabel().getBytes("UTF-8"));
                    }
                    stream.write(Constans.BRACES_DELIMITER);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Encoding failures are only logged and end the loop early; I/O failures below are
            // rethrown unchecked.
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Emails are written as text then label, each entry terminated by the braces delimiter. Null
     * slots are skipped.
     */
    public void writeEmails(OutputStream stream) {

        try {
            for (HtmlCell entry : this.emails) {
                if (null != entry) {
                    if (StringUtils.isNotEmpty(entry.getText())) {
                        stream.write(entry.getText().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getLabel())) {
                        stream.write(entry.getLabel().getBytes("UTF-8"));
                    }
                    stream.write(Constans.BRACES_DELIMITER);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * URLs are written as name, value and extra with two separators per entry. An empty extra is
     * omitted but its separator remains.
     */
    public void writeUrls(OutputStream stream) {

        try {
            for (NamedValue entry : this.urls) {
                if (null != entry) {
                    if (StringUtils.isNotEmpty(entry.getName())) {
                        stream.write(entry.getName().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getValue())) {
                        stream.write(entry.getValue().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getExtra())) {
                        stream.write(entry.getExtra().getBytes("UTF-8"));
                    }
                    stream.write(Constans.BRACES_DELIMITER);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes all eight address subfields in the order parseAddresses reads them, with seven
     * separators per entry so empty parts keep their positions.
     */
    public void writeAddresses(OutputStream stream) {

        try {
            for (InfoRecord entry : this.addresses) {
                if (null != entry) {
                    if (StringUtils.isNotEmpty(entry.getStreet())) {
                        stream.write(entry.getStreet().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getCity())) {
                        stream.write(entry.getCity().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getPoBox())) {
                        stream.write(entry.getPoBox().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getRegion())) {
                        stream.write(entry.getRegion().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getCountry())) {
                        stream.write(entry.getCountry().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getPostcode())) {
                        stream.write(entry.getPostcode().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getFormattedAddress())) {
                        stream.write(entry.getFormattedAddress().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getType())) {
                        stream.write(entry.getType().getBytes("UTF-8"));
                    }
                    stream.write(Constans.BRACES_DELIMITER);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Every slot gets a terminator, including empty or null categories. StringUtils.isNotEmpty is
     * false for null, so a null category is written as an empty entry rather than skipped.
     */
    public void writeCategories(OutputStream stream) {

        try {
            for (String entry : this.categories) {
                if (StringUtils.isNotEmpty(entry)) {
                    stream.write(entry.getBytes("UTF-8"));
                }
                stream.write(Constans.BRACES_DELIMITER);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Events are written as key, value and extra, matching parseEvents; null slots produce
     * nothing.
     */
    public void writeEvents(OutputStream stream) {

        try {
            for (TripleRecord entry : this.events) {
                if (null != entry) {
                    if (StringUtils.isNotEmpty(entry.getKey())) {
                        stream.write(entry.getKey().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getValue())) {
                        stream.write(entry.getValue().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getExtra())) {
                        stream.write(entry.getExtra().getBytes("UTF-8"));
                    }
                    stream.write(Constans.BRACES_DELIMITER);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Relations are written as five subfields with four separators, matching the order of
     * parseRelations.
     */
    public void writeRelations(OutputStream stream) {

        try {
            for (FiveFieldRecord entry : this.relations) {
                if (null != entry) {
                    if (StringUtils.isNotEmpty(entry.getFirst())) {
                        stream.write(entry.getFirst().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getSecond())) {
                        stream.write(entry.getSecond().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getThird())) {
                        stream.write(entry.getThird().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getFourth())) {
                        stream.write(entry.getFourth().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getFifth())) {
                        stream.write(entry.getFifth().getBytes("UTF-8"));
                    }
                    stream.write(Constans.BRACES_DELIMITER);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * IM entries are written as handle, protocol and custom protocol, matching parseIms.
     */
    public void writeIms(OutputStream stream) {

        try {
            for (TripleItem entry : this.ims) {
                if (null != entry) {
                    if (StringUtils.isNotEmpty(entry.getHandle())) {
                        stream.write(entry.getHandle().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getProtocol())) {
                        stream.write(entry.getProtocol().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getCustomProtocol())) {
                        stream.write(entry.getCustomProtocol().getBytes("UTF-8"));
                    }
                    stream.write(Constans.BRACES_DELIMITER);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Social entries are written as key, label and note, matching parseSocials.
     */
    public void writeSocials(OutputStream stream) {

        try {
            for (KeyedEntry entry : this.socials) {
                if (null != entry) {
                    if (StringUtils.isNotEmpty(entry.getKey())) {
                        stream.write(entry.getKey().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getLabel())) {
                        stream.write(entry.getLabel().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getNote())) {
                        stream.write(entry.getNote().getBytes("UTF-8"));
                    }
                    stream.write(Constans.BRACES_DELIMITER);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Custom entries are written as key, label and value, matching parseCustoms.
     */
    public void writeCustoms(OutputStream stream) {

        try {
            for (AccountRecord entry : this.customs) {
                if (null != entry) {
                    if (StringUtils.isNotEmpty(entry.getKey())) {
                        stream.write(entry.getKey().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getLabel())) {
                        stream.write(entry.getLabel().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getValue())) {
                        stream.write(entry.getValue().getBytes("UTF-8"));
                    }
                    stream.write(Constans.BRACES_DELIMITER);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Extension entries are written as key, label and value, matching parseExtensions.
     */
    public void writeExtensions(OutputStream stream) {

        try {
            for (ProfileRecord extension : this.extensions) {
                if (null != extension) {
                    if (StringUtils.isNotEmpty(extension.getKey())) {
                        stream.write(extension.getKey().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(extension.getLabel())) {
                        stream.write(extension.getLabel().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(extension.getValue())) {
                        stream.write(extension.getValue().getBytes("UTF-8"));
                    }
                    stream.write(Constans.BRACES_DELIMITER);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Group entries are written as key then value, matching parseGroups.
     */
    public void writeGroups(OutputStream stream) {

        try {
            for (PairRecord entry : this.groups) {
                if (null != entry) {
                    if (StringUtils.isNotEmpty(entry.getKey())) {
                        stream.write(entry.getKey().getBytes("UTF-8"));
                    }
                    stream.write(Constans.SEMICOLON_DELIMITER);
                    if (StringUtils.isNotEmpty(entry.getValue())) {
                        stream.write(entry.getValue().getBytes("UTF-8"));
                    }
                    stream.write(Constans.BRACES_DELIMITER);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first telephone that is non-null and not empty, or null if none exists.
     * telephones must be non-null because the loop does not check it.
     */
    public LabeledValue firstTelephone() {
        for (LabeledValue telephone : this.telephones) {
            if (null != telephone && !telephone.isEmpty()) {
                return telephone;
            }
        }
        return null;
    }

    public boolean hasTelephones() {
        // Counts slots, not usable entries, so an array holding only null slots still returns
        // true.
        return this.telephones != null && this.telephones.length > 0;
    }

    public boolean isNameless() {
        // True only when both names are null or "" and there is no telephone array content. For
        // example, empty names plus telephones of length 1 with a null slot gives false, because
        // hasTelephones is true.
        return StringUtils.isEmpty(this.firstName) && StringUtils.isEmpty(this.lastName)
                && !hasTelephones();
    }

    /**
     * Debug summary of scalar name fields, dates, categories and starred. The photo is reported
     * only as true or false, and the other lists are not included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("uid " + uid + "\n");
        sb.append("firstName " + firstName + "\n");
        sb.append("lastName " + lastName + "\n");
        sb.append("nameOther " + nameOther + "\n");
        sb.append("namePrefix " + namePrefix + "\n");
        sb.append("nameSuffix " + nameSuffix + "\n");
        sb.append("nickname " + nickname + "\n");
        sb.append("birthday " + birthday + "\n");
        sb.append("revision " + revision + "\n");
        sb.append("categories " + Arrays.toString(categories) + "\n");
        sb.append("starred " + starred + "\n");
        sb.append("photo " + (null != photo) + "\n");
        return sb.toString();

    }

    /**
     * Builds one preview table row with cells for index, first name, last name, telephones and,
     * when the preference allows, photo. The number of cells therefore depends on that preference.
     */
    public String toHtmlRow(int index) {
        StringBuilder builder = new StringBuilder();
        // Even indexes are shaded, so rows 0, 2 and 4 get the light blue background and rows 1 and
        // 3 do not.
        if (0 == index % 2) {
            builder.append("<TR style=\"background-color:lightblue;\">");
        } else {
            builder.append("<TR>");
        }
        builder.append("<TD style=\"white-space: nowrap\">");
        builder.append(index);
        builder.append("</TD>");
        builder.append("<TD style=\"white-space: nowrap\">");
        // StringBuilder.append writes "null" for a null String, so a missing name shows as that
        // text in the cell.
        builder.append(this.firstName);
        builder.append("</TD>");
        builder.append("<TD style=\"white-space: nowrap\">");
        builder.append(this.lastName);
        builder.append("</TD>");

        // A null telephone array still produces an empty cell so the following columns stay
        // aligned.
        if (null != this.telephones) {
            this.appendTelephones(builder);
        } else {
            this.appendEmptyCell(builder);
        }

        this.appendPhoto(builder);

        builder.append("</TR>");
        return builder.toString();
    }

    private void appendPhoto(StringBuilder builder) {
        boolean showImage = BackupUtils.getPreferenceBoolean(
                BackupUtils.getDefaultPreferences(context), "show_images_in_preview", true);

        if (showImage) {
            builder.append("<TD style=\"white-space: nowrap\">");
            if (StringUtils.isNotEmpty(this.photoPath)
                    && this.photoPath.length() > "file://".length() &&
                    this.photoPath.startsWith("file://")) {
                builder.append("<img src=");
                builder.append(Constans.HTML_QUOTATION);
                builder.append("file://");
                // On API 21 (Lollipop) and later, when the working directory is an external
                // storage tree URI, the image base is the external backup path plus a separator.
                // Otherwise the working directory string is used as given, with no separator added
                // here.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        SafFileHelper.isExternalStorageTreeUri(
                                BackupUtils.getWorkingDirectory(this.getContext())))) {
                    builder.append(SafFileHelper.getExternalBackupPath());
                    builder.append(File.separator);
                } else {
                    builder.append(BackupUtils.getWorkingDirectory(context));
                }
                builder.append("attachments/");
                builder.append(
                        this.photoPath.substring("file://".length()));
                builder.append(Constans.HTML_QUOTATION);
                builder.append(">");
            }
            builder.append("</TD>");
        }
    }

    /**
     * Renders all distinct non-empty telephones in one cell, separated by ", ". Duplicates are
     * detected through List.contains, which uses LabeledValue.equals. For example [A, null, A, B]
     * renders as A, B. telephones must be non-null.
     */
    public void appendTelephones(StringBuilder builder) {
        List<LabeledValue> distinctTelephones = new ArrayList<LabeledValue>();

        boolean first = true;

        builder.append("<TD style=\"white-space: nowrap\">");

        for (LabeledValue telephone : this.telephones) {
            if (null != telephone && !telephone.isEmpty() &&
                    !distinctTelephones.contains(telephone)) {
                // The separator goes before every kept entry except the first, so no leading or
                // trailing comma appears.
                if (!first) {
                    builder.append(",");
                    builder.append(" ");
                }
                telephone.appendTo(builder);
                distinctTelephones.add(telephone);
                first = false;
            }
        }

        builder.append("</TD>");
    }

    public void appendEmails(StringBuilder builder) {
        // Renders only the first non-empty email, or an empty cell if there is none. emails must
        // be non-null because the loop does not check it.
        for (HtmlCell entry : emails) {
            if (null != entry && !entry.hasNoText()) {
                entry.appendCell(builder);
                return;
            }
        }
        this.appendEmptyCell(builder);
    }

    public void appendUrls(StringBuilder builder) {
        // Renders the cells of the first non-blank URL, or one empty cell when none qualifies.
        // urls must be non-null.
        for (NamedValue entry : urls) {
            if (null != entry && !entry.isBlank()) {
                entry.appendCells(builder);
                return;
            }
        }
        this.appendEmptyCell(builder);
    }

    public void appendAddresses(StringBuilder builder) {
        // Renders the columns of the first non-blank address, or one empty cell when none
        // qualifies. addresses must be non-null.
        for (InfoRecord entry : addresses) {
            if (null != entry && !entry.isBlank()) {
                entry.appendColumns(builder);
                return;
            }
        }
        this.appendEmptyCell(builder);
    }

    private void appendEmptyCell(StringBuilder builder) {
        // A placeholder cell that keeps the row's columns aligned when a field has nothing to
        // show.
        builder.append("<TD style=\"white-space: nowrap\">");
        builder.append("</TD>");
    }

    /**
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @param context context
     */
    public void setContext(Context context) {
        // The new context is what later attachment reads, writes and preference lookups will use.
        this.context = context;
    }

    /**
     * @return uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid uid
     */
    public void setUid(String uid) {
        // The uid becomes part of attachment file names in writeTo; a null uid is written as "-1".
        this.uid = uid;
    }

    /**
     * @return firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName firstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @param lastName lastName
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @return nameOther
     */
    public String getNameOther() {
        return nameOther;
    }

    /**
     * @param nameOther nameOther
     */
    public void setNameOther(String nameOther) {
        this.nameOther = nameOther;
    }

    /**
     * @return namePrefix
     */
    public String getNamePrefix() {
        return namePrefix;
    }

    /**
     * @param namePrefix namePrefix
     */
    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    /**
     * @return nameSuffix
     */
    public String getNameSuffix() {
        return nameSuffix;
    }

    /**
     * @param nameSuffix nameSuffix
     */
    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    /**
     * @return nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * @param nickname nickname
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return telephones
     */
    public LabeledValue[] getTelephones() {
        // Returns the stored array itself, which may contain null slots for entries dropped during
        // parsing.
        return telephones;
    }

    /**
     * @param telephones telephones
     */
    public void setTelephones(LabeledValue[] telephones) {
        this.telephones = telephones;
    }

    /**
     * @return emails
     */
    public HtmlCell[] getEmails() {
        return emails;
    }

    /**
     * @param emails emails
     */
    public void setEmails(HtmlCell[] emails) {
        this.emails = emails;
    }

    /**
     * @return urls
     */
    public NamedValue[] getUrls() {
        return urls;
    }

    /**
     * @param urls urls
     */
    public void setUrls(NamedValue[] urls) {
        this.urls = urls;
    }

    /**
     * @return addresses
     */
    public InfoRecord[] getAddresses() {
        return addresses;
    }

    /**
     * @param addresses addresses
     */
    public void setAddresses(InfoRecord[] addresses) {
        this.addresses = addresses;
    }

    /**
     * @return categories
     */
    public String[] getCategories() {
        return categories;
    }

    /**
     * @param categories categories
     */
    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    /**
     * @return starred
     */
    public String getStarred() {
        return starred;
    }

    /**
     * @param starred starred
     */
    public void setStarred(String starred) {
        this.starred = starred;
    }

    /**
     * @return birthday
     */
    public Long getBirthday() {
        return birthday;
    }

    /**
     * @param birthday birthday
     */
    public void setBirthday(Long birthday) {
        // Written as decimal text; null leaves the birthday slot empty in the output.
        this.birthday = birthday;
    }

    /**
     * @return revision
     */
    public Long getRevision() {
        return revision;
    }

    /**
     * @param revision revision
     */
    public void setRevision(Long revision) {
        this.revision = revision;
    }

    /**
     * @return organization
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * @param organization organization
     */
    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * @return role
     */
    public String getRole() {
        return role;
    }

    /**
     * @param role role
     */
    public void setRole(String role) {
        this.role = role;
    }

    /**
     * @return note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param note note
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @return timezone
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * @param timezone timezone
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * @return geo
     */
    public String getGeo() {
        return geo;
    }

    /**
     * @param geo geo
     */
    public void setGeo(String geo) {
        this.geo = geo;
    }

    /**
     * @return publicKey
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * @param publicKey publicKey
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * @return photo
     */
    public byte[] getPhoto() {
        return photo;
    }

    /**
     * @param photo photo
     */
    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    /**
     * @return photoPath
     */
    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * @param photoPath photoPath
     */
    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    /**
     * @return photoHd
     */
    public byte[] getPhotoHd() {
        return photoHd;
    }

    /**
     * @param photoHd photoHd
     */
    public void setPhotoHd(byte[] photoHd) {
        // A non-null value makes writeTo save it as the "_HD" attachment and overwrite
        // photoHdPath.
        this.photoHd = photoHd;
    }

    /**
     * @return photoHdPath
     */
    public String getPhotoHdPath() {
        return photoHdPath;
    }

    /**
     * @param photoHdPath photoHdPath
     */
    public void setPhotoHdPath(String photoHdPath) {
        // Like photoPath, this is replaced by writeTo whenever photoHd is set and is not written
        // when photoHd is null.
        this.photoHdPath = photoHdPath;
    }

    /**
     * @return events
     */
    public TripleRecord[] getEvents() {
        return events;
    }

    /**
     * @param events events
     */
    public void setEvents(TripleRecord[] events) {
        // Null keeps events out of the output; writeTo then leaves an empty slot between
        // delimiters.
        this.events = events;
    }

    /**
     * @return relations
     */
    public FiveFieldRecord[] getRelations() {
        return relations;
    }

    /**
     * @param relations relations
     */
    public void setRelations(FiveFieldRecord[] relations) {
        this.relations = relations;
    }

    /**
     * @return ims
     */
    public TripleItem[] getIms() {
        return ims;
    }

    /**
     * @param ims ims
     */
    public void setIms(TripleItem[] ims) {
        this.ims = ims;
    }

    /**
     * @return socials
     */
    public KeyedEntry[] getSocials() {
        return socials;
    }

    /**
     * @param socials socials
     */
    public void setSocials(KeyedEntry[] socials) {
        this.socials = socials;
    }

    /**
     * @return customs
     */
    public AccountRecord[] getCustoms() {
        return customs;
    }

    /**
     * @param customs customs
     */
    public void setCustoms(AccountRecord[] customs) {
        this.customs = customs;
    }

    /**
     * @return extensions
     */
    public ProfileRecord[] getExtensions() {
        return extensions;
    }

    /**
     * @param extensions extensions
     */
    public void setExtensions(ProfileRecord[] extensions) {
        this.extensions = extensions;
    }

    /**
     * @return groups
     */
    public PairRecord[] getGroups() {
        return groups;
    }

    /**
     * @param groups groups
     */
    public void setGroups(PairRecord[] groups) {
        // Null keeps groups out of the output, leaving an empty slot; null entries inside the
        // array are skipped by writeGroups.
        this.groups = groups;
    }
}
