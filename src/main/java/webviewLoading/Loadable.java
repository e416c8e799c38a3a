/*
 * Two callbacks, one for a back action, one for reloading.
 */
package webviewLoading;

public interface Loadable {
    void onBackClick();
    void onReloadClick();
}
