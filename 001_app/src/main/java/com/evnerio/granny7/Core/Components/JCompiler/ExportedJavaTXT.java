/*
 * Serializable record that wraps a text payload with an optional author, a version string that
 * defaults to "1", and a validation string. Both constructors set validateString to the
 * DEFAULT_VALIDATE_STRING constant. The author stays null when the one-argument constructor is
 * used.
 */
package com.evnerio.granny7.Core.Components.JCompiler;

import java.io.Serializable;

import inspector.Inspectable;

public class ExportedJavaTXT implements Serializable {

    public static final String DEFAULT_VALIDATE_STRING = "&e4@j#sseg77@#*f$#eq5!68#@asd@#%64aa!54@";

    @Inspectable
    public String version = "1";

    @Inspectable
    public String validateString = null;

    @Inspectable
    public String txt;

    @Inspectable
    public String author;

    public ExportedJavaTXT(String txt) {
        this.txt = txt;
        this.validateString = DEFAULT_VALIDATE_STRING;
    }

    public ExportedJavaTXT(String txt, String author) {
        this.txt = txt;
        this.author = author;
        this.validateString = DEFAULT_VALIDATE_STRING;
    }
}
