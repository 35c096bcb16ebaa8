/*
 * Plain record: the booleans start false, the strings null and dialogType 0 until set.
 */
package obnonia.qlmobile.config;

/** One dialog of [f_121] (keys requestN, typeN, nameN, gdzhN, contentfileN, showstatusN). */
public class DialogItem {
    public boolean requestFlag;
    public int dialogType;
    public String dialogName;
    public boolean gdzhFlag;
    public String contentFile;
    public boolean showStatus;
}
