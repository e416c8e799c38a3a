/*
 * A single save action that the viewer activity calls on whichever image page is current.
 */
package photoViewer;

public interface Savable {
    void onSave();
}
