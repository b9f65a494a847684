package com.evnerio.granny7.Core.Components.JCompiler;

import java.io.Serializable;

/**
 * An entry of the script dictionary (compiled/rtdic.config): a script's class name (without the
 * JAVARuntime package), its source file and its meta folder.
 */
public class ClassDic implements Serializable {
    public String className;
    public String filePath;
    public String metaFolder;
}
