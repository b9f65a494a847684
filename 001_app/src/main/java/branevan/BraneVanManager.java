/*
 * Gathers collider tiles and navigation agents from the current scene on each frame and runs nav
 * mesh bakes on a worker thread. onUpdate, driven by a frame hook, merges queued tiles, drops dead
 * tiles, syncs agents and bakers with the scene, and then, if a rebuild is pending, claims baking
 * and posts tick to WorkerPool. The worker bakes every baker, and a task on the main thread then
 * stores the source and clears baking. Every sync step returns early while baking is set, so the
 * lists the worker reads do not change under it.
 */
package branevan;

import android.util.Log;

import render.RenderStats;

import com.evnerio.granny7.Engines.Engine.BraneVan.NavAgent;

import app.concurrent.WorkerPool;
import app.scene2.EngineState;

import frame.FrameHooks;
import frame.FrameListener;

import timing2.FrameTimer;

import org.recast4j.recast.geom.InputGeomProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BraneVanManager {
    public static final String TAG = "BraneVan";

    /**
     * tiles changes only in onUpdate steps while baking is clear; other callers fill queuedTiles
     * and staleTiles under their own locks, and those are merged into or removed from tiles on the
     * frame.
     */
    public static final List<TileInput> tiles = new ArrayList<>();
    public static final List<TileInput> queuedTiles = new ArrayList<>();
    public static final List<TileInput> staleTiles = new ArrayList<>();

    public static final List<NavAgent> agents = new ArrayList<>();
    public static final List<AgentNavBaker> agentBakers = new ArrayList<>();

    /**
     * Filled only by collectBakers, so a baker from getOrCreateBaker is not found here until that
     * step runs.
     */
    public static final Map<NavAgent, AgentNavBaker> bakerByAgent = new HashMap<>();
    public static final List<AgentNavBaker> newBakers = new ArrayList<>();
    public static final List<NavAgent> removedAgents = new ArrayList<>();

    /**
     * A requestRebuild made during a bake stays set and starts another bake once baking clears.
     */
    public static final AtomicBoolean needsRebuild = new AtomicBoolean();
    public static final AtomicBoolean needsBake = new AtomicBoolean();
    public static InputGeomProvider braneVanData;

    static {
        // Runs onUpdate on every frame once this class is initialized.
        FrameHooks.register(new FrameListener() {
            @Override
            public void onFrame() {
                onUpdate();
            }
        });
    }

    public static boolean enabled;

    public static void tick() {
        bake();
    }

    public static InputGeomProvider setBraneVanData(InputGeomProvider source) {
        braneVanData = source;
        return source;
    }

    /**
     * Set by onUpdate before posting work and cleared only by the main-thread task at the end of
     * bake, so it spans the whole worker run.
     */
    public static final AtomicBoolean baking = new AtomicBoolean();

    public static AtomicBoolean getBakingFlag() {
        return baking;
    }

    public static void addTile(TileInput tileInput) {
        synchronized (queuedTiles) {
            queuedTiles.add(tileInput);
        }
    }

    /**
     * Builds a fresh TileGeomProvider over tiles when needsBake was set (clearing it) or no source
     * is stored; otherwise it reuses braneVanData. Empty tiles give null, which releases every
     * baker instead of baking, and with no agents neither happens.
     */
    public static void bake() {
        InputGeomProvider source = braneVanData;
        if (needsBake.compareAndSet(true, false) || source == null) {
            if (!tiles.isEmpty()) {
                source = new TileGeomProvider(tiles);
            } else {
                source = null;
            }
        }
        if (!agents.isEmpty()) {
            if (source != null) {
                for (int i = 0; i < agentBakers.size(); i++) {
                    AgentNavBaker baker = agentBakers.get(i);
                    try {
                        baker.bake(source);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                for (int i = 0; i < agentBakers.size(); i++) {
                    AgentNavBaker baker = agentBakers.get(i);
                    baker.release();
                }
            }
        }
        // The source is stored before the flag is cleared, and both happen only after every baker
        // has returned.
        final InputGeomProvider finalSource = source;
        RenderStats.runOnMainThread(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                setBraneVanData(finalSource);
                getBakingFlag().set(false);
            }
        });
    }

    /**
     * Returns the registered baker, or queues a new one in newBakers; collectBakers keeps only the
     * first queued baker per agent.
     */
    public static AgentNavBaker getOrCreateBaker(NavAgent agent) {
        AgentNavBaker baker = bakerByAgent.get(agent);
        if (baker != null) {
            return baker;
        }
        baker = new AgentNavBaker(agent);
        newBakers.add(baker);
        return baker;
    }

    public static void log(Class cls, String message) {
        if (enabled) Log.d(TAG, cls.getSimpleName() + ": " + message);
    }

    public static void onUpdate() {
        // The later steps read the scene's agentList and rely on this check.
        if (EngineState.currentWorld == null || EngineState.currentWorld.getScene() == null) return;
        collectTiles();
        removeStaleTiles();

        registerAgents();
        removeStaleAgents();
        collectBakers();

        if (needsRebuild.get()) {
            // compareAndSet keeps bakes from overlapping; needsRebuild is cleared only when work
            // is posted, so a frame that finds a bake running leaves the request pending.
            if (baking.compareAndSet(false, true)) {
                needsRebuild.set(false);
                WorkerPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        BraneVanManager.tick();
                    }
                });
            }
        }
    }

    /**
     * needsBake forces the source to be rebuilt from tiles instead of reusing braneVanData.
     */
    public static void requestRebuild() {
        needsBake.set(true);
        needsRebuild.set(true);
    }

    public static void addStaleTile(TileInput tile) {
        synchronized (staleTiles) {
            staleTiles.add(tile);
        }
    }

    public static void onAgentRemoved(NavAgent agent) {

    }

    public static void warnIfSlow() {
        if (FrameTimer.fps <= 30) return;
        baking.get();
    }

    public static void registerAgents() {
        if (baking.get()) return; // Do not register any new agents while we are baking!
        List<NavAgent> navAgents = EngineState.currentWorld.getScene().agentList;
        // Agents are matched by identity; null entries are skipped, and each new agent gets a
        // baker queued.
        for (int i = 0; i < navAgents.size(); i++) {
            NavAgent agent = navAgents.get(i);
            if (agent == null) continue;

            boolean contains = false;
            for (int j = 0; j < agents.size(); j++) {
                if (agents.get(j) == agent) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                agents.add(agent);
                getOrCreateBaker(agent);
            }
        }
    }

    public static void collectTiles() {
        synchronized (queuedTiles) {
            // While baking, queued tiles wait for a later frame; merging sets both flags so the
            // bake builds a new source from tiles.
            if (queuedTiles.isEmpty() || baking.get()) return;
            needsRebuild.set(true);
            needsBake.set(true);
            tiles.addAll(queuedTiles);
            queuedTiles.clear();
        }
    }

    public static void collectBakers() {
        synchronized (newBakers) {
            if (newBakers.isEmpty() || baking.get()) return;
            for (int i = 0; i < newBakers.size(); i++) {
                AgentNavBaker baker = newBakers.get(i);
                if (baker == null) continue;

                boolean contains = bakerByAgent.get(baker.agent) != null;
                if (!contains) {
                    agentBakers.add(baker);
                    bakerByAgent.put(baker.agent, baker);
                }
            }
            newBakers.clear();
        }
    }

    public static void removeStaleAgents() {
        if (baking.get()) return;
        // An agent missing from the scene's list, compared by identity, is marked dirty and queued
        // for removal.
        for (int i = 0; i < agents.size(); i++) {
            boolean contains;
            NavAgent agent = agents.get(i);
            contains = false;
            for (int j = 0; j < EngineState.currentWorld.getScene().agentList.size(); j++) {
                if (agent == EngineState.currentWorld.getScene().agentList.get(j)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                agent.dirty = true;
                removedAgents.add(agent);
            }
        }
        if (!removedAgents.isEmpty()) {
            for (int i = 0; i < removedAgents.size(); i++) {
                NavAgent agent = removedAgents.get(i);
                agents.remove(agent);
                // rescan until no baker of this agent is left
                outer:
                while (true) {
                    for (boolean b = true; b; b = false) {
                        for (int j = 0; j < agentBakers.size(); j++) {
                            AgentNavBaker baker = agentBakers.get(j);
                            if (baker.agent == agent) {
                                agentBakers.remove(baker);
                                bakerByAgent.remove(baker.agent);
                                continue outer;
                            }
                        }
                    }
                    break;
                }
            }
            removedAgents.clear();
        }
    }

    public static void removeStaleTiles() {
        synchronized (staleTiles) {
            if (baking.get()) return;
            // Tiles whose collider was collected join any tiles added by addStaleTile; each one is
            // removed from tiles, and any removal forces a new source and a rebuild.
            for (int i = 0; i < tiles.size(); i++) {
                TileInput tile = tiles.get(i);
                if (tile == null) continue;

                if (!tile.isColliderAlive()) {
                    staleTiles.add(tile);
                }
            }

            if (!staleTiles.isEmpty()) {
                for (int i = 0; i < staleTiles.size(); i++) {
                    TileInput tile = staleTiles.get(i);
                    tiles.remove(tile);
                }
                needsBake.set(true);
                needsRebuild.set(true);
                staleTiles.clear();
            }
        }
    }
}
