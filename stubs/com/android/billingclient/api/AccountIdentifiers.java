// Stand-in for Google Play's billing library: a purchase's obfuscated account and profile ids.
package com.android.billingclient.api;

public class AccountIdentifiers {
    public final String obfuscatedAccountId;
    public final String obfuscatedProfileId;

    public AccountIdentifiers(String accountId, String profileId) {
        this.obfuscatedAccountId = accountId;
        this.obfuscatedProfileId = profileId;
    }
}
