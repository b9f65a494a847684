/*
 * Keeps a registry of Tag objects in one list and finds or removes them by identifier or by name,
 * each with a Guid and a String overload. Every access to the list in these methods holds the
 * list's own lock. Adding and removeTag mark RenderStats dirty on every call; the search-based
 * removals mark it only when a tag is actually removed. Each lookup and removal scans in insertion
 * order and acts on the first match, so when two tags share a name, the older one wins.
 */
package com.evnerio.granny7.Engines.Engine.TagSystem;

import render.RenderStats;

import app.text.Guid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import inspector.Inspectable;

public class TagSystem {
    /**
     * Public, so code outside this class that changes the list should also synchronize on it to
     * stay consistent with these methods.
     */
    @Inspectable
    public final List<Tag> tags;

    public TagSystem(){
        tags = new ArrayList<>();
    }

    /**
     * An empty name is rejected with NullPointerException as well; a name already in use is not
     * checked, so duplicates are allowed.
     */
    public void addTag(Guid name){
        if(name == null || name.isEmpty()) throw new NullPointerException("Name cant be empty or null");
        synchronized (tags){
            tags.add(new Tag(name));
        }
        // Called after the lock is released, so the lock is never held while RenderStats runs.
        RenderStats.getInstance().markDirty();
    }

    public void addTag(String name){
        if(name == null || name.isEmpty()) throw new NullPointerException("Name cant be empty or null");
        synchronized (tags){
            tags.add(new Tag(name));
        }
        RenderStats.getInstance().markDirty();
    }

    /**
     * Marks dirty even when the tag was not in the list.
     */
    public void removeTag(Tag tag){
        Objects.requireNonNull(tag, "Can't delete a null tag");
        synchronized (tags){
            tags.remove(tag);
        }
        RenderStats.getInstance().markDirty();
    }

    /**
     * The break after removing is needed because remove shifts the later elements down; it also
     * limits the call to the first matching tag.
     */
    public void removeTagByGuid(Guid guid){
        if(guid == null || guid.isEmpty()) throw new NullPointerException("GUID cant be empty or null");
        synchronized (tags){
            for(int i = 0; i < tags.size(); i++){
                if(tags.get(i).getGuid().equalsGuid(guid)) {
                    tags.remove(i);
                    RenderStats.getInstance().markDirty();
                    break;
                }
            }
        }
    }

    /**
     * Compares with matches on the raw string, while getTagByGuid(String) wraps the string in a
     * Guid and uses equalsGuid.
     */
    public void removeTagByGuid(String guid){
        if(guid == null || guid.isEmpty()) throw new NullPointerException("GUID cant be empty or null");
        synchronized (tags) {
            for(int i = 0; i < tags.size(); i++){
                if(tags.get(i).getGuid().matches(guid)) {
                    tags.remove(i);
                    RenderStats.getInstance().markDirty();
                    break;
                }
            }
        }
    }

    public void removeTagByName(Guid name){
        if(name == null || name.isEmpty()) throw new NullPointerException("name cant be empty or null");
        synchronized (tags){
            for(int i = 0; i < tags.size(); i++){
                if(tags.get(i).getName().equalsGuid(name)) {
                    tags.remove(i);
                    RenderStats.getInstance().markDirty();
                    break;
                }
            }
        }
    }

    public void removeTagByName(String name){
        if(name == null || name.isEmpty()) throw new NullPointerException("name cant be empty or null");
        synchronized (tags){
            for(int i = 0; i < tags.size(); i++){
                if(tags.get(i).getName().matches(name)) {
                    tags.remove(i);
                    RenderStats.getInstance().markDirty();
                    break;
                }
            }
        }
    }

    /**
     * Reads the size once under the lock and returns the first tag whose identifier matches, or
     * null when there is none.
     */
    public Tag getTagByGuid(Guid guid){
        if(guid == null || guid.isEmpty()) throw new NullPointerException("GUID cant be empty or null");
        synchronized (tags){
            int size = tags.size();
            for(int i = 0; i < size; i++){
                Tag tag = tags.get(i);
                if(tag.getGuid().equalsGuid(guid)) return tag;
            }
        }
        return null;
    }

    public Tag getTagByGuid(String guid){
        if(guid == null || guid.isEmpty()) throw new NullPointerException("GUID cant be empty or null");
        synchronized (tags){
            // A new Guid is built from the string on every call, then compared with equalsGuid
            // like the Guid overload.
            Guid g = new Guid(guid);
            int size = tags.size();
            for(int i = 0; i < size; i++){
                Tag tag = tags.get(i);
                if(tag.getGuid().equalsGuid(g)) return tag;
            }
        }
        return null;
    }

    public Tag getTagByName(Guid name){
        if(name == null || name.isEmpty()) throw new NullPointerException("name cant be empty or null");
        synchronized (tags){
            int size = tags.size();
            for(int i = 0; i < size; i++){
                Tag tag = tags.get(i);
                if(tag.getName().equalsGuid(name)) return tag;
            }
        }
        return null;
    }

    /**
     * Like removeTagByName(String), this uses matches on the string instead of building a Guid.
     */
    public Tag getTagByName(String name){
        if(name == null || name.isEmpty()) throw new NullPointerException("name cant be empty or null");
        synchronized (tags){
            int size = tags.size();
            for(int i = 0; i < size; i++){
                Tag tag = tags.get(i);
                if(tag.getName().matches(name)) return tag;
            }
        }
        return null;
    }
}
