package com.evnerio.granny7.Engines.Engine.Animation;

import app.animation.AnimationHandle;

import java.io.Serializable;
import java.util.Objects;

import inspector.Inspectable;

/**
 * Ties an animation file name to its loaded animation and handle. The flag and gallery path are
 * only stored and read here.
 */
public class AnimationEntry implements Serializable {
    @Inspectable
    public boolean compilled;
    @Inspectable
    public String file;
    @Inspectable
    public String origName;
    public String originalFile;
    public AnimationHandle wrapper;
    public Animation animation;

    @Inspectable
    public boolean isMixamo;
    @Inspectable
    public String mixamoGalleryPath;

    /**
     * Creates a new animation entry wrapping the given animation.
     * Takes the file and short name from the animation and keeps a copy of it.
     *
     * @param source the animation to wrap
     */
    public AnimationEntry(Animation source) {
        Objects.requireNonNull(source);
        // The handle wraps source itself, while animation holds a copy. Edits to source after
        // construction reach the handle but not getAnimation().
        this.wrapper = new AnimationHandle(source);
        file = source.getName();
        origName = source.getShortName();
        // originalFile keeps the name at creation; setFile changes only file.
        originalFile = file;
        this.animation = source.copy();
    }

    /**
     * Only the file name is set; animation and wrapper stay null until assigned.
     */
    public AnimationEntry(String name){
        this.file = name;
    }

    public AnimationEntry(String name, boolean isMixamo, String mixamoGalleryPath){
        this.file = name;
        this.isMixamo = isMixamo;
        this.mixamoGalleryPath = mixamoGalleryPath;
    }

    @Override
    public AnimationEntry clone() {
        // Carries over only file; every other field is left at its default.
        return new AnimationEntry(this.file);
    }

    public Animation getAnimation() {
        return animation;
    }

    public AnimationHandle getWrapper() {
        return wrapper;
    }

    public String getFile() {
        return file;
    }

    public String getOrigName() {
        return origName;
    }

    public boolean isCompilled() {
        return compilled;
    }

    public void setWrapper(AnimationHandle wrapper) {
        this.wrapper = wrapper;
    }

    public void setCompilled(boolean compilled) {
        this.compilled = compilled;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setOrigName(String origName) {
        this.origName = origName;
    }
}
