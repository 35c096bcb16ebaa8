package obnonia.qlmobile.net;

/**
 * The push channel. The code in this tree only creates it.
 */
public class PushClient {
}
