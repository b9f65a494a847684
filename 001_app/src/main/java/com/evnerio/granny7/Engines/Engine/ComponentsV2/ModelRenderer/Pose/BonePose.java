package com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.Pose;

import java.io.Serializable;

/**
 * One bone of a saved Pose, serialized with it.
 */
public class BonePose implements Serializable {
}
