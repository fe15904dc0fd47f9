/*
 * Adapts the Android AccountManager service to AccountProvider, so callers can count the device's
 * accounts and read each one's name and type without handling Android Account objects.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class AccountManagerProvider implements AccountProvider {

    AccountManager accountManager;

    public AccountManagerProvider(Context context) {
        accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    }

    @Override
    public int getAccountCount() {
        Account[] accounts = accountManager.getAccounts();
        // A null array counts as zero accounts.
        return (accounts == null) ? 0 : accounts.length;
    }

    @Override
    public void addAccount(NameTypeRecord account) {
    }

    @Override
    public List<NameTypeRecord> getAccounts() {
        List<NameTypeRecord> accounts = new LinkedList<NameTypeRecord>();
        Account[] accArr = accountManager.getAccounts();

        if (accArr != null) {
            for (Account acc : accArr) {
                // Each Account becomes a new NameTypeRecord. With no accounts the result is an
                // empty list, never null.
                NameTypeRecord addr = new NameTypeRecord();
                addr.setName(acc.name);
                addr.setType(acc.type);
                accounts.add(addr);
            }
        }
        return accounts;
    }

}
