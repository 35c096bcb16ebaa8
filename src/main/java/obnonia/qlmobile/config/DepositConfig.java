/*
 * Holds the deposit and withdrawal choices as int code/name pairs. bankAccountsByGroup indexes
 * accounts by an int key, next to the flat bankAccounts list.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;
import java.util.HashMap;

/** The [款项存提] section: deposit types, bank accounts (also grouped by code) and currencies. */
public class DepositConfig {
    public ArrayList<DepositType> depositTypes = new ArrayList<>();
    public ArrayList<BankAccount> bankAccounts = new ArrayList<>();
    public HashMap<Integer, ArrayList<BankAccount>> bankAccountsByGroup = new HashMap<>();
    public ArrayList<MoneyType> moneyTypes = new ArrayList<>();

    /**
     * All three entry types have no constructor and are filled field by field; code starts as 0
     * and name as null.
     */
    public static class DepositType {
        public int code;
        public String name;
    }

    public static class BankAccount {
        public int code;
        public String name;
    }

    public static class MoneyType {
        public int code;
        public String name;
    }
}
