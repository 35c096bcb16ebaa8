/*
 * Holds the parsed layout of one f_ function section: request and jump ids in Func, plus names and
 * codes of its c and d columns. reset must run before the object is used, because only reset
 * creates Func and the collections; until then every field is null. After reset the four name/code
 * arrays stay null until they are filled, and dFromC is false.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;
import java.util.HashMap;

/** Function and column layout of an f_ section (func, jumps, c and d columns). */
public class ColumnConfig {
    public Func func;
    public CharSequence[] cNames;
    public int[] cCodes;
    public CharSequence[] dNames;
    public int[] dCodes;
    /**
     * Looks up a d-column name by its int code.
     */
    public HashMap<Integer, String> dCodeNames;
    /**
     * A flat list of codes, next to groups, which splits them per c column.
     */
    public ArrayList<Integer> allCodes;
    public ArrayList<ArrayList<Integer>> groups; // codes of each c column
    public boolean dFromC; // no dn: the d arrays follow the c columns

    /** The request ids and jump targets of the function. */
    public static class Func {
        public int funcId;
        public int funcSubId;
        public String cTitle;
        public String dTitle;
        public int jumpId;
        public int jumpSubId;
        public int usJumpId;
        public int usJumpSubId;
        public int shJumpId;
        public int shJumpSubId;
        public int szJumpId;
        public int szJumpSubId;
        public int bJumpId;
        public int bJumpSubId;
        public int queryType; // 0 = normal, 1 = history
        public int startDate;
        public int endDate;
        public boolean calcMarketValue;
        public int buyJumpId;
        public int buyJumpSubId;
        public int sellJumpId;
        public int sellJumpSubId;
        public int usBuyJumpId;
        public int usBuyJumpSubId;
        public int usSellJumpId;
        public int usSellJumpSubId;
    }

    public void reset() {
        // A fresh Func zeroes every id, date and flag, so nothing from a previous section
        // survives.
        this.func = new Func();
        // The arrays go back to null, not to empty arrays, so readers must check for null before
        // indexing.
        this.cNames = null;
        this.cCodes = null;
        this.dNames = null;
        this.dCodes = null;
        this.dCodeNames = new HashMap<>();
        this.allCodes = new ArrayList<>();
        this.groups = new ArrayList<>();
        this.dFromC = false;
    }
}
