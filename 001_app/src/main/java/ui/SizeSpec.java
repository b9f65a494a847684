/*
 * Mutable pair of a size and a SizeMode; the with methods change this object and return it for
 * chaining instead of making copies.
 */
package ui;

public class SizeSpec {
    public int size;
    public SizeModeMapper.SizeMode mode;

    /**
     * Leaves mode null, so getPixels throws until a mode is set.
     */
    public SizeSpec() {
    }

    public SizeSpec(int size, SizeModeMapper.SizeMode mode) {
        this.size = size;
        this.mode = mode;
    }

    public int getSize() {
        return size;
    }

    public int getPixels(){
        return SizeModeMapper.toPixels(size,mode);
    }

    public SizeModeMapper.SizeMode getMode() {
        return mode;
    }

    public SizeSpec withSizeAndMode(int size, SizeModeMapper.SizeMode mode){
        this.size = size;
        this.mode = mode;
        return this;
    }

    public SizeSpec withSize(int size){
        this.size = size;
        return this;
    }

    public SizeSpec withMode(SizeModeMapper.SizeMode mode){
        this.mode = mode;
        return this;
    }
}
