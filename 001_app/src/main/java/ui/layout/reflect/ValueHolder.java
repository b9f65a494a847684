/*
 * Holds an integer value with a size unit, which can be reset and asked which units it supports.
 */
package ui.layout.reflect;

import ui.SizeModeMapper.SizeMode;

public interface ValueHolder {

    public abstract void reset();

    public abstract boolean supportsUnit(SizeMode unitType);

    public abstract int getValue();

    public abstract SizeMode getUnitType();

    public abstract void setValue(int value);

    public abstract void setUnitType(SizeMode unitType);
}
