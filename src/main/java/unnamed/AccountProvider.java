/*
 * Contract for a source of accounts that can be counted, listed as name and type records, and
 * added to.
 */
package unnamed;

import java.util.List;

public interface AccountProvider {
    int getAccountCount();

    List<NameTypeRecord> getAccounts();

    void addAccount(NameTypeRecord account);
}
