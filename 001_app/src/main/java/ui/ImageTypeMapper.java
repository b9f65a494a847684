/*
 * Converts between SImageType and ImageMode by constant name, so both enums must keep matching
 * names or valueOf throws IllegalArgumentException.
 */
package ui;

import JAVARuntime.SImageType;

public class ImageTypeMapper {
    public static ImageMode toMode(SImageType type){
        return ImageMode.valueOf(type.toString());
    }
    public static SImageType toImageType(ImageMode mode){
        return SImageType.valueOf(mode.toString());
    }

    public enum ImageMode{
        Simple,Sliced;
        public static ImageMode[] allModes(){
            return new ImageMode[]{Simple, Sliced};
        }
    }
}
