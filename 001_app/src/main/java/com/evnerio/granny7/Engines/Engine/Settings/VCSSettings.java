/*
 * Serializable, inspector-editable VCS options: enabled by default, with a maximum disk usage of
 * 2048.
 */
package com.evnerio.granny7.Engines.Engine.Settings;

import java.io.Serializable;

import inspector.Inspectable;

public class VCSSettings implements Serializable
{

    @Inspectable
    public boolean enableVCS = true;
    @Inspectable
    public int maximumVCSDiskUsage = 1024*2;

}
