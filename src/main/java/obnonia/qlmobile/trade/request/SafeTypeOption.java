/*
 * Built from one comma-separated line: field 1 becomes the name, and field 2, read as an int,
 * becomes the type.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.tools.TextTimeUtils;

/** A login security option "name,type" (1 = none, 4 = dynamic password, 5 = one-time password). */
public class SafeTypeOption {
    public String name;
    public int type;

    public SafeTypeOption(String line) {
        this.name = TextTimeUtils.extractLine(line, 1, ',');
        this.type = TextTimeUtils.extractLineInt(line, 2, ',');
    }
}
