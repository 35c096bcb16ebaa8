/*
 * AsyncLoader calls at most one of these per load, always on the main thread.
 */
package obnonia.qlmobile.cert;

/** The answer of an AsyncLoader: the loaded text, or why it could not be loaded. */
public interface KeyCallback {
    void onSuccess(String text);

    void onFailure(Throwable t);
}
