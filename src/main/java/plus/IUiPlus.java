/*
 * UI helper contract reached through IEcmsPlus.ui(): show a waiting indicator with text.
 */
package plus;

public interface IUiPlus {
	void showWaiting(String waiting);
}
