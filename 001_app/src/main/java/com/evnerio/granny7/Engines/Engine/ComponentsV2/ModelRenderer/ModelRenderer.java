package com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer;

import JAVARuntime.GizmoObjectMatrix;

import android.content.Context;

import app.bake.BakeQueue;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Vector.AABB;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import host.EngineHost;

import inspector.Inspectable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import mathutil.MatrixUtil;
import mathutils.RandomRanges;

import model.ModelData;

import app.geometry.Matrix4;
import app.outline.OutlineRenderer;
import app.outline.OutlineTarget;
import app.wireframe.WireframeNode;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import render.RenderStats;

import tasks.BakeTask;
import material.MaterialManager;

import app.scene2.ProgressReporter;

import util.StringUtil;

import strings.StringUtils;

import vertex.cache.MeshLoader;
import vertexcache.MeshSimplifier;

import app.vertex2.VertexHolder;

/**
 * Component that renders a mesh with a material.
 *
 * <p>Handles mesh loading (.vertex/.obj), material assignment, render matrix
 * computation, and LOD generation.
 *
 * <h3>Features:</h3>
 * <ul>
 *   <li>Load meshes from filesystem or assets</li>
 *   <li>Assign materials</li>
 *   <li>LOD system with configurable distances and quality</li>
 *   <li>Outline rendering</li>
 *   <li>Batching channels</li>
 *   <li>Shadow casting control</li>
 * </ul>
 */
public class ModelRenderer extends Component implements Serializable
{

	// ==================== Static Fields ====================

	public static final Class MODEL_RENDERER_CLASS = ModelRenderer.class;

	public static final String TYPE_NAME = "ModelRenderer";

	public static final int MSG_CODE_457 = 457;
	public static final int MSG_CODE_458 = 458;
	public static final int MSG_CODE_459 = 459;
	public static final int MSG_CODE_461 = 461;
	public static final int MSG_CODE_460 = 460;
	public static final int MSG_CODE_463 = 463;
	public static final int MSG_CODE_462 = 462;


	/**
	 * Registration runs once, when the class is first initialized.
	 */
	static
	{
		ComponentRegistry.register(new ComponentDescriptor()
		{
			@Override
			public Class getComponentClass()
			{
				return MODEL_RENDERER_CLASS;
			}

			@Override
			public String getName()
			{
				return TYPE_NAME;
			}
		});
	}


	// ==================== Inspectable Fields ====================

	/** Mesh file path */
	@Inspectable
	public String meshFile = null;

	/** Whether mesh is loaded from assets folder */
	@Deprecated
	@Inspectable
	public boolean meshFileFromAssets = false;

	/** Material file path */
	@Inspectable
	public String materialFile;

	/** Whether this renderer casts shadows */
	@Inspectable
	public boolean castShadow = true;

	/** Batching channel */
	@Inspectable
	public BatchingChannel batchingChannel = BatchingChannel.Automatic;

	/** Enable wireframe rendering */
	@Inspectable
	public boolean wireFrame = false;

	/** Enable dual-face rendering (render both sides) */
	@Inspectable
	public boolean dualFaceRenderer = false;

	/** Tag for identification and filtering */
	@Inspectable
	public String tag = null;

	/** Current editor tab selection */
	@Inspectable
	private EditorTab tab = EditorTab.Model;

	// ==================== LOD Settings ====================


	public LodLevel selectLodLevel(Camera camera, Vector3 worldPos)
	{
		if (!allowLodV3) return null;

		if (lodLevels.isEmpty()) return null;

		// Centro de los bounds llevado a espacio mundo con el transform del objeto
		Vector3 center = tempBounds;
		Matrix4 model = new Matrix4(renderMatrix);
		float scale = Math.max(model.getScaleX(), Math.max(model.getScaleY(), model.getScaleZ()));
		// Distance is measured to the surface of the scaled bounding sphere, not its center. With
		// the center 20 units away, radius 2 and scale 3, d is 20 - 6 = 14.
		AABB bounds = getVertex().getBounds();
		bounds.getCenter(center);

		model.transformPoint(center, center);

		// Distancia desde worldPos menos el radio escalado de los bounds
		float d = (float) center.distance(worldPos) - (bounds.getRadius() * scale);

		// Demasiado cerca: no se usa ningún LOD
		if (d <= 0f) return null;

		// Elegir el LOD más lejano cuya distancia mínima se cumpla
		for (int i = lodLevels.size() - 1; i >= 0; i--)
		{
			LodLevel lv = lodLevels.get(i);
			AABB lodBounds = lv.getVertex().getBounds();
			lodBounds.getCenter(center);

			model.transformPoint(center, center);

			float dist = (float) center.distance(worldPos) - (lodBounds.getRadius() * scale);

			if (lv.distance <= dist)
			{
				return lv;
			}
		}

		return null;
	}


	public final List<LodLevel> lodLevels = new ArrayList<>();

	// ==================== Configuration ====================

	/** Enable advanced LOD system */
	@Inspectable
	public boolean allowLodV3 = false;

	/** Distance of the first LOD level */
	@Inspectable
	public float lodStartDistance = 10f;

	/** Distance of the last LOD level */
	@Inspectable
	public float lodEndDistance = 50f;

