/*
 * Orders AttachmentItems by name, ignoring case, with a raw compare that casts both arguments.
 */
package unnamed;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

class NameComparator implements Comparator {

    public int compareByName(AttachmentItem lhs, AttachmentItem rhs) {
        // If either name is empty, the package names decide instead. For example, "" against "Zoo"
        // compares com.a with com.b, so com.a comes first.
        if (StringUtils.isEmpty(lhs.getName()) || StringUtils.isEmpty(rhs.getName())) {
            return lhs.getPackageName().compareToIgnoreCase(rhs.getPackageName());
        }
        return lhs.getName().compareToIgnoreCase(rhs.getName());
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByName((AttachmentItem) lhs, (AttachmentItem) rhs);
    }
}
