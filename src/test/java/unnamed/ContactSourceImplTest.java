package unnamed;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.obratix.full.gui.BYMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Contacts and contact groups backed up into contacts.bkp and contactGroups.bkp and restored from them. */
@RunWith(RobolectricTestRunner.class)
public class ContactSourceImplTest extends ProviderCase {

    private long contact(String first, String last, String mimeType, String data1, String data2) {
        long id = insert(RawContacts.CONTENT_URI, "starred", 0);
        if (first != null) {
            insert(Data.CONTENT_URI, "raw_contact_id", id, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "data2", first, "data3", last);
        }
        insert(Data.CONTENT_URI, "raw_contact_id", id, "mimetype", mimeType, "data1", data1, "data2", data2);
        return id;
    }

    private void backupContacts() {
        String file = BackupUtils.getContactsFilePath(app, true);
        run(new ContactsRunTask(ContactSources.forContext(app), handler, BackupUtils.openFileOutputStream(file), true, new ArrayList<String>(), app));
        resolver.delete(RawContacts.CONTENT_URI, null, null);
        resolver.delete(Data.CONTENT_URI, null, null);
    }

    private void restoreContacts(ContactSource source) throws Exception {
        BYMApplication.getMyContext().setContactsBackupVersion(4);
        run(new ContactsRunTask(source, handler, open(BackupUtils.getContactsFilePath(app, true)), false, app));
    }

    private static final String NAMES = "mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'";

    @Test
    public void contactsAndGroupsBackupAndRestore() throws Exception {
        long family = insert(Groups.CONTENT_URI, "title", "Family");
        insert(Groups.CONTENT_URI, "title", "Work");
        contact("Ann", "Smith", GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(family), null);
        contact("Bob", "Jones", Phone.CONTENT_ITEM_TYPE, "+4822", "2");
        String groupsFile = BackupUtils.getContactGroupsFilePath(app, true);
        run(new ContactGroupsRun(ContactSources.forContext(app), handler, BackupUtils.openFileOutputStream(groupsFile), true, app));
        backupContacts();
        resolver.delete(Groups.CONTENT_URI, null, null);

        // Restored groups get new ids; the contacts restore reuses the groups' source.
        insert(Groups.CONTENT_URI, "title", "Friends");
        ContactSource source = new ContactSourceImpl(resolver, app, false);
        run(new ContactGroupsRun(source, handler, open(groupsFile), false, app));
        restoreContacts(source);

        assertEquals(2, progress.getInt("restored"));
        assertEquals(Arrays.asList("Friends", "Family", "Work"), rows(Groups.CONTENT_URI, null, "title"));
        assertEquals(Arrays.asList("Ann Smith", "Bob Jones"), rows(Data.CONTENT_URI, NAMES, "data2", "data3"));
        assertEquals(Arrays.asList("+4822 2"), rows(Data.CONTENT_URI, "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'", "data1", "data2"));
        assertEquals(rows(Groups.CONTENT_URI, "title = 'Family'", "_id"),
                rows(Data.CONTENT_URI, "mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "'", "data1"));
    }

    @Test
    public void namelessContactIsCountedButNotBackedUp() throws Exception {
        contact(null, null, Email.CONTENT_ITEM_TYPE, "nobody@example.com", "1");
        contact("Ann", "Smith", Email.CONTENT_ITEM_TYPE, "ann@example.com", "1");
        backupContacts();
        assertEquals(2, progress.getInt("total"));

        restoreContacts(new ContactSourceImpl(resolver, app, false));

        assertEquals(1, progress.getInt("restored"));
        assertEquals(Collections.singletonList("Ann Smith"), rows(Data.CONTENT_URI, NAMES, "data2", "data3"));
        assertEquals(Collections.singletonList("ann@example.com"), rows(Data.CONTENT_URI, "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'", "data1"));
    }
}
