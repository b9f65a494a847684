/*
 * Notified of layout changes, asked whether a size unit is accepted, and told when that unit
 * changes.
 */
package ui.layout.reflect;

import ui.SizeModeMapper.SizeMode;

public interface LayoutCallback {

    public abstract void onLayoutChanged();

    public abstract boolean acceptsUnit(SizeMode unitType);

    public abstract void onUnitChanged(SizeMode unitType);
}
