/*
 * Each call returns a fresh AsyncLoader with its own main-thread Handler.
 */
package obnonia.qlmobile.cert;

/** Makes the loader that the login and the order screen fetch QLMobile.cityUrl with. */
public class LoaderFactory {
    public static AsyncLoader create() {
        return new AsyncLoader();
    }
}
