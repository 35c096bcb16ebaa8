/*
 * One list of DialogItem entries, starting empty, never null.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

/** The dialogs of [f_121]. */
public class DialogConfig {
    public ArrayList<DialogItem> dialogs = new ArrayList<>();
}
