/*
 * Holds the saved regions of the instanced placement system plus its item count and active layout
 * settings, and reads and writes them as JSON. load refills the coordinate lookup map from
 * regionList after parsing so each region can be found by its coords; if two regions share coords,
 * the later one in the list wins.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2;

import com.google.gson.JsonSyntaxException;

import host.EngineHost;

import fileio.JsonFiles;

import inspector.Inspectable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFile implements Serializable {

	@Inspectable
	public final List<Region> regionList = new ArrayList<Region>();
	public final Map<Coords, Region> regionsByCoords = new HashMap<Coords, Region>();

	@Inspectable
	public int hpoCount;

	@Inspectable
	public int activeWidth, activeMaxElementsPerChunk, activeMaxVerticesPerChunk;

	public static void save(DataFile dataFile, String path) {
        JsonFiles.writeFile(path, JsonFiles.getGson().toJson(dataFile), EngineHost.getContext());
    }

	public static DataFile load(String path) {
		DataFile dataFile;
		try {
			// Returns null when reading throws JsonSyntaxException.
			dataFile = JsonFiles.getGson().fromJson(JsonFiles.readFile(path), DataFile.class);
		} catch (JsonSyntaxException e) {
			return null;
		}

		// A null parse result is returned as is, without filling the map.
		if(dataFile != null) {
			for (int i = 0; i < dataFile.regionList.size(); i++) {
				Region region = dataFile.regionList.get(i);
				dataFile.regionsByCoords.put(region.getCoords(), region);
			}
		}

		return dataFile;
	}

	/**
	 * The active layout settings are left unchanged.
	 */
	public void clear() {
		regionList.clear();
		regionsByCoords.clear();
		hpoCount = 0;
	}
}
