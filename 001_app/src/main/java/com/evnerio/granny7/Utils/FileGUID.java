/*
 * Holds a serializable, inspectable GUID string. The constructor ignores both arguments and sets
 * it to null, and isValid returns true whatever context it is given.
 */
package com.evnerio.granny7.Utils;

import android.content.Context;

import java.io.Serializable;

import inspector.Inspectable;

public class FileGUID implements Serializable {

    @Inspectable
    private String guid;

    public static final String EMPTY = "";

    public FileGUID(String path,Context context) {
        guid = null;
    }

    public boolean isValid(Context context) throws Exception {
        boolean perfect = true;
        return perfect;
    }


}
