/*
 * Deforms a mesh's positions and normals on the CPU by blending each vertex through up to three
 * weighted bone matrices, then copies the results into native float buffers. A new mesh is queued
 * with setVertex and taken up at the start of the next update. Each update then sizes the flat
 * arrays, creates per-thread scratch vectors once, and builds one bone per IndexedValues entry
 * from 16 surface values combined with the bind matrix. It copies source data only when the mesh
 * changed, runs the updater, and pushes the output. The buffer getters are meaningful only once
 * isReady is true.
 */
package app.skinning;

import app.buffer.Vector3Seq;
import app.geometry.Matrix4;
import texture.GlTextureSurface;
import app.nio.BufferFactory;
import app.profile.MemoryStats;
import app.render.scene.IndexedValues;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import host.EngineHost;

import java.util.Arrays;
import java.util.stream.IntStream;

public class SkinnedMesh extends SkinBase {
	/**
	 * Last mesh whose source data was copied into the base arrays; update compares it with vertex
	 * to skip re-reading, and release clears it to force a fresh copy.
	 */
	public Vertex previousVertex;
	public Vertex vertex;
	public Vertex pendingVertex;
	/**
	 * Rebuilt on every update, one per IndexedValues entry; blendVertex looks bones up by the
	 * float indices stored in baseTangents.
	 */
	public Bone[] bones;
	public Vector3Seq positionBuffer = null, normalBuffer = null;
	public float[] basePositions = null, baseNormals = null;
	public float[] outPositions = null, outNormals = null;
	public float[] baseTangents = null;
	public float[] baseAuxData = null;
	public Matrix4 scratchMatrix = null;
	/**
	 * Per-thread scratch objects: each ThreadLocal hands every thread its own Vector3, so
	 * ParallelVertexUpdater workers never share temporaries.
	 */
	public ThreadLocal<Matrix4> threadMatrices = null;
	public ThreadLocal<Vector3> tmpVecA = null, tmpVecB = null, tmpVecC = null, tmpVecD = null, tmpVecE = null, tmpVecF = null, tmpVecG = null;
	/**
	 * initialized guards the one-time ThreadLocal setup and is reset by release; ready is true
	 * only after a full update has filled the buffers.
	 */
	public boolean initialized = false, ready = false;
	/**
	 * The constructor always installs SequentialVertexUpdater, so update blends vertices one after
	 * another on the calling thread.
	 */
	public final VertexUpdater updater;

	public interface VertexUpdater
	{
		void update(boolean hasNormals);
	}

	/**
	 * Holds the 16 raw surface values and the bone's final matrix, which update writes as the
	 * product with scratchMatrix.
	 */
	public static class Bone {
		public final Matrix4 matrix=new Matrix4();
		public float[] values;
		public int index;
		public Bone(float[] values, int index) {
			this.values = values;
			this.index = index;
		}
	}

	public SkinnedMesh()
	{
		new MemoryStats().refresh(EngineHost.getContext());
		updater = new SequentialVertexUpdater();
	}

	public class SequentialVertexUpdater implements VertexUpdater {
		@Override
		public void update(boolean hasNormals) {
			// Seri blend skinning
			Vector3 tmpVecA = SkinnedMesh.this.tmpVecA.get(),
					tmpVecB = SkinnedMesh.this.tmpVecB.get(),
					tmpVecC = SkinnedMesh.this.tmpVecC.get(),
					tmpVecD = SkinnedMesh.this.tmpVecD.get(),
					tmpVecE = SkinnedMesh.this.tmpVecE.get(),
					tmpVecF = SkinnedMesh.this.tmpVecF.get(),
					tmpVecG = SkinnedMesh.this.tmpVecG.get();

			// Every vertex uses the same set of scratch vectors, and blendVertex resets the two
			// accumulators before each use, so no result carries over between vertices.
			for (int i = 0; i < vertex.getVertexCount(); i++) {
				blendVertex(hasNormals, i, tmpVecA, tmpVecB, tmpVecC, tmpVecD, tmpVecE, tmpVecF, tmpVecG, basePositions, baseNormals, outPositions, outNormals, baseTangents, baseAuxData);
			}
		}
	}

