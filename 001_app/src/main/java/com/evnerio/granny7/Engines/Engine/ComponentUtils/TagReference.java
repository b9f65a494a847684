/*
 * Refers to a tag by guid and finds it in the tag list of RenderStats when asked, caching the
 * result. getTag checks the cached tag's guid against the stored one, so setting a new guid alone
 * is enough to force a fresh lookup on the next read.
 */
package com.evnerio.granny7.Engines.Engine.ComponentUtils;

import com.evnerio.granny7.Engines.Engine.TagSystem.Tag;

import app.text.Guid;

import inspector.Inspectable;

import java.io.Serializable;

import render.RenderStats;

public class TagReference implements Serializable {
    @Inspectable
    public Guid guid = null;
    public Tag cachedTag = null;

    public TagReference() {

    }

    public TagReference(Guid guid) {
        this.guid = guid;
    }

    @Override
    public TagReference clone() {
        return new TagReference(Guid.copyOf(this.guid));
    }

    public Guid getGuid() {
        return this.guid;
    }

    public Tag getTag() {
        if (guid == null || guid.isEmpty()) {
            cachedTag = null;
        } else {
            if (cachedTag == null || !cachedTag.getGuid().equalsGuid(guid)) {
                cachedTag = RenderStats.getInstance().getTags().getTagByGuid(guid);
            }
        }
        return cachedTag;
    }

    public boolean hasTag(Tag tag) {
        Tag myTag = getTag();
        // Compares by object identity, not by name or guid.
        return myTag != null ? myTag == tag : false;
    }

    public boolean hasTagNamed(String name) {
        Tag myTag = getTag();
        // name is used as a regular expression against the whole tag name, so "Enemy.*" matches
        // "EnemyBoss" and a plain name must match exactly.
        return myTag != null ? myTag.getName().matches(name) : false;
    }

    public void setTag(Tag tag) {
        // The given tag is cached as is, without a registry lookup.
        this.cachedTag = tag;
        this.guid = tag != null ? tag.getGuid().clone() : null;
    }

    public void setGuid(Guid guid) {
        this.guid = guid;
    }


    public void setGuidFromString(String s) {
        this.guid = new Guid(s);
    }

    public void setTagByGuid(Guid guid) {
        Tag tag = RenderStats.getInstance().getTags().getTagByGuid(guid);

        if (tag != null) {
            // Stores the tag's own Guid instance, where setTag stores a clone; a guid that is not
            // found clears both fields.
            this.guid = tag.getGuid();
            cachedTag = tag;
        } else {
            cachedTag = null;
            this.guid = null;

        }
    }

    public void setTagByName(String name) {
        Tag tag = RenderStats.getInstance().getTags().getTagByName(name);
        if (tag != null) {
            // As with setTagByGuid, an unknown name leaves no guid and no cached tag.
            this.guid = tag.getGuid();
            cachedTag = tag;
        } else {
            cachedTag = null;
            this.guid = null;
        }
    }
}
