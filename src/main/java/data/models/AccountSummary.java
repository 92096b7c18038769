/*
 * Holds either an account or a region for display, and toString gives the label: the account
 * number plus any ship address, else the region name, else an empty string.
 */
package data.models;

import com.selveno.domain.models.userInfo.Account;
import com.selveno.domain.models.userInfo.AccountRegion;

public class AccountSummary {

    public com.selveno.domain.models.userInfo.Account account;
    public com.selveno.domain.models.userInfo.AccountRegion region;
    /**
     * Neither constructor assigns this field, so it starts null and toString leaves out the ship
     * part until it is set.
     */
    public String shipAddress;

    public AccountSummary(Account acct){
        this.account = acct;
        this.region = null;
    }
    public AccountSummary(AccountRegion region){
        this.region = region;
        this.account = null;
    }

    @Override
    public String toString(){
        if (account != null){
            return shipAddress != null ?
                    "Acct: " + account.accountNum + " - Ship: " + shipAddress : "Acct: " + account.accountNum;
        }
        if (region != null){
            return region.regionName;
        }
        return "";
    }
}
