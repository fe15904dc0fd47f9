/*
 * Pairs a contact id and a raw contact id with a display name. isIncomplete is true when either id
 * is null, and isMissingId is true only when contactId is null.
 */
package unnamed;

class ContactRef {
    Long contactId;
    Long rawContactId;
    String displayName;

    public boolean isIncomplete() {
        return (contactId == null || rawContactId == null);
    }

    public boolean isMissingId() {
        return contactId == null;
    }

    public String toString() {
        return "id:" + contactId + " rawId:" + rawContactId + " displayName:" + displayName;
    }
}
