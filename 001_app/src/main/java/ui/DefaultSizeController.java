/*
 * Base ValueHolder whose value, reset and unit accessors all throw a RuntimeException, so a
 * subclass must override each one it relies on; only supportsUnit works as it stands.
 */
package ui;

import ui.layout.reflect.ValueHolder;

public class DefaultSizeController implements ValueHolder {
    @Override
    public void setValue(int value){
        throw new RuntimeException("Override this method!");
    }

    @Override
    public int getValue(){
        throw new RuntimeException("Override this method!");
    }

    @Override
    public void reset(){
        throw new RuntimeException("Override this method!");
    }

    @Override
    public void setUnitType(SizeModeMapper.SizeMode mode){
        throw new RuntimeException("Override this method!");
    }

    @Override
    public SizeModeMapper.SizeMode getUnitType(){
        throw new RuntimeException("Override this method!");
    }

    /**
     * Accepts Pixel and DIP and rejects the three layout modes; a null mode matches none of the
     * checks and so also yields true.
     */
    @Override
    public boolean supportsUnit(SizeModeMapper.SizeMode mode) {
        if(mode == SizeModeMapper.SizeMode.MatchParent){
            return false;
        }
        if(mode == SizeModeMapper.SizeMode.WrapContent){
            return false;
        }
        if(mode == SizeModeMapper.SizeMode.MatchConstraint){
            return false;
        }
        return true;
    }
}
