/*
 * Plugs NavAgent into Gson, handing both directions to the agent's own toJson and fromJson so the
 * saved int color is refreshed on write and applied on read.
 */
package com.evnerio.granny7.Engines.Engine.BraneVan;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AgentSerializer implements JsonSerializer<NavAgent>, JsonDeserializer<NavAgent> {
    @Override
    public JsonElement serialize(NavAgent navAgent, Type type, JsonSerializationContext jsonSerializationContext) {
        if(navAgent == null) return null;
        return navAgent.toJson();
    }

    @Override
    public NavAgent deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // Turns the tree back into text for fromJson, which returns null on a syntax error.
        return NavAgent.fromJson(jsonElement.toString());
    }
}