	/** Number of LOD levels to generate */
	@Inspectable
	public int lodLevelsV2 = 2;

	/** Quality of the most simplified LOD */
	@Inspectable
	public float minimalLodQuality = 0.1f;

	/** Aggressiveness passed to the mesh simplifier */
	@Inspectable
	public float lodAgressiveness = 8f;

	/** Outline color (RGB) */
	@Inspectable
	private ColorINT outlineColor = new ColorINT(255, 0, 0);

	/** Enable outline rendering */
	@Inspectable
	private boolean enableOutline = false;

	/** Outline scale multiplier */
	@Inspectable
	private float outlineScale = 0.05f;


	// ==================== Runtime State ====================

	/** Version tag */
	@Inspectable
	public char version = 0;

	/** LOD selected state */
	public boolean lodSelected = false;

	/** Whether an ancestor is physics-driven or carries a VehicleWheel */
	public boolean insideVehicle = false;

	/** Currently loaded material path */
	public String loadedMaterialFile = null;

	/** Currently loaded mesh path */
	public String loadedMeshFile;

	/** Render enabled flag */
	public boolean renderable = true;

	/** Last seen mesh change hash */
	public int cachedVertexHash;

	/** Render matrix (world transform) */
	public final float[] renderMatrix = new float[16];

	/** Previous render matrix hash */
	public int renderMatrixHash = -1;

	/** Temporary matrix buffer */
	public final float[] tempMatrix = new float[16];

	/** Scratch vector for LOD distance checks */
	public final Vector3 tempBounds = new Vector3();

	// ==================== Object References ====================

	/** Mesh handle (lazy loaded or injected) */
	public VertexHolder meshHandle;

	/** Mesh handle applied on the next render-state refresh */
	public VertexHolder pendingMeshHandle;

	/** Vertex override */
	public Vertex vertexOverride = null;

	/** Assigned material */
	public Material material;

	/** Material applied on the next render-state refresh */
	public Material pendingMaterial;

	/** Set when a material is assigned through setMaterial */
	public boolean materialAssigned = false;

	/** Set on attach; the material is refreshed on the next render-state refresh */
	public boolean materialUpdatePending = false;

	// ==================== Rendering Resources ====================

	/** Scripting-side component wrapper */
	public JAVARuntime.Component nativeComponent;

	/** Outline rendering target */
	public OutlineTarget outlineRenderer;

	/** Wireframe drawn in place of the mesh while wireFrame is set */
	public transient WireframeNode wireframeNode;

	/** Lazily created model data */
	public ModelData modelData;

	// ==================== Editor Integration ====================

	/** Gizmo matrix */
	public final GizmoObjectMatrix gizmoMatrix = new GizmoObjectMatrix();

	/** Second gizmo matrix */
	public final GizmoObjectMatrix gizmoMatrixBackup = new GizmoObjectMatrix();

	/** LOD editor state */
	@Inspectable
	public InspectorEditor lodEditor = new InspectorEditor();

	// ==================== Pinned Feature ====================

	public boolean pinned = false;

	// ==================== Misc ====================

	/** Target camera for this renderer */
	public Camera targetCamera = null;

	public boolean culled = false;

	/** LOD levels must be rebuilt */
	public boolean dirty = true;

	/** Set while LOD levels are being generated in the background */
	public final AtomicBoolean lodBuildInProgress = new AtomicBoolean();

	/** Incremented whenever LOD levels are released; results of an older build are discarded */
	private transient int lodGeneration;

	/** Instance count */
	public int instanceCount = 1;

	// ==================== Enums ====================

	/**
	 * Batching channel.
	 */
	public enum BatchingChannel
	{
		Automatic,
		Dynamic,
		Static,
		Disabled;

		public static BatchingChannel[] getAll()
		{
			// Returns a new array on each call.
			return new BatchingChannel[]{Automatic, Dynamic, Static, Disabled};
		}
	}

	/**
	 * Editor tabs.
	 */
	public enum EditorTab
	{
		Model,
		Material,
		Outline,
		Data;

		public static EditorTab[] getAll()
		{
			return new EditorTab[]{Model, Material, Outline, Data};
		}
	}

	// ==================== Constructors ====================

	/**
	 * Creates an empty renderer.
	 */
	public ModelRenderer()
	{
		super(TYPE_NAME);
		this.renderable = true;
		meshFile = null;
		castShadow = true;
	}

	/**
	 * Creates a renderer with specific mesh and material.
	 *
	 * @param version Version tag
	 * @param meshFile Mesh file path
	 * @param materialFile Material file path
	 * @param castShadow Whether to cast shadows
	 * @param meshHandle Mesh handle
	 * @param material Material instance
	 * @param loadedMaterialFile Loaded material path
	 * @param renderable Whether renderable
	 */
	public ModelRenderer(char version,
						 String meshFile,
						 String materialFile,
						 boolean castShadow,
						 VertexHolder meshHandle,
						 Material material,
						 String loadedMaterialFile,
						 boolean renderable)
	{
		// Only the pending fields are attached later. The direct meshHandle and material are
		// stored without registering this renderer as owner.
		super(TYPE_NAME);

		this.version = version;
		this.meshFile = meshFile;
		this.materialFile = materialFile;
		this.castShadow = castShadow;

		this.meshHandle = meshHandle;
		this.material = material;
		this.loadedMaterialFile = loadedMaterialFile;
		this.renderable = renderable;

		pendingMeshHandle = meshHandle;
		pendingMaterial = material;
	}

