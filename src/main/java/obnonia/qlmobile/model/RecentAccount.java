/*
 * Holds one recent quote-login account. The two-argument constructor keeps only the account and
 * leaves the server names null and the ids 0; the six-argument form adds the two server choices.
 */
package obnonia.qlmobile.model;

/**
 * A recently used quote-login account: one "-"-separated entry of prefs recent_account_hq
 * accounts, with product 257 also the two quote servers chosen for it. The entry's second field
 * is not read by this code.
 */
public class RecentAccount {
    public String account;
    public String primaryName;
    public int primaryId;
    public String secondaryName;
    public int secondaryId;

    public RecentAccount(String account, String second) {
        this.account = account;
    }

    /**
     * Delegates to the two-argument constructor for the account, then sets the primary and
     * secondary server fields.
     */
    public RecentAccount(String account, String second, String primaryName, int primaryId,
            String secondaryName, int secondaryId) {
        this(account, second);
        this.primaryName = primaryName;
        this.primaryId = primaryId;
        this.secondaryName = secondaryName;
        this.secondaryId = secondaryId;
    }
}
