/*
 * Keeps one generated identifier, a name that can change, and an ordered list of game objects that
 * carry the tag. The identifier comes from StringUtils.generateGuid once in each constructor and
 * is final; the name stays null only when the no-argument constructor is used. Only
 * containsGameObject, getGameObjectAt and getSafeGameObjectCount lock the list; adding, removing,
 * getGameObject and getGameObjectCount do not.
 */
package com.evnerio.granny7.Engines.Engine.TagSystem;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import app.text.Guid;

import strings.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import inspector.Inspectable;

public class Tag {
    @Inspectable
    private final Guid guid;
    @Inspectable
    private Guid name;
    /**
     * Being public and final, this one list object is also the monitor the synchronized readers
     * lock on; transient keeps it out of Java serialization.
     */
    public final transient List<GameObject> gameObjects;

    /**
     * Leaves name null, so getName returns null until setName is called.
     */
    public Tag() {
        guid = new Guid(StringUtils.generateGuid());
        gameObjects = new ArrayList<>();
    }

    public Tag(Guid name) {
        this.guid = new Guid(StringUtils.generateGuid());
        gameObjects = new ArrayList<>();
        this.name = name;
    }

    public Tag(String name) {
        this.guid = new Guid(StringUtils.generateGuid());
        gameObjects = new ArrayList<>();
        this.name = new Guid(name);
    }

    /**
     * Duplicates are kept: adding the same object twice stores it twice, and removeGameObject
     * drops only the first occurrence.
     */
    public void addGameObject(GameObject gameObject){
        Objects.requireNonNull(gameObject, "gameObject can't be null");
        gameObjects.add(gameObject);
    }

    public Guid getGuid(){
        return guid;
    }

    public Guid getName(){
        return name;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to count minus one.
     */
    public GameObject getGameObject(int index){
        return gameObjects.get(index);
    }

    public int getGameObjectCount(){
        return gameObjects.size();
    }

    public void removeGameObject(GameObject gameObject){
        Objects.requireNonNull(gameObject, "gameObject can't be null");
        gameObjects.remove(gameObject);
    }

    public void setName(Guid name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = new Guid(name);
    }

    /**
     * The lock only orders this read against other code that also synchronizes on gameObjects.
     */
    public boolean containsGameObject(GameObject gameObject){
        synchronized (gameObjects){
            return gameObjects.contains(gameObject);
        }
    }

    public GameObject getGameObjectAt(int index){
        synchronized (gameObjects){
            return gameObjects.get(index);
        }
    }

    public int getSafeGameObjectCount(){
        synchronized (gameObjects){
            return gameObjects.size();
        }
    }
}
