/*
 * Holds the choice lists of the account-opening screen as name/code entries. Every list starts
 * empty, never null, and is filled in place.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

/** The [f_1006] account opening choices. */
public class AccountOpenConfig {
    /**
     * false until set, like every boolean field here.
     */
    public boolean showOrgCategory;
    public ArrayList<OrgCategory> orgCategories = new ArrayList<>();
    public ArrayList<CertType> orgCertTypes = new ArrayList<>();
    public ArrayList<CertType> certTypes = new ArrayList<>();
    public ArrayList<OpenFlag> openFlags = new ArrayList<>();
    public ArrayList<Gender> genders = new ArrayList<>();

    /**
     * OrgCategory keeps its code as an int, while the other three choice types keep theirs as
     * strings.
     */
    public static class OrgCategory {
        public String name;
        public int code;

        /**
         * Arguments come name first; CertType and Gender take code first, so the order matters
         * when adding.
         */
        public OrgCategory(String name, int code) {
            this.name = name;
            this.code = code;
        }
    }

    public static class CertType {
        public String code;
        public String name;

        public CertType(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    /**
     * OpenFlag carries a third free-text field, extra, next to code and name.
     */
    public static class OpenFlag {
        public String code;
        public String name;
        public String extra;

        public OpenFlag(String code, String name, String extra) {
            this.code = code;
            this.name = name;
            this.extra = extra;
        }
    }

    public static class Gender {
        public String code;
        public String name;

        public Gender(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }
}
