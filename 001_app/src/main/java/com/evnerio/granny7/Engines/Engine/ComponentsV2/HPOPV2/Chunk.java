/*
 * Stores the transforms of instanced render items in three parallel sequences indexed 0 to
 * count-1, guarded by lock, and rebuilds their instance batches off the calling thread. Items are
 * added through addItem and edited through RenderHandle objects, whose setters mark both dirty and
 * rebuildFlag. update runs on the caller's thread and submits a task to HPOPV2.SCHEDULER only when
 * a pending update was requested, the owner is not loading, the chunk is not busy and a rebuild is
 * flagged. That task groups instances by slot, snaps them to terrain, uploads the batches and
 * posts the swap of groups and groupMap through RenderStats.post.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2;

import render.RenderStats;

import timing2.FrameTimer;

import app.buffer.Vector3Seq;
import app.buffer.Vector4Seq;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.geometry.Matrix4;

import instancing.InstanceGroup;
import instancing.InstanceSlot;
import instancing.RenderHandle;

import strings.StringUtils;

import values.FloatHolder;

import app.scene.GameObjectUtils;

import inspector.Inspectable;

public class Chunk {

	/**
	 * Set whenever transforms or the item count change; cleared by update just before a rebuild
	 * task is submitted, and set again when that task gives up or fails.
	 */
	public final AtomicBoolean rebuildFlag = new AtomicBoolean();
	/**
	 * Held true from submission until the rebuild task releases it, so only one rebuild task per
	 * chunk is submitted at a time.
	 */
	public final AtomicBoolean busyFlag = new AtomicBoolean();

	public final Object lock = new Object();
	public HPOPV2 hpop;
	@Inspectable
	private String tag = StringUtils.randomTag();

	public List<InstanceGroup> groups;
	public Map<InstanceSlot, InstanceGroup> groupMap;

	@Inspectable
	private int count;
	@Inspectable
	private int vertices;

	public final Vector3Seq positions = new Vector3Seq(0);
	public final Vector4Seq rotations = new Vector4Seq(0);
	public final Vector3Seq scales = new Vector3Seq(0);

	public final Matrix4 pose = new Matrix4();

	public final Vector3 tmpPos = new Vector3();
	public final Quaternion tmpRot = new Quaternion();
	public final Vector3 tmpScale = new Vector3();

	public final AtomicBoolean dirty = new AtomicBoolean();
	/**
	 * Pending-update request: set through setPendingUpdate and cleared by every call to update.
	 */
	public boolean pose1 = false;
	/**
	 * Accumulates frame delta time while no update is pending and is reset to zero when one is
	 * handled.
	 */
	public FloatHolder timer = new FloatHolder();


	/**
	 * Bounds-checked read under lock; any index outside 0 to count-1 throws
	 * IndexOutOfBoundsException.
	 */
	public final Vector3 getPosition(int i) {
		synchronized (lock) {
			if (i >= count || i < 0)
				throw new IndexOutOfBoundsException("" + i);
			return positions.getVector(i);
		}
	}

	public Vector3Seq getPositionBuffer() {
		return positions;
	}

	public final Quaternion getRotation(int i) {
		synchronized (lock) {
			if (i >= count || i < 0)
				throw new IndexOutOfBoundsException("" + i);
			return rotations.getQuaternion(i);
		}
	}

	public Vector4Seq getRotationBuffer() {
		return rotations;
	}

	public final Vector3 getScale(int i) {
		synchronized (lock) {
			if (i >= count || i < 0)
				throw new IndexOutOfBoundsException("" + i);
			return scales.getVector(i);
		}
	}

	public Vector3Seq getScaleBuffer() {
		return scales;
	}

	public String getTag() {
		return tag;
	}

	public int getCount() {
		synchronized (lock) {
			return count;
		}
	}

	/**
	 * Each call returns a new handle bound to index i.
	 */
	public RenderHandle getItem(int i) {
		synchronized (lock) {
			return createItem(i);
		}
	}

	public boolean isPendingUpdate() {
		return pose1;
	}

	public void update(final HPOPV2 hpop, STerrain terrain) {
		this.hpop = hpop;
		final STerrain terrain_collision = terrain;
		if (!pose1) {
			timer.set(timer.floatValue() + FrameTimer.getDeltaTime());
			pose1 = false;
			return;
		}

		timer.set(0.0F);

		// Only goes on when this call could set the busy flag itself
		if (hpop.loading.get() || !busyFlag.compareAndSet(false, true)) {
			pose1 = false;
			return;
		}

		// Nothing to rebuild, so the busy flag just taken is released again.
		if (!rebuildFlag.compareAndSet(true, false)) {
			busyFlag.set(false);
			pose1 = false;
			return;
		}

		Runnable task = new Runnable() {

			public void run() {
				// The task gives up if the owner's game object is dead or more than one second of
				// frame time was added to timer since its reset, as happens when update keeps
				// running without a pending request while the task waits; rebuildFlag is re-armed
				// so a later pass retries.
				if(GameObjectUtils.isDead(hpop.gameObject) || timer.get() > 1.0F){
					rebuildFlag.set(true);
					busyFlag.set(false);
					return;
				}
				try {
					List<InstanceGroup> groups = new ArrayList<>();
					Map<InstanceSlot, InstanceGroup> map = new HashMap<>();
					List<InstanceSlot> slots = hpop.getSlots();
					synchronized (lock) {
						// vertices counts what this pass places, for hasCapacity's vertex limit.
						vertices = 0;
						// Every slot places every instance once, so with two slots, ten instances
						// inside the terrain and 100-vertex meshes, vertices ends at 2000.
						for (int j = 0; j < slots.size(); j++) {
							final InstanceSlot slot = slots.get(j);
							// Equal slots share one group; each new group is appended to groups in
							// the order its slot first appears.
							final InstanceGroup group = map.computeIfAbsent(slot, key -> {
								InstanceGroup sub = new InstanceGroup(slot.getSource());
								groups.add(sub);
								return sub;
							});

							for (int i = 0; i < count; ++i) {
								try {
									positions.readVector(i, tmpPos);
									rotations.readQuaternion(i, tmpRot);
									scales.readVector(i, tmpScale);
									// With a terrain, instances outside it are skipped and the
									// rest get their Y replaced by the terrain height in tmpPos
									// only, leaving the stored position as it was.
									if(terrain_collision != null){
										if(!terrain_collision.isInsideTerrain(tmpPos.getX(), tmpPos.getZ()))
											continue;
										else tmpPos.setY(terrain_collision.getWorldY(tmpPos.getX(), tmpPos.getZ()));
									}

									pose.setTransform(tmpPos, tmpRot, tmpScale);
									group.getBatch().addInstance(slot.getMesh(), pose);
									vertices += slot.getMesh().getVertexCount();
								} catch (IndexOutOfBoundsException e) {
									// A shorter backing sequence truncates count to the first
									// index that could not be read and asks the owner to recount.
									count = i;
									hpop.recountNeeded.set(true);
									break;
								}
							}
						}
					}

					// Only batches that have a buffer are uploaded and given their group's source.
					for(int k=0; k<groups.size();k++) {
						InstanceGroup group = groups.get(k);
						if (group.getBatch() != null) {
							if(group.getBatch().getBuffer() != null) {
								group.getBatch().upload(false, true);
								group.getBatch().getRenderer().setSource(group.source);
							}
						}
					}

					// busyFlag is released before the new groups become visible, so another
					// rebuild may start while the swap is still queued.
					busyFlag.set(false);
					if (false) {
						Chunk.this.groups = groups;
						Chunk.this.groupMap = map;
					} else {
						// groups and groupMap are replaced only when the posted task runs; until
						// then readers see the previous lists.
						RenderStats.post(new JAVARuntime.Runnable() {
							@Override
							public void run() {
								Chunk.this.groups = groups;
								Chunk.this.groupMap = map;
							}
						});
					}


				} catch (Exception e) {
					// Any exception re-arms the rebuild and frees the chunk so that a later update
					// retries.
					e.printStackTrace();
					rebuildFlag.set(true);
					busyFlag.set(false);
				}
			}
		};
		HPOPV2.SCHEDULER.submit(task);
		pose1 = false;
	}

	/**
	 * Returns true once per change: the first caller after a setter clears the flag, and later
	 * callers get false until the next change.
	 */
	public boolean consumeDirty() {
		return dirty.compareAndSet(true, false);
	}

	public void markRebuild() {
		rebuildFlag.set(true);
	}

	public final void setPosition(int i, Vector3 position) {
		synchronized (lock) {
			if (i >= count || i < 0)
				throw new IndexOutOfBoundsException("" + i);
			positions.setVector(i, position);
			dirty.set(true);
		}
	}

	/**
	 * Replaces the backing buffer without touching count, so the bounds checks keep using the
	 * current count.
	 */
	public void readPositions(NativeFloatBuffer buffer) {
		positions.setBuffer(buffer);
	}

	public void setPendingUpdate(boolean pending) {
		this.pose1 = pending;
	}

	public final void setRotation(int i, Quaternion rotation) {
		synchronized (lock) {
			if (i >= count || i < 0)
				throw new IndexOutOfBoundsException("" + i);
			rotations.setQuaternion(i, rotation);
			dirty.set(true);
		}
	}

	public void readRotations(NativeFloatBuffer buffer) {
		rotations.setBuffer(buffer);
	}

	public final void setScale(int i, Vector3 scale) {
		synchronized (lock) {
			if (i >= count || i < 0)
				throw new IndexOutOfBoundsException("" + i);
			scales.setVector(i, scale);
			dirty.set(true);
		}
	}

	public void readScales(NativeFloatBuffer buffer) {
		scales.setBuffer(buffer);
	}

	public boolean isDirty() {
		return dirty.get();
	}
	
	/**
	 * hasCapacity is checked before lock is taken, and a full chunk throws a RuntimeException
	 * without a message. The new slot gets identity rotation and unit scale through its handle,
	 * which also sets rebuildFlag.
	 */
	public RenderHandle addItem(int elements, int maxElements) {
		if (!hasCapacity(elements, maxElements))
			throw new RuntimeException();

		synchronized (lock) {
			int i = count++;
			positions.setSize(count);
			rotations.setSize(count);
			scales.setSize(count);
			rebuildFlag.set(true);

			RenderHandle item = createItem(i);
			item.setRotation(new Quaternion());
			item.setScale(new Vector3(1, 1, 1));

			dirty.set(true);
			return item;
		}
	}

	/**
	 * groups is null until the first rebuild has been swapped in, so call this only with an index
	 * below getGroupCount.
	 */
	public InstanceGroup getGroup(int i) {
		return groups.get(i);
	}

	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	/**
	 * vertices is refreshed only by a rebuild, so it reflects the last pass rather than items
	 * added since; with elements=100 and count=99, one more item still fits.
	 */
	public boolean hasCapacity(int elements, int maxElements) {
		synchronized (lock) {
			return count < elements && vertices < maxElements;
		}
	}

	/**
	 * Items after the removed index shift down by one, while existing handles keep the index they
	 * were created with; handles from another chunk are ignored.
	 */
	public void removeItem(RenderHandle item) {
		if (item.belongsTo(this)) {
			synchronized (lock) {
				--count;
				positions.removeAt(item.getIndex());
				rotations.removeAt(item.getIndex());
				scales.removeAt(item.getIndex());
				dirty.set(true);
				rebuildFlag.set(true);
			}
		}
	}

	/**
	 * The handle captures i at creation; each setter writes through the chunk's bounds-checked
	 * setter and also flags a rebuild.
	 */
	public final RenderHandle createItem(int i) {
		if (i >= count || i < 0)
			throw new IndexOutOfBoundsException("" + i);
		synchronized (lock) {
			return new RenderHandle() {

				@Override
				public boolean belongsTo(Chunk chunk) {
					return chunk == Chunk.this;
				}

				@Override
				public int getIndex() {
					return i;
				}

				@Override
				public void setPosition(Vector3 position) {
					Chunk.this.setPosition(i, position);
					rebuildFlag.set(true);
				}

				@Override
				public void setRotation(Quaternion rotation) {
					Chunk.this.setRotation(i, rotation);
					rebuildFlag.set(true);
				}

				@Override
				public void setScale(Vector3 scale) {
					Chunk.this.setScale(i, scale);
					rebuildFlag.set(true);
				}

				@Override
				public Vector3 getPosition() {
					return Chunk.this.getPosition(i);
				}

				@Override
				public Quaternion getRotation() {
					return Chunk.this.getRotation(i);
				}

				@Override
				public Vector3 getScale() {
					return Chunk.this.getScale(i);
				}
			};
		}
	}
}
