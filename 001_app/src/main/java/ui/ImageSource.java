/*
 * Accepts an ImageTypeMapper.ImageMode and offers a refresh call.
 */
package ui;

public interface ImageSource {
    void setMode(ImageTypeMapper.ImageMode mode);
    void refresh();
}