	/**
	 * Creates a renderer with injected Vertex.
	 *
	 * @param vertex Vertex to manage
	 */
	public ModelRenderer(Vertex vertex)
	{
		super(TYPE_NAME);
		meshHandle = new VertexHolder(vertex);
		pendingMeshHandle = meshHandle;
	}

	/**
	 * Creates a renderer with mesh path.
	 *
	 * @param meshFile Mesh file path
	 */
	public ModelRenderer(String meshFile)
	{
		// The String cast selects the (String, String) constructor, since a bare null would also
		// match the Boolean overload.
		this(meshFile,(String)null);
	}

	@Deprecated
	public ModelRenderer(String meshFile,Boolean meshFileFromAssets)
	{
		super(TYPE_NAME);
		this.meshFile = meshFile;
		this.renderable = true;
		this.castShadow = true;

		// A null Boolean throws on unboxing when meshFile is non-null. The assets flag is folded
		// into the path prefix and the field itself stays false.
		if (meshFile != null && meshFileFromAssets)
		{
			if (!this.meshFile.startsWith("@@ASSET@@"))
			{
				this.meshFile = "@@ASSET@@"+meshFile;
			}
		}
	}

	/**
	 * Creates a renderer with mesh path and material path.
	 *
	 * @param meshFile Mesh file path
	 * @param materialPath Material path
	 */
	public ModelRenderer(String meshFile,String materialPath)
	{
		super(TYPE_NAME);
		this.meshFile = meshFile;
		this.castShadow = true;
		this.materialFile = materialPath;
		this.renderable = true;
	}

	@Deprecated
	public ModelRenderer(String meshFile, Boolean meshFileFromAssets, String materialPath)
	{
		super(TYPE_NAME);
		this.meshFile = meshFile;
		this.castShadow = true;

		if (meshFile != null && meshFileFromAssets)
		{
			if (!this.meshFile.startsWith("@@ASSET@@"))
			{
				this.meshFile = "@@ASSET@@"+meshFile;
			}
		}

		this.materialFile = materialPath;
		this.renderable = true;
	}

	@Deprecated
	public ModelRenderer(String meshFile, Boolean meshFileFromAssets, String materialPath,boolean renderable)
	{
		super(TYPE_NAME);
		this.meshFile = meshFile;
		this.castShadow = true;

		if (meshFile != null && meshFileFromAssets)
		{
			if (!this.meshFile.startsWith("@@ASSET@@"))
			{
				this.meshFile = "@@ASSET@@"+meshFile;
			}
		}

		this.materialFile = materialPath;
		this.renderable = renderable;
	}

	@Deprecated
	public ModelRenderer(String meshFile, Boolean meshFileFromAssets, String materialPath,boolean renderable, boolean castShadow)
	{
		super(TYPE_NAME);
		this.meshFile = meshFile;
		this.castShadow = castShadow;

		if (meshFile != null && meshFileFromAssets)
		{
			if (!this.meshFile.startsWith("@@ASSET@@"))
			{
				this.meshFile = "@@ASSET@@"+meshFile;
			}
		}

		this.materialFile = materialPath;
		this.renderable = renderable;
	}

	@Deprecated
	public ModelRenderer(String meshFile, boolean meshFileFromAssets, String materialPath, boolean castShadow)
	{
		super(TYPE_NAME);
		this.meshFile = meshFile;
		this.materialFile = materialPath;
		this.castShadow = castShadow;

		if (meshFile != null && meshFileFromAssets && !meshFile.startsWith("@@ASSET@@"))
		{
			this.meshFile = "@@ASSET@@"+meshFile;
		}
	}


	// ==================== Mesh & Material Assignment ====================

	/**
	 * Assigns a mesh handle to this renderer.
	 *
	 * @param meshHandle Mesh handle to assign
	 */
	public void assignMesh(VertexHolder meshHandle) {

		VertexHolder currentHandle = this.meshHandle;
		// Reassigning the same Vertex is a no-op, so its owner count is not dropped and re-added.
		if(currentHandle != null && meshHandle != null && currentHandle.hasVertex() && meshHandle.hasVertex()) {
			if(currentHandle.getVertex() == meshHandle.getVertex()) {
				return;
			}
		}

		// The old vertex loses this owner before the new one gains it. A null or empty handle
		// clears meshFile and loadedMeshFile.
		if (this.meshHandle != null && this.meshHandle.hasVertex())
		{
			this.meshHandle.getVertex().removeOwner(this);
		}

		if (meshHandle != null && meshHandle.hasVertex()) {

			meshFile = meshHandle.getVertex().filePath;
			loadedMeshFile = meshHandle.getVertex().filePath;
			this.meshHandle = meshHandle;
			dirty = true;

			if(meshHandle.getVertex() != null) {
				meshHandle.getVertex().addOwner(this);
			}

			// Registrar en la caché solo si aún no está
			if(!MeshLoader.isCached(meshHandle.getVertex())) {
				MeshLoader.cache(StringUtils.generateGuid(), meshHandle.getVertex());
			}

		} else {
			meshFile = null;
			this.meshHandle = null;
			loadedMeshFile = null;
		}
	}

