/*
 * Holds the two ints of the pair; both are 0 until set.
 */
package obnonia.qlmobile.config;

/** "退市跳转" of an f_ section: "funcId,jumpId". */
public class ExitJump {
    public int funcId;
    public int jumpId;
}
