/*
 * Stand-in for the AndroidImagePicker library's image item (com.pizidea.imagepicker, not
 * served): the path of a chosen image.
 */
package com.pizidea.imagepicker.bean;

public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