	/**
	 * Unlike assignMesh, this keeps meshFile and copies it into loadedMeshFile, refreshes the
	 * material, and marks LODs for rebuild.
	 */
	public final void assignMeshAndRefresh(VertexHolder meshHandle)
	{
		VertexHolder currentHandle = this.meshHandle;
		if(currentHandle != null && meshHandle != null && currentHandle.hasVertex() && meshHandle.hasVertex()) {
			if(currentHandle.getVertex() == meshHandle.getVertex()) {
				return;
			}
		}

		if (this.meshHandle != null && this.meshHandle.hasVertex()) {
			this.meshHandle.getVertex().removeOwner(this);
		}

		if (meshHandle != null && meshHandle.hasVertex()) {

			this.meshHandle = meshHandle;
			loadedMeshFile = meshFile;

			if(meshHandle.getVertex() != null) {
				meshHandle.getVertex().addOwner(this);
				// Storing the hash here keeps refreshRenderState from refreshing the material a
				// second time for the same mesh.
				cachedVertexHash = meshHandle.getVertex().getChangeHash();
			}

			// Registrar en la caché solo si aún no está
			if(!MeshLoader.isCached(meshHandle.getVertex())) {
				MeshLoader.cache(StringUtils.generateGuid(), meshHandle.getVertex());
			}
		} else {
			meshFile = null;
			this.meshHandle = null;
			loadedMeshFile = null;
		}

		if (material != null)
		{
			material.refreshRenderer(this);
		}

		dirty = true;
		notifyChanged();
	}

	/**
	 * Assigns a material to this renderer.
	 *
	 * @param material Material to assign
	 */
	public void setMaterial(Material material)
	{
		if (this.material != material)
		{
			if (this.material != null)
			{
				this.material.removeRenderer(this);
			}

			this.material = material;

			// Passing null detaches the old material but leaves materialFile and
			// loadedMaterialFile as they were.
			if (material == null) return;

			material.addRenderer(this);

			loadedMaterialFile = material.getFilePath();
			materialFile = this.material.getFilePath();
			materialAssigned = true;

			// Materials assigned directly are registered with MaterialManager so they are known
			// the same way as loaded ones.
			if (!material.registered)
				MaterialManager.register(material);

			material.refreshRenderer(this);
		}
	}

	// ==================== Resource Loading ====================

	/**
	 * Loads mesh and material while reporting progress.
	 *
	 * @param reporter Progress reporter
	 */
	public void loadWithProgress(final ProgressReporter reporter)
	{
		if (meshFile != null && !meshFile.isEmpty())
		{
			reporter.setStatus("(" + gameObject.getName() + "),(ModelRenderer),(Loading Model),(" + meshFile + ")");
			loadMesh(new ProgressListener()
			{
				@Override
				public void setProgress(float progress)
				{
					reporter.setProgress(progress);
				}
			});
		}
		// Steps are advanced even when nothing is loaded, so the reporter always moves exactly two
		// steps.
		reporter.nextStep();

		if (materialFile != null && !materialFile.isEmpty())
		{
			reporter.setStatus("(" + gameObject.getName() + "),(ModelRenderer),(Loading Material),(" + materialFile + ")");
			reporter.setProgress(0f);
			loadMaterial();
			reporter.setProgress(1f);
		}
		reporter.nextStep();
	}

	/**
	 * Converts the deprecated meshFileFromAssets flag into the asset prefix.
	 */
	@Override
	public void onLoad()
	{
		// The flag is cleared only when the prefix is added. A path that already has the prefix
		// keeps the flag set.
		if (meshFile != null && meshFileFromAssets && !meshFile.startsWith("@@ASSET@@"))
		{
			meshFile = "@@ASSET@@" + meshFile;
			meshFileFromAssets = false;
		}
	}

	/**
	 * Loads mesh resource with progress tracking.
	 *
	 * @param listener Progress listener, may be null
	 */
	public final void loadMesh(final ProgressListener listener)
	{
		// An empty path unloads the mesh only if one was loaded.
		if (meshFile == null || meshFile.isEmpty())
		{
			if (loadedMeshFile != null)
			{
				assignMeshAndRefresh(null);
				loadedMeshFile = null;
			}
			return;
		}

		if (loadedMeshFile != null && loadedMeshFile.equals(meshFile))
		{
			return;
		}

		// Marked as loaded before the attempt. If loading throws, the same path is not retried
		// until meshFile changes, and the previous mesh stays assigned.
		loadedMeshFile = meshFile;

		// Create listener for progress
		MeshLoader.MeshProgressListener localListener = null;
		if (listener != null)
		{
			localListener = new MeshLoader.MeshProgressListener()
			{
				@Override
				public void setProgress(float progress)
				{
					listener.setProgress(progress);
				}
			};
		}

		Context context = EngineHost.getContext();
		String filePath = this.meshFile;
		boolean fromAssets = false;

		// Remove asset prefix if present
		if (filePath.startsWith("@@ASSET@@"))
		{
			fromAssets = true;
			// replace removes every occurrence of the prefix, not only the leading one.
			filePath = filePath.replace("@@ASSET@@", "");
		}

		// Detect file type
		if (filePath.endsWith(".vertex"))
		{
			try
			{
				Vertex loadedVertex = MeshLoader.loadVertex(filePath, fromAssets, context, false, localListener);
				assignMeshAndRefresh(new VertexHolder(loadedVertex));
			}
			catch (Exception error)
			{
				error.printStackTrace();
			}
			catch (Error error)
			{
				error.printStackTrace();
			}
		}
		else if (fromAssets && filePath.endsWith(".obj"))
		{
			try
			{
				Vertex loadedVertex = Vertex.loadObj(filePath);
				assignMeshAndRefresh(new VertexHolder(loadedVertex));
			}
			catch (Exception error)
			{
				error.printStackTrace();
			}
			catch (Error error)
			{
				error.printStackTrace();
			}
		}
		else
		{
			// Unknown type - unload current mesh if any
			assignMeshAndRefresh(null);
		}
	}

