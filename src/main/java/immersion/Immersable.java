/*
 * Both immersive activities use this to tint the status bar with a color value or a color
 * resource.
 */
package immersion;

public interface Immersable {

    void setStatusBarColor(int color);

    void setStatusBarColorRes(int colorRes);

}