	private void resizeBuffers() {
		// A queued mesh nulls positionBuffer in update, which forces this branch; the native
		// buffer is sized by vertex count, while the float array is sized by getVertices().size().
		if (positionBuffer == null || outPositions == null || positionBuffer.count() != vertex.getVertexCount())
		{
			positionBuffer = BufferFactory.allocateVertexBuffer(vertex.getVertexCount());
			positionBuffer.setFlag(false);
			outPositions = new float[vertex.getVertices().size()];
		}
		// A mesh without normals gets zero-length normal arrays, and the hasNormals check in
		// update then skips all normal work.
		int normalSize = vertex.getNormals() == null ? 0 : vertex.getNormals().size();
		if (normalBuffer == null || outNormals == null || normalBuffer.count() != vertex.getNormalCount())
		{
			normalBuffer = BufferFactory.allocateVertexBuffer(vertex.getNormalCount());
			normalBuffer.setFlag(false);
			outNormals = new float[normalSize];
		}
		if (basePositions == null || basePositions.length != vertex.getVertices().size())
			basePositions = new float[vertex.getVertices().size()];

		if (baseNormals == null || baseNormals.length != normalSize)
			baseNormals = new float[normalSize];

		// Joint and weight arrays are read three entries per vertex at i*3, so each must hold at
		// least three times the vertex count.
		if (baseTangents == null || baseTangents.length != vertex.getJoints().size())
			baseTangents = new float[vertex.getJoints().size()];

		if (baseAuxData == null || baseAuxData.length != vertex.getWeights().size())
			baseAuxData = new float[vertex.getWeights().size()];
	}

	/**
	 * Each vertex takes up to three bone influences, all from slot i*3 of the flat arrays: vertex
	 * 4 uses elements 12, 13 and 14. boneIndices (the baseTangents field) holds the bone indices
	 * and boneWeights (baseAuxData) the weights, as update fills them.
	 */
	private void blendVertex(boolean hasNormals, int i, Vector3 tmpVecA, Vector3 tmpVecB, Vector3 tmpVecC, Vector3 tmpVecD, Vector3 tmpVecE, Vector3 tmpVecF, Vector3 tmpVecG, float[] basePositions, float[] baseNormals, float[] outPositions, float[] outNormals, float[] boneIndices, float[] boneWeights) {
			int baseIndex = i * 3;
			int xInd = baseIndex + 0, yInd = baseIndex + 1, zInd = baseIndex + 2;
			tmpVecA.setX(basePositions[xInd]);
			tmpVecA.setY(basePositions[yInd]);
			tmpVecA.setZ(basePositions[zInd]);

			if (hasNormals) {
				tmpVecB.setX(baseNormals[xInd]);
				tmpVecB.setY(baseNormals[yInd]);
				tmpVecB.setZ(baseNormals[zInd]);
			}
			tmpVecC.setX(boneIndices[xInd]);
			tmpVecC.setY(boneIndices[yInd]);
			tmpVecC.setZ(boneIndices[zInd]);

			tmpVecD.setX(boneWeights[xInd]);
			tmpVecD.setY(boneWeights[yInd]);
			tmpVecD.setZ(boneWeights[zInd]);

			// The float index is range-checked before the int cast, so -1 or an index of at least
			// bones.length yields no bone. A fractional index such as 2.9 with three bones passes
			// the check and truncates to bones[2].
			Bone b0 = (tmpVecC.getX() >= 0 && tmpVecC.getX() < bones.length) ? bones[(int) tmpVecC.getX()] : null;
			Bone b1 = (tmpVecC.getY() >= 0 && tmpVecC.getY() < bones.length) ? bones[(int) tmpVecC.getY()] : null;
			Bone b2 = (tmpVecC.getZ() >= 0 && tmpVecC.getZ() < bones.length) ? bones[(int) tmpVecC.getZ()] : null;

			tmpVecE.setAll(0.0f);
			tmpVecF.setAll(0.0f);

			// The vertex is left unskinned only when every slot lacks either a bone or a positive
			// weight. For example, indices (-1, 5, 0) with weights (1, 1, 0) and three bones copy
			// the rest position unchanged.
			if ((b0 == null || tmpVecD.getX() <= 0) &&
					(b1 == null || tmpVecD.getY() <= 0) &&
					(b2 == null || tmpVecD.getZ() <= 0)) {
				// Eğer kemik atanmamışsa orijinal değerleri kullan
				outPositions[xInd] = tmpVecA.getX();
				outPositions[yInd] = tmpVecA.getY();
				outPositions[zInd] = tmpVecA.getZ();
				if (hasNormals) {
					outNormals[xInd] = tmpVecB.getX();
					outNormals[yInd] = tmpVecB.getY();
					outNormals[zInd] = tmpVecB.getZ();
				}
				return;
			}

			// Bone 0
			if (b0 != null && tmpVecD.getX() > 0) {
				// Each influence adds w * M * p to the position sum and w * M * n to the normal
				// sum. Weights are not renormalised, so weights 0.5 and 0.5 on two bones give the
				// average of the two transformed points.
				Matrix4 m = b0.matrix;
				float w = tmpVecD.getX();

				m.transformPoint(tmpVecA, tmpVecG);
				tmpVecE.addScaledLocal(tmpVecG, w);

				if (hasNormals) {
					m.transformDirection(tmpVecB, tmpVecG);
					tmpVecF.addScaledLocal(tmpVecG, w);
				}
			}

			// Bone 1
			if (b1 != null && tmpVecD.getY() > 0) {
				Matrix4 m = b1.matrix;
				float w = tmpVecD.getY();

				m.transformPoint(tmpVecA, tmpVecG);
				tmpVecE.addScaledLocal(tmpVecG, w);

				if (hasNormals) {
					m.transformDirection(tmpVecB, tmpVecG);
					tmpVecF.addScaledLocal(tmpVecG, w);
				}
			}

			// Bone 2
			if (b2 != null && tmpVecD.getZ() > 0) {
				Matrix4 m = b2.matrix;
				float w = tmpVecD.getZ();

				m.transformPoint(tmpVecA, tmpVecG);
				tmpVecE.addScaledLocal(tmpVecG, w);

				if (hasNormals) {
					m.transformDirection(tmpVecB, tmpVecG);
					tmpVecF.addScaledLocal(tmpVecG, w);
				}
			}

			// Çıktılara yaz
			outPositions[xInd] = tmpVecE.getX();
			outPositions[yInd] = tmpVecE.getY();
			outPositions[zInd] = tmpVecE.getZ();

			if (hasNormals) {
				// The summed normal is rescaled to unit length, because blending several rotated
				// normals shortens them.
				tmpVecF.normalizeLocal();
				outNormals[xInd] = tmpVecF.getX();
				outNormals[yInd] = tmpVecF.getY();
				outNormals[zInd] = tmpVecF.getZ();
			}
	}

