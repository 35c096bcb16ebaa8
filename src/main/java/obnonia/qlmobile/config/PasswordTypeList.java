/*
 * Groups the texts of the password screens: change-type names and types, field labels for the two
 * password kinds, lock timeout choices and hints. The constructor calls reset, which creates every
 * list and holder, so no field is null. The strings inside PasswordTexts, Timeout and Hints stay
 * null until filled.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

/** Password change types ([f_120]), lock timeout options ([f_2]) and hints ([f_122]). */
public class PasswordTypeList {
    public ArrayList<String> names;
    public ArrayList<String> types;
    public PasswordTexts tradePwd; // type 1
    public PasswordTexts fundPwd; // type 2
    public Timeout timeout;
    public Hints hints;

    /** Labels and hints of the old/new/confirm password fields of one type. */
    public static class PasswordTexts {
        public String name;
        public int type;
        public String oldLabel;
        public String oldHint;
        public String newLabel;
        public String newHint;
        public String confirmLabel;
        public String confirmHint;
    }

    /** Lock timeout choices: labels and values stay index-aligned. */
    public static class Timeout {
        public String defaultText;
        public String defaultValue;
        /**
         * labels.get(i) is shown for values.get(i); adding to one list without the other breaks
         * that pairing.
         */
        public ArrayList<String> labels = new ArrayList<>();
        public ArrayList<String> values = new ArrayList<>();
    }

    public static class Hints {
        public String name;
        public String idHint;
    }

    public PasswordTypeList() {
        reset();
    }

    /**
     * Creates new objects instead of clearing the old ones, so holders handed out earlier keep
     * their values.
     */
    public void reset() {
        this.names = new ArrayList<>();
        this.types = new ArrayList<>();
        this.tradePwd = new PasswordTexts();
        this.fundPwd = new PasswordTexts();
        this.timeout = new Timeout();
        this.hints = new Hints();
    }
}
