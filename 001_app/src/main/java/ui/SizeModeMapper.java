/*
 * Converts SUnitType and SizeMode by constant name, so both enums need the same names. It also
 * turns a size into pixels for the two modes that carry an absolute size.
 */
package ui;

import JAVARuntime.SUnitType;

import math.MathUtil;

public class SizeModeMapper {
    public static SizeMode toSizeMode(SUnitType type){
        return SizeMode.valueOf(type.toString());
    }

    public static SUnitType toUnitType(SizeMode mode){
        return SUnitType.valueOf(mode.toString());
    }

    public static int toPixels(int size, SizeMode mode){
        switch (mode)
        {
            case Pixel:
                return size;
            case DIP:
                return MathUtil.dipToPixels(size);
            // MatchParent, WrapContent and MatchConstraint give 0, and a null mode throws
            // NullPointerException at the switch.
            default:
                return 0;
        }
    }

    public enum SizeMode{
        Pixel,DIP,MatchParent,WrapContent,MatchConstraint;
        public static SizeMode[] allModes(){
            return new SizeMode[]{Pixel,DIP,MatchParent,WrapContent,MatchConstraint};
        }
    }
}