	/**
	 * Workers handle distinct i, and each writes only the slots i*3 to i*3+2 of the output arrays.
	 * The scratch vectors come from ThreadLocals, so workers share only read-only inputs.
	 */
	public class ParallelVertexUpdater implements VertexUpdater {
		private void blendAt(boolean hasNormals, int i) {
			// thread-local scratch
			Vector3 tmpVecA = SkinnedMesh.this.tmpVecA.get(),
					tmpVecB = SkinnedMesh.this.tmpVecB.get(),
					tmpVecC = SkinnedMesh.this.tmpVecC.get(),
					tmpVecD = SkinnedMesh.this.tmpVecD.get(),
					tmpVecE = SkinnedMesh.this.tmpVecE.get(),
					tmpVecF = SkinnedMesh.this.tmpVecF.get(),
					tmpVecG = SkinnedMesh.this.tmpVecG.get();
			blendVertex(hasNormals, i, tmpVecA, tmpVecB, tmpVecC, tmpVecD, tmpVecE, tmpVecF, tmpVecG, basePositions, baseNormals, outPositions, outNormals, baseTangents, baseAuxData);
		}

		@Override
		public void update(boolean hasNormals) {
			// Parallel blend skinning - vertex'ler bağımsız olduğu için paralelize edebiliriz
			// Dikkat: ThreadLocal kullanıyoruz ki her thread kendi geçici değişkenlerini kullansın
			// ve shared state mutation olmasın.

			IntStream.range(0, vertex.getVertexCount()).parallel().forEach(i -> blendAt(hasNormals, i));
		}
	}

	private void initThreadLocals() {
		// Runs once until release clears the flag, and existing ThreadLocals are kept because each
		// one is created only when its field is null.
		if (!initialized) {
			// Thread lokal matrisler: her çalışan thread kendi scratch matrisine sahip olsun
			if (threadMatrices == null)
				threadMatrices = new ThreadLocal<>() {
					@Override
					public Matrix4 initialValue() {
						return new Matrix4();
					}
				};

			// Geçici vektörler
			if (tmpVecA == null)
				tmpVecA = new ThreadLocal<>() {
					@Override
					public Vector3 initialValue() {
						return new Vector3();
					}
				};
			if (tmpVecB == null)
				tmpVecB = new ThreadLocal<>() {
					@Override
					public Vector3 initialValue() {
						return new Vector3();
					}
				};
			if (tmpVecC == null)
				tmpVecC = new ThreadLocal<>() {
					@Override
					public Vector3 initialValue() {
						return new Vector3();
					}
				};
			if (tmpVecD == null)
				tmpVecD = new ThreadLocal<>() {
					@Override
					public Vector3 initialValue() {
						return new Vector3();
					}
				};
			if (tmpVecE == null)
				tmpVecE = new ThreadLocal<>() {
					@Override
					public Vector3 initialValue() {
						return new Vector3();
					}
				};
			if (tmpVecF == null)
				tmpVecF = new ThreadLocal<>() {
					@Override
					public Vector3 initialValue() {
						return new Vector3();
					}
				};
			if (tmpVecG == null)
				tmpVecG = new ThreadLocal<>() {
					@Override
					public Vector3 initialValue() {
						return new Vector3();
					}
				};

			if (scratchMatrix == null)
				scratchMatrix = new Matrix4();

			initialized = true;
		}
	}

