/*
 * Holds one calendar day in fields that TimeUtil fills in.
 */
package obnonia.qlmobile.tools;

/** A day as DatePicker takes it: the month counts from 0 (January). */
public class DateParts {
    public int year;
    public int month;
    public int day;
}
