/*
 * Process-wide static store for the current Account and Balance: setters replace them, logout
 * clears both to null, and each getter returns the stored object or, when none is stored, falls
 * back to a parse through JsonUtil's Gson.
 */
package com.bravivan.yicloudstore.money.entity;

import com.bravivan.yicloudstore.tools.JsonUtil;

public class WalletUser {

    private static Account account;
    private static Balance balance;

    /**
     * Clears both fields so the next getter calls take the fallback branch.
     */
    public static void logout(){
        account = null;
        balance = null;
    }

    public static Account getAccount() {
        synchronized (WalletUser.class) {
            if (account == null) {
                return JsonUtil.newGson().fromJson("", Account.class);
            }
        }
        return account;
    }

    public static void setAccount(Account account) {
        WalletUser.account = account;
    }

    public static Balance getBalance() {
        synchronized (WalletUser.class) {
            if (balance == null) {
                return JsonUtil.newGson().fromJson("", Balance.class);
            }
        }
        return balance;
    }

    public static void setBalance(Balance balance) {
        WalletUser.balance = balance;
    }
}
