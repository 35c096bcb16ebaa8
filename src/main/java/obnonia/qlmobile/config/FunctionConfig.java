/*
 * Keeps parallel name and code lists; add appends to both, so names.get(i) is the name of
 * codes.get(i).
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

/** The c1..c10 entries of an f_ section: names and codes, index-aligned. */
public class FunctionConfig {
    public ArrayList<String> names;
    public ArrayList<Integer> codes;

    /**
     * Must run before add, because both lists are null until then; it also drops all earlier
     * entries.
     */
    public void reset() {
        this.names = new ArrayList<>();
        this.codes = new ArrayList<>();
    }

    public void add(String name, int code) {
        this.names.add(name);
        this.codes.add(code);
    }
}