	/**
	 * Reloads all resources (mesh and material).
	 */
	public void reloadResources()
	{
		loadMesh(null);
		loadMaterial();
	}

	/**
	 * Loads material from file.
	 */
	public final void loadMaterial()
	{
		// Kept so the old material can be detached after the new one is in place.
		Material prevMaterial = material;

		if (materialFile == null || materialFile.isEmpty())
		{
			if (material != null)
			{
				material.removeRenderer(this);
			}
			material = null;
			loadedMaterialFile = null;
			return;
		}

		if (loadedMaterialFile != null && loadedMaterialFile.equals(materialFile))
		{
			return;
		}

		// Load material
		try
		{
			material = MaterialManager.load(materialFile);
			if (material != null)
			{
				material.addRenderer(this);
				material.refreshRenderer(this);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Detach previous material
		loadedMaterialFile = materialFile;
		// The previous material is detached only after the new one is attached, and not at all
		// when the same instance came back.
		if (prevMaterial != material && prevMaterial != null)
		{
			prevMaterial.removeRenderer(this);
		}

		if (material != null)
		{
			notifyChanged();
		}
	}


	// ==================== Rendering ====================

	/**
	 * Updates resources, render matrix, LOD levels, outline and wireframe.
	 */
	@Override
	public void update(final GameObject gameObject,boolean didEdited)
	{
		super.update(gameObject,didEdited);

		// Pending values come from the constructors and are attached here, on the first refresh,
		// rather than at construction.
		if (pendingMeshHandle != null)
		{
			meshHandle = pendingMeshHandle;
			if (meshHandle.hasVertex())
			{
				meshHandle.getVertex().addOwner(this);
			}
			pendingMeshHandle = null;

			if (material != null)
			{
				material.refreshRenderer(this);
			}
		}

		if (pendingMaterial != null)
		{
			material = pendingMaterial;
			material.addRenderer(this);
			pendingMaterial = null;

			if (material != null)
			{
				material.refreshRenderer(this);
			}
		}

		// Runs after pending values are installed, so a loadedMaterialFile passed to the
		// constructor prevents reloading a material that was already given.
		reloadResources();

		if (materialUpdatePending)
		{
			materialUpdatePending = false;
			if (material != null)
			{
				material.refreshRenderer(this);
			}
		}

		// Only a mesh with a material is drawn through this path. Wireframe turns it off here as
		// well.
		renderable = (hasVertex() && material != null);

		if (wireFrame) renderable = false;

		// Check for a physics-driven or VehicleWheel ancestor
		if (renderable)
		{
			// Recomputed only while renderable, otherwise the previous value is kept. The walk
			// stops at the first ancestor with a physics-driven transform or a VehicleWheel, or at
			// one with no transform.
			insideVehicle = false;
			GameObject current = gameObject;
			while (current != null)
			{
				Transform transform = current.transform;
				if (transform == null) break;
				if (transform.isPhysicsDriven() || current.findComponent(ComponentKind.VehicleWheel) != null)
				{
					insideVehicle = true;
					break;
				}
				current = current.parent;
			}
		}

		// Update render matrix
		int lastHash = renderMatrixHash;
		// The previous hash is passed in. The material is told about the new matrix only when the
		// hash changes.
		renderMatrixHash = gameObject.transform.buildRenderMatrix(renderMatrix, lastHash);
		if (renderMatrixHash != lastHash)
		{
			if (material != null)
			{
				material.updateRendererMatrix(this);
			}
		}

		// Check mesh update
		if(getVertex() != null) {
			int meshHash = getVertex().getChangeHash();
			// Picks up in-place edits to the same Vertex, which do not go through assignMesh.
			if (meshHash != cachedVertexHash) {
				cachedVertexHash = meshHash;
				if (material != null) {
					material.refreshRenderer(this);
				}
			}
		}

		// LOD system
		if (allowLodV3 && hasVertex() && getVertex().getVertexCount() >= 250 && !didEdited && !gameObject.isPreview())
		{
			// compareAndSet lets only one background build run at a time. Old levels are released
			// and dirty is cleared before the task is queued, so settings changed during a build
			// mark it dirty again and start a new build on a later refresh.
			if (dirty && lodBuildInProgress.compareAndSet(false, true))
			{
				releaseLodLevels();
				dirty = false;
				final int generation = lodGeneration;

				BakeQueue.enqueue(new BakeTask()
				{
					@Override
					public void execute()
					{
						try
						{
						Vertex original = getVertex();

						if (original != null)
						{
							final List<LodLevel> generated = new ArrayList<>();

							for (int i = 0; i < lodLevelsV2; i++)
							{
								// Levels are spread evenly from start to end distance, and quality
								// falls from 1 down to minimalLodQuality. With 3 levels, 10..50
								// and 0.1, t is 0, 0.5 and 1, giving distances 10, 30, 50 and
								// qualities 1, 0.55, 0.1. With 0 levels nothing is generated.
								float t = lodLevelsV2 > 1 ? i / (lodLevelsV2 - 1.0f) : 0f;

								float distance = lodStartDistance +
										t * (lodEndDistance - lodStartDistance);
								float quality = 1 - t * (1 - minimalLodQuality);

								Vertex lodVertex = MeshSimplifier.simplify(original, quality, lodAgressiveness);

								// Each simplified vertex is owned by this renderer and cached
								// under its own filePath. releaseLodLevels drops that ownership.
								lodVertex.addOwner(ModelRenderer.this);
								MeshLoader.cache(lodVertex.filePath, lodVertex);

								LodLevel level = new LodLevel(lodVertex, distance);
								// scale holds the quality this level was simplified to, not a
								// geometric scale.
								level.scale = quality;
								generated.add(level);
							}

							lodBuildInProgress.set(false);

							// The shared lodLevels list is only appended to on the main thread,
							// never from the bake task.
							RenderStats.runOnMainThread(new JAVARuntime.Runnable()
							{
								@Override
								public void run()
								{
									if (generation == lodGeneration)
									{
										lodLevels.addAll(generated);
									}
									else
									{
										for (int i = 0; i < generated.size(); i++)
										{
											generated.get(i).getVertex().removeOwner(ModelRenderer.this);
										}
									}
								}
							});
						}
						}
						finally
						{
							lodBuildInProgress.set(false);
						}
					}
				});
			}
		}
		else
		{
			releaseLodLevels();
			dirty = true;
		}

		// Update outline
		Vertex vertex = getVertex();
		if (enableOutline && vertex != null)
		{
			// The outline target is created once and refreshed every call. Turning the outline
			// off, or losing the mesh, unregisters and drops it.
			if (outlineRenderer == null)
			{
				outlineRenderer = new OutlineTarget();
			}
			outlineRenderer.setColor(outlineColor);
			outlineRenderer.setScale(outlineScale);
			outlineRenderer.setMatrix(renderMatrix);
			outlineRenderer.setVertex(vertex);
			outlineRenderer.enable();
		}
		else if (outlineRenderer != null)
		{
			OutlineRenderer.unregister(outlineRenderer);
			outlineRenderer = null;
		}

		// The wireframe node is shown on every call; the renderer hides every node after each
		// frame, so it is drawn only while wireFrame is set.
		if (wireFrame && vertex != null)
		{
			if (wireframeNode == null)
			{
				wireframeNode = new WireframeNode();
			}
			wireframeNode.setMatrix(renderMatrix);
			wireframeNode.setVertex(vertex);
			wireframeNode.show();
		}
	}

	public final void releaseLodLevels()
	{
		lodGeneration++;
		// Each LOD vertex loses this owner before the list is cleared.
		if (!lodLevels.isEmpty())
		{
			for (int i = 0; i < lodLevels.size(); i++)
			{
				LodLevel lodLevel = lodLevels.get(i);
				if (lodLevel.getVertex() != null)
				{
					lodLevel.getVertex().removeOwner(this);
				}
			}
			lodLevels.clear();
		}
	}

	// ==================== Lifecycle ====================

	/**
	 * Deletes this component.
	 */
	@Override
	public void onDestroy()
	{
		// Ownership is released before the handle and material references are dropped, so shared
		// vertices and materials stop counting this renderer.
		gizmoMatrix.setVertex(null);

		if (meshHandle != null && meshHandle.hasVertex())
		{
			meshHandle.getVertex().removeOwner(this);
		}

		releaseLodLevels();

		if (outlineRenderer != null)
		{
			OutlineRenderer.unregister(outlineRenderer);
			outlineRenderer = null;
		}

		meshHandle = null;

		if (material != null)
		{
			material.removeRenderer(this);
		}

		material = null;
		loadedMaterialFile = null;
		loadedMeshFile = null;
		vertexOverride = null;

		super.onDestroy();
	}


	// ==================== Getters & Setters ====================

	/**
	 * @return Lazily created model data
	 */
	public ModelData getModelData()
	{
		if (modelData == null)
		{
			modelData = new ModelData();
		}
		return modelData;
	}

	/**
	 * @return Lazy-loaded mesh handle
	 */
	public VertexHolder getMeshHandle()
	{
		// Never returns null. An empty holder is created on demand, so getVertex and hasVertex
		// need no null check.
		if (meshHandle == null)
		{
			meshHandle = new VertexHolder();
		}
		return meshHandle;
	}

	/**
	 * @return Batching channel
	 */
	public BatchingChannel getBatchingChannel()
	{
		return batchingChannel;
	}

	/**
	 * Sets the batching channel.
	 *
	 * @param batchingChannel Batching channel
	 * @return This instance
	 */
	public ModelRenderer setBatchingChannel(BatchingChannel batchingChannel)
	{
		this.batchingChannel = batchingChannel;
		return this;
	}

	/**
	 * Sets the target camera.
	 *
	 * @param camera Camera to set
	 * @return This instance
	 */
	public ModelRenderer setCamera(Camera camera)
	{
		this.targetCamera = camera;
		return this;
	}

	/**
	 * Sets the tag for this renderer.
	 *
	 * @param tag Tag to set
	 * @return This instance
	 */
	public ModelRenderer setTag(String tag)
	{
		this.tag = tag;
		return this;
	}

	/**
	 * @return Tag
	 */
	public String getTag()
	{
		return tag;
	}


	/**
	 * @return Minimal LOD quality
	 */
	public float getMinimalLodQuality()
	{
		return minimalLodQuality;
	}

	/**
	 * Sets minimal LOD quality.
	 *
	 * @param minimalLodQuality Quality
	 */
	public void setMinimalLodQuality(float minimalLodQuality)
	{
		// LOD settings mark the levels dirty only when the value actually changes, and the rebuild
		// happens on a later refresh.
		if (this.minimalLodQuality != minimalLodQuality)
		{
			dirty = true;
		}
		this.minimalLodQuality = minimalLodQuality;
	}

	/**
	 * @return LOD aggressiveness
	 */
	public float getLodAgressiveness()
	{
		return lodAgressiveness;
	}

	/**
	 * Sets LOD aggressiveness.
	 *
	 * @param lodAgressiveness Aggressiveness level
	 */
	public void setLodAgressiveness(float lodAgressiveness)
	{
		if (this.lodAgressiveness != lodAgressiveness)
		{
			dirty = true;
		}
		this.lodAgressiveness = lodAgressiveness;
	}

	/**
	 * @return If LOD V3 is allowed
	 */
	public boolean isAllowLodV3()
	{
		return allowLodV3;
	}

	/**
	 * Sets whether LOD V3 is allowed.
	 *
	 * @param allowLodV3 True to enable
	 */
	public void setAllowLodV3(boolean allowLodV3)
	{
		if (this.allowLodV3 != allowLodV3)
		{
			dirty = true;
		}
		this.allowLodV3 = allowLodV3;
	}

	/**
	 * @return Flagged state
	 */
	public boolean isFlagged()
	{
		return flagged;
	}

	/**
	 * Sets the flagged state.
	 *
	 * @param flagged True to flag
	 */
	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}


	/**
	 * @return LOD end distance
	 */
	public float getLodEndDistance()
	{
		return lodEndDistance;
	}

	/**
	 * Sets LOD end distance.
	 *
	 * @param lodEndDistance Distance in units
	 */
	public void setLodEndDistance(float lodEndDistance)
	{
		if (this.lodEndDistance != lodEndDistance)
		{
			dirty = true;
		}
		this.lodEndDistance = lodEndDistance;
	}

	/**
	 * @return Number of LOD levels
	 */
	public int getLodLevelsV2()
	{
		return lodLevelsV2;
	}

	/**
	 * Sets number of LOD levels.
	 *
	 * @param lodLevelsV2 Number of levels
	 */
	public void setLodLevelsV2(int lodLevelsV2)
	{
		if (this.lodLevelsV2 != lodLevelsV2)
		{
			dirty = true;
		}
		this.lodLevelsV2 = lodLevelsV2;
	}

	/**
	 * @return LOD start distance
	 */
	public float getLodStartDistance()
	{
		return lodStartDistance;
	}

	/**
	 * Sets LOD start distance.
	 *
	 * @param lodStartDistance Distance in units
	 */
	public void setLodStartDistance(float lodStartDistance)
	{
		if (this.lodStartDistance != lodStartDistance)
		{
			dirty = true;
		}
		this.lodStartDistance = lodStartDistance;
	}


	/**
	 * @return List of LOD levels
	 */
	public List<LodLevel> getLodLevels()
	{
		return lodLevels;
	}


	// ==================== Outline Getters/Setters ====================

	/**
	 * @return Whether outline is enabled
	 */
	public boolean isEnableOutline()
	{
		return enableOutline;
	}

	/**
	 * Enables or disables outline.
	 *
	 * @param enableOutline True to enable
	 */
	public void setEnableOutline(boolean enableOutline)
	{
		this.enableOutline = enableOutline;
	}

	/**
	 * @return Outline scale
	 */
	public float getOutlineScale()
	{
		return outlineScale;
	}

	/**
	 * Sets outline scale.
	 *
	 * @param outlineScale Scale multiplier
	 */
	public void setOutlineScale(float outlineScale)
	{
		this.outlineScale = outlineScale;
	}

	/**
	 * @return Outline color
	 */
	public ColorINT getOutlineColor()
	{
		return outlineColor;
	}

	/**
	 * Sets outline color.
	 *
	 * @param outlineColor Outline color
	 */
	public void setOutlineColor(ColorINT outlineColor)
	{
		this.outlineColor = outlineColor;
	}

	/**
	 * @return LOD selected state
	 */
	public boolean isLodSelected()
	{
		return lodSelected;
	}

	/**
	 * Sets LOD selected state.
	 *
	 * @param lodSelected True to mark as selected
	 */
	public void setLodSelected(boolean lodSelected)
	{
		this.lodSelected = lodSelected;
	}

	/**
	 * @return Render matrix (4x4 float array)
	 */
	public float[] getRenderMatrix()
	{
		return renderMatrix;
	}

	/**
	 * Sets render matrix.
	 *
	 * @param matrix 4x4 matrix
	 */
	public void setRenderMatrix(float[] matrix)
	{
		MatrixUtil.copy(matrix, renderMatrix);
		// A fresh random hash makes the stored value differ from the one built from the transform,
		// so the next refresh rebuilds the matrix and updates the material.
		renderMatrixHash = RandomRanges.randomInt(-999999, 999999);
	}

	/**
	 * Sets pinned state.
	 *
	 * @param pinned True to pin
	 * @return This instance
	 */
	public ModelRenderer setPinned(boolean pinned)
	{
		this.pinned = pinned;
		return this;
	}

	// ==================== Progress Listener Interface ====================

	/**
	 * Callback interface for mesh loading progress.
	 */
	public interface ProgressListener
	{
		/**
		 * Called when progress updates.
		 *
		 * @param progress Progress value
		 */
		void setProgress(float progress);
	}

	// ==================== LOD Level Inner Class ====================

	/**
	 * Represents a LOD level with simplified mesh.
	 */
	public static class LodLevel
	{
		/** Simplified vertex for this LOD */
		public Vertex vertex;
		/** Minimum distance at which this LOD is used */
		public float distance;

		/** Quality the vertex was simplified to */
		public float scale;

		public LodLevel(Vertex vertex, float lodDistance)
		{
			this.vertex = vertex;
			this.distance = lodDistance;
		}

		public Vertex getVertex()
		{
			return vertex;
		}
	}


	/** Flagged state */
	public boolean flagged;

	/**
	 * Copies settings only. Mesh, material, LOD levels, outline settings and runtime state are not
	 * shared, so the copy loads its own resources from the paths on its first refresh.
	 */
	@Override
	public Component clone()
	{
		ModelRenderer clonedInstance = new ModelRenderer();

		clonedInstance.meshFile = meshFile;
		clonedInstance.meshFileFromAssets = meshFileFromAssets;
		clonedInstance.materialFile = materialFile;
		clonedInstance.castShadow = castShadow;
		clonedInstance.batchingChannel = batchingChannel;
		clonedInstance.wireFrame = wireFrame;
		clonedInstance.dualFaceRenderer = dualFaceRenderer;
		clonedInstance.tag = tag;

		clonedInstance.allowLodV3 = allowLodV3;
		clonedInstance.lodStartDistance = lodStartDistance;
		clonedInstance.lodEndDistance = lodEndDistance;
		clonedInstance.lodLevelsV2 = lodLevelsV2;
		clonedInstance.minimalLodQuality = minimalLodQuality;
		clonedInstance.lodAgressiveness = lodAgressiveness;

		clonedInstance.lodEditor = InspectorEditor.copy(lodEditor);

		return clonedInstance;
	}

	@Override
	public ComponentKind getKind()
	{
		return ComponentKind.ModelRenderer;
	}

	public int getComponentType()
	{
		return 2;
	}

	@Override
	public String getTypeName()
	{
		return TYPE_NAME;
	}

	@Override
	public void setRuntimeComponent(JAVARuntime.Component component)
	{
		this.nativeComponent = component;
	}

	@Override
	public void onAttach(GameObject gameObject, boolean updateReferences)
	{
		super.onAttach(gameObject,updateReferences);

		// Not drawn until the next refreshRenderState recomputes renderable.
		renderable = false;

		// materialUpdatePending keeps the renderer from being queued on the material twice before
		// that refresh.
		if (material != null && !materialUpdatePending)
		{
			materialUpdatePending = true;
			material.queueRenderer(this);
		}
	}


	@Override
	public JAVARuntime.Component getRuntimeComponent()
	{
		if (nativeComponent == null)
		{
			nativeComponent = new JAVARuntime.ModelRenderer(this);
		}
		return nativeComponent;
	}

	public void setVertex(Vertex vertex)
	{
		assignMesh(new VertexHolder(vertex));
	}

	public Vertex getVertex()
	{
		if (getMeshHandle().hasVertex())
		{
			return getMeshHandle().getVertex();
		}
		return null;

	}

	public boolean hasVertex()
	{
		if (getMeshHandle().hasVertex()) return true;
		return false;
	}

	public static final int MSG_CODE_456 = 456;

	public static JAVARuntime.ModelRenderer.BatchingChannel toNativeBatchingChannel(BatchingChannel batchingChannel)
	{
		// Maps by constant name, so both enums must keep identical names. Otherwise valueOf throws
		// IllegalArgumentException, and a null argument throws NullPointerException.
		return JAVARuntime.ModelRenderer.BatchingChannel.valueOf(batchingChannel.toString());
	}

	// from JAVARuntime enum
	public static BatchingChannel fromNativeBatchingChannel(JAVARuntime.ModelRenderer.BatchingChannel batchingChannel)
	{
		return BatchingChannel.valueOf(batchingChannel.toString());
	}
}