	@Override
	public void release() {
		// After release, the next update reallocates every null array in resizeBuffers and
		// recreates the ThreadLocals. Because previousVertex is null, it also re-reads the source
		// data. The native position and normal buffers are left in place.
		if (initialized) {

			threadMatrices = null;
			tmpVecA = null;
			tmpVecB = null;
			tmpVecC = null;
			tmpVecD = null;
			tmpVecE = null;
			tmpVecF = null;
			tmpVecG = null;
			scratchMatrix = null;

			basePositions = null;
			baseNormals = null;
			outPositions = null;
			outNormals = null;
			baseTangents = null;
			baseAuxData = null;

			previousVertex = null;

			initialized = false;
		}
	}

	@Override
	public void update(GlTextureSurface surface, IndexedValues[] indexedValues) {
		// Eğer yeni bir Vertex hazırsa swap et
		if (pendingVertex != null) {
			// Dropping both native buffers makes resizeBuffers allocate new ones sized for the new
			// mesh.
			vertex = pendingVertex;
			normalBuffer = null;
			positionBuffer = null;
			pendingVertex = null;
		}
		// Without joints or weights there is nothing to blend, so the mesh is marked not ready and
		// the buffers keep their earlier contents.
		if (vertex.getWeights() == null || vertex.getJoints() == null) {
			ready = false;
			return;
		}

		// Buffers must be sized before the reads below, and the ThreadLocals must exist before the
		// updater calls get on them.
		resizeBuffers();
		initThreadLocals();

		// Node matrix: the vertex bind matrix if present, identity otherwise
		if (vertex.getBindMatrix() != null)
			scratchMatrix.set(vertex.getBindMatrix());
		else
			scratchMatrix.reset();

		// Bone işlemleri (create/update) — bone listesi varsa boyutu koru
		if (bones == null || bones.length != indexedValues.length)
			bones = new Bone[indexedValues.length];
		Arrays.fill(bones, null);

		for (int i = 0; i < bones.length; i++) {
			// Bone i reads surface values i*16 to i*16+15 from column 0, so bone 2 reads values 32
			// to 47. indexedValues supplies only the bone count.
			int index = i * 16;
			float[] m = new float[16];
			for (int j = 0; j < 16; j++)
				m[j] = surface.getValue(index + j, 0);
			Bone bone = new Bone(m, i);
			bones[i] = bone;
			// The bind matrix, or identity, is multiplied with the bone's raw matrix, and the
			// result overwrites bone.matrix.
			scratchMatrix.multiply(bone.matrix.set(m), bone.matrix);
		}

		// Normals are blended only when there are at least as many as there are vertices. For
		// example, 100 vertices with 100 normals qualify, but 100 vertices with 60 normals do not.
		boolean hasNormals = (vertex.getNormals() != null && vertex.getNormalCount() >= vertex.getVertexCount());

		// baseArrays: kaynak veriyi burada düz diziye kopyala
		if (previousVertex != vertex)
		{
			// Runs on the first update, after release, and after every mesh swap; otherwise the
			// copies from the previous call are reused.
			vertex.getVertices().read(basePositions);
			if (hasNormals)
				vertex.getNormals().read(baseNormals);
			vertex.getJoints().read(baseTangents);
			vertex.getWeights().read(baseAuxData);
		}

		// The updater reads the base arrays and bones and writes outPositions and outNormals,
		// which are then copied into the native buffers.
		updater.update(hasNormals);

		// Yaz ve gönder
		positionBuffer.getBuffer().put(outPositions, outPositions.length);
		if (hasNormals)
			normalBuffer.getBuffer().put(outNormals, outNormals.length);

		// Both flags are set only after the buffers have been written, so a mesh that failed the
		// joints/weights check is re-read next time.
		ready = true;
		previousVertex = vertex;
	}

	@Override
	public NativeFloatBuffer getNormalBuffer() {
		// Throws until an update has allocated normalBuffer; if the mesh has no normals, the
		// buffer returned was never filled.
		return normalBuffer.getBuffer();
	}

	@Override
	public NativeFloatBuffer getPositionBuffer() {
		return positionBuffer.getBuffer();
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public void setVertex(Vertex vertex) {
		// Only queued here; the swap happens at the start of the next update, so the current mesh
		// keeps being used until then.
		pendingVertex = vertex;
	}
}
