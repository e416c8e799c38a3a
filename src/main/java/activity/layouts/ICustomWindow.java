package activity.layouts;

/**
 * A window whose style (a JSON object text) the page can read and change.
 */
public interface ICustomWindow {
    String getWindowStyle();

    void setWindowStyle(String style);
}
