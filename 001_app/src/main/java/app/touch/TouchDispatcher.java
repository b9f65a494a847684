/*
 * Routes pointer nodes from InputHandler to registered PointerHandlers once per update. Handlers
 * are held weakly and added or removed through queues guarded by the registeredHandles lock, which
 * flushPending applies at the start of each update. A touchable pointer that already has entries
 * is only checked for leaving its handlers' bounds. Otherwise it is hit-tested, and the
 * highest-order accepting handler, along with any other visible handlers sharing its rect, gets an
 * entry. Entries whose node is null or inactive are pruned at the end. Every point test measures
 * the rect's or box's y up from viewBounds.bottom.
 */
package app.touch;

import display.Display;
import display.DisplayManager;
import app.geometry2.NormalizedRect;
import input.InputHandler;
import app.layout2.RectMargins;
import core.RenderStats;
import engine.ScreenInfo;
import app.scene.SceneNode;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TouchDispatcher {
    public static final boolean ENABLED = true;
    /**
     * Also serves as the lock for pending and pendingRemove, so registration calls from other
     * threads only touch the queues.
     */
    public final List<WeakHandle> registeredHandles = new ArrayList<>();
    /**
     * Handles queued by registerHandler. They are merged into registeredHandles, without
     * duplicates, on the next flushPending.
     */
    public final List<WeakHandle> pending = new ArrayList<>();

    public final List<PointerHandler> pendingRemove = new ArrayList<>();
    /**
     * Scratch list rebuilt by collectHits for each pointer and sorted ascending by getOrder, so
     * update walks it from the end.
     */
    public final List<PointerHandler> visible = new ArrayList<>();
    public final List<PointerEntry> active = new ArrayList<>();
    /**
     * Entries to drop are gathered here and removed after the loop, so the index walk over active
     * is not shifted mid-pass. PointerEntry does not override equals, so removeAll removes by
     * identity.
     */
    public final List<PointerEntry> cleanup = new ArrayList<>();
    /**
     * Scratch bounds overwritten by each handler's updateBounds before a test. containsPointRect
     * reads left as x, top as y, right as width and bottom as height.
     */
    public final RectMargins nodeBounds = new RectMargins();
    /**
     * The current display's rect in pixels, recomputed each ready update. Only bottom is read by
     * the point tests.
     */
    public final RectMargins viewBounds = new RectMargins();
    /**
     * Shared scratch point: each test calls node.toLocalPoint(localPoint) and then reads this
     * vector, so tests must not interleave.
     */
    public final Vector2 localPoint = new Vector2();
    /**
     * Handed to handlers so their own hit tests use this node's local point and the dispatcher's
     * view bounds. onPointerUpdate drops every entry of the node.
     */
    public final PointerListener resolver = new PointerListener() {

        @Override
        public boolean onPointerArea(int x, int y, int width, int height, SceneNode node) {
            node.toLocalPoint(localPoint);
            if (containsPointBox(x, y, width, height, localPoint)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onPointerRect(RectMargins bounds, SceneNode node) {
            node.toLocalPoint(localPoint);
            if (containsPointRect(bounds, localPoint)) {
                return true;
            }
            return false;
        }

        @Override
        public void onPointerUpdate(SceneNode node) {
            releaseNode(node);
        }

    };

    /**
     * The handler takes no part in dispatch, and isHandlerRegistered reports false for it, until
     * the next flushPending.
     */
    public void registerHandler(PointerHandler pointerHandler) {
        synchronized (registeredHandles) {
            pending.add(new WeakHandle(pointerHandler));
        }
    }

    /**
     * No duplicate check; callers decide whether an entry is new.
     */
    public final void addEntry(PointerEntry pointerEntry) {
        active.add(pointerEntry);
    }

    /**
     * Returns true if the node has any entry, even when none is ended, which makes update skip new
     * hit tests for bound pointers. An entry ends only when it is IsOver, its point is outside the
     * handler's fresh bounds, the handler is enabled and tryActivate returns true.
     * Short-circuiting means tryActivate is not called otherwise.
     */
    public final boolean dispatchToEntries(SceneNode node) {
        boolean found = false;
        for (int i = 0; i < active.size(); i++) {
            final PointerEntry entry = active.get(i);
            if (entry != null && entry.node == node) {
                found = true;
                final PointerHandler handler = entry.handler;
                handler.updateBounds(nodeBounds);
                node.toLocalPoint(localPoint);
                if (entry.state == PointerEntry.PointerState.IsOver
                        && !containsPointRect(nodeBounds, localPoint) && handler.isEnabled()
                        && handler.tryActivate(node, entry.index, resolver)) {
                    cleanup.add(entry);
                }
            }
        }
        active.removeAll(cleanup);
        cleanup.clear();
        return found;
    }

    /**
     * Dispatch is held off until 10 frames have rendered. Before that, update only prunes entries.
     */
    public final boolean isTimerReady() {
        return RenderStats.frameCount >= 10;
    }

    /**
     * Scans only registeredHandles under the lock, skipping cleared references, so queued
     * additions and removals are not yet reflected.
     */
    public boolean isHandlerRegistered(PointerHandler pointerHandler) {
        boolean isFound;
        synchronized (registeredHandles) {
            int idx = 0;
            while (true) {
                if (idx >= registeredHandles.size()) {
                    isFound = false;
                    break;
                }
                WeakHandle wh = registeredHandles.get(idx);
                if (wh.isTargetPresent() && wh.get() == pointerHandler) {
                    isFound = true;
                    break;
                }
                idx++;
            }
        }
        return isFound;
    }

    /**
     * Worked case: with viewBounds.bottom = 800, y = 100 and height = 50, top is 650, so point y
     * values from 650 to 700 inclusive pass.
     */
    public final boolean containsPointBox(int x, int y, int width, int height, Vector2 point) {
        // The box's y is taken relative to viewBounds.bottom
        int top = (viewBounds.bottom - y) - height;
        float pointX = point.x;
        if (pointX < x || pointX > x + width) {
            return false;
        }
        float pointY = point.y;
        if (pointY < top || pointY > top + height) {
            return false;
        }
        return true;
    }

    /**
     * Same test as containsPointBox, with the margins reused as x, y, width and height. With
     * viewBounds.bottom = 1000, top = 100 and bottom = 50, the accepted y range is 850 to 900.
     */
    public final boolean containsPointRect(RectMargins rectMargins, Vector2 point) {
        int offsetY = rectMargins.top;
        int bottomMinusOffset = viewBounds.bottom - offsetY;
        int height = rectMargins.bottom;
        int top = bottomMinusOffset - height; // y
        int left = rectMargins.left; // x
        float pointX = point.x;
        int width = rectMargins.right;
        if (pointX < left || pointX > left + width) {
            return false;
        }
        float pointY = point.y;
        if (pointY < top  || pointY > top + height) {
            return false;
        }
        return true;
    }

    public void update() {
        // Flushing first lets handlers queued since the last frame take part in this frame's hit
        // tests.
        flushPending();
        Display primary = DisplayManager.current;
        if (primary == null) {
            // With no display, update returns without pruning, so entries persist until a display
            // exists.
            return;
        }
        if (!primary.isVisible() || !isTimerReady()) {
            pruneEntries();
            return;
        }
        NormalizedRect virtualSpace = primary.getRect();
        // Normalized display rect scaled by screen size; the int cast truncates fractions of a
        // pixel.
        viewBounds.left = (int) (virtualSpace.getLeft() * ScreenInfo.getWidth());
        viewBounds.top = (int) (virtualSpace.getTop() * ScreenInfo.getHeight());
        viewBounds.right = (int) (virtualSpace.getRight() * ScreenInfo.getWidth());
        viewBounds.bottom = (int) (virtualSpace.getBottom() * ScreenInfo.getHeight());
        for (int i = 0; i < InputHandler.getPointerCount(); i++) {
            SceneNode node = InputHandler.getPointer(i);
            // Touchable pointers either follow their entries or are hit-tested. Non-touchable but
            // active pointers still have their entries checked for leaving bounds. Pointers marked
            // for removal release all their entries.
            if (node.isTouchable()) {
                if (!dispatchToEntries(node)) {
                    collectHits(i, node);
                    // Walking from the end tries the highest getOrder first. Because the sort is
                    // stable, equal orders keep registration order, so the later-registered
                    // handler is tried first.
                    for (int j = visible.size() - 1; j >= 0; j--) {
                        PointerHandler handler = visible.get(j);
                        if (handler != null && handler.acceptHit(node, i, resolver)) {
                            addEntry(new PointerEntry(node, i, handler));
                            for (int k = 0; k < visible.size(); k++) {
                                PointerHandler handler2 = visible.get(k);
                                // Other visible handlers holding the very same SUIRect instance,
                                // compared by reference, are offered the same pointer.
                                if (handler2 != null && handler2 != handler && handler2.getRect() != null && handler2.getRect() == handler.getRect()) {
                                    boolean isAlreadyActive = false;
                                    int l = 0;
                                    while (true) {
                                        if (l >= active.size()) {
                                            break;
                                        } else if (active.get(l).handler == handler2) {
                                            // Any existing entry for handler2, on any pointer,
                                            // rules it out, so a handler holds at most one entry
                                            // through this path.
                                            isAlreadyActive = true;
                                            break;
                                        } else {
                                            l++;
                                        }
                                    }
                                    if (!isAlreadyActive && handler2.acceptHit(node, i, resolver)) {
                                        addEntry(new PointerEntry(node, i, handler2));
                                    }
                                }
                            }
                            // Only the first accepting handler, plus its rect siblings, binds the
                            // pointer.
                            break;
                        }
                    }
                }
            } else if (node.isActive()) {
                dispatchToEntries(node);
            } else if (node.isMarkedForRemoval()) {
                releaseNode(node);
            }
        }
        // Runs after every dispatch pass so entries of nodes that went inactive this frame are
        // dropped.
        pruneEntries();
    }

    /**
     * Unlike dispatchToEntries, every entry of the node gets tryActivate and is removed whatever
     * the call returns.
     */
    public final void releaseNode(SceneNode node) {
        for (int i = 0; i < active.size(); i++) {
            PointerEntry entry = active.get(i);
            if (entry != null && entry.node == node) {
                entry.handler.tryActivate(node, entry.index, resolver);
                cleanup.add(entry);
            }
        }
        active.removeAll(cleanup);
        cleanup.clear();
    }

    /**
     * Queued like registration. The handle and every active entry of the handler go away on the
     * next flushPending.
     */
    public void unregisterHandler(PointerHandler pointerHandler) {
        synchronized (registeredHandles) {
            pendingRemove.add(pointerHandler);
        }
    }

    /**
     * Runs three phases under the lock: merge queued registrations, apply queued removals, then
     * sweep handles whose referent was collected. A queued handle whose target is already gone
     * matches nothing and is added, then removed by the sweep in the same call.
     */
    public final void flushPending() {
        synchronized (registeredHandles) {
            for (int i = 0; i < pending.size(); i++) {
                WeakHandle pendingHandler = pending.get(i);
                if (pendingHandler != null) {
                    boolean isHandlerRegistered = false;
                    for (int j = 0; j < registeredHandles.size(); j++) {
                        WeakHandle wh = registeredHandles.get(j);
                        if (wh != null && wh.hasTarget() && wh.get() == pendingHandler.get()) {
                            isHandlerRegistered = true;
                        }
                    }
                    if (!isHandlerRegistered) {
                        registeredHandles.add(pendingHandler);
                    }
                }
            }
            pending.clear();
            for (int i = 0; i < pendingRemove.size(); i++) {
                PointerHandler ph = pendingRemove.get(i);
                // Only the first live handle for the handler is removed, which is enough because
                // the merge phase never adds a second live one.
                for (int j = 0; j < registeredHandles.size(); j++) {
                    WeakHandle wh = registeredHandles.get(j);
                    if (wh.isTargetPresent() && wh.get() == ph) {
                        registeredHandles.remove(wh);
                        break;
                    }
                }
                boolean foundEntityForRemoval = true;
                int idx = 0;
                // After each removal the scan restarts at the removed index, since later entries
                // shift down by one. With entries [A, h, h], the first h is removed at 1, the
                // second then sits at 1 and is found on the next pass.
                while (foundEntityForRemoval) {
                    foundEntityForRemoval = false;
                    int k = idx;
                    while (true) {
                        if (k < active.size()) {
                            PointerEntry entry = active.get(k);
                            if (entry.handler == ph) {
                                active.remove(entry);
                                foundEntityForRemoval = true;
                                idx = k;
                                break;
                            }
                            k++;
                        } else {
                            break;
                        }
                    }
                }
            }
            pendingRemove.clear();
            boolean holesAppeared = true;
            int idx2 = 0;
            // Same restart-at-index sweep as above, dropping handles whose referent has been
            // collected.
            while (holesAppeared) {
                holesAppeared = false;
                int k = idx2;
                while (true) {
                    if (k < registeredHandles.size()) {
                        WeakHandle wh = registeredHandles.get(k);
                        if (!wh.hasTarget()) {
                            registeredHandles.remove(wh);
                            holesAppeared = true;
                            idx2 = k;
                            break;
                        }
                        k++;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds visible from the live handlers whose current bounds contain the node's local point,
     * then sorts it by getOrder.
     */
    public final void collectHits(int i, SceneNode node) {

        visible.clear();
        node.toLocalPoint(localPoint);
        synchronized (registeredHandles) {
            for (int handleIndex = 0; handleIndex < registeredHandles.size(); handleIndex++) {
                WeakHandle weakHandle = registeredHandles.get(handleIndex);
                if (weakHandle.isTargetPresent()) {
                    PointerHandler ph = weakHandle.get();
                    ph.updateBounds(nodeBounds);
                    if (containsPointRect(nodeBounds, localPoint)) {
                        visible.add(ph);
                    }
                }
            }
        }
        // Collections.sort is stable, so handlers with equal order stay in registration order.
        Collections.sort(visible, Comparator.comparingInt(PointerHandler::getOrder));
    }

    /**
     * Drops entries whose node is null or inactive without calling tryActivate, unlike
     * releaseNode.
     */
    public final void pruneEntries() {
        for (int i = 0; i < active.size(); i++) {
            PointerEntry entry = active.get(i);
            SceneNode node = entry.node;
            if (node == null || !node.isActive()) {
                cleanup.add(entry);
            }
        }
        active.removeAll(cleanup);
        cleanup.clear();
    }
}
