package com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem;

import app.buffer.Grid3DInt;
import app.buffer.IndexTriangles;
import app.buffer.Vector2Seq;
import app.buffer.Vector3Seq;
import app.teltarex.ChunkMesher;
import app.teltarex.ChunkMesherInt;
import app.teltarex.VoxelCursor;
import app.voxel.VoxelChunkRegistry;
import app.voxel2.VoxelGeneratorComponent;
import app.voxel2.VoxelSource;
import app.voxel2.VoxelSources;
import app.voxel3.MeshBuilder;
import app.voxeldata.BlockMap;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

/**
 * One column of voxels: width by width blocks across and height blocks up, with its corner at
 * world block (chunkX * width, 0, chunkZ * width). On its first update it takes its blocks from
 * the nearest VoxelGeneratorComponent on its object or an ancestor (a stored chunk first, else
 * one block type per cell), and whenever it is dirty it rebuilds its mesh and hands it to the
 * object's ModelRenderer.
 */
public class VoxelChunk extends Component {
    public static final String NAME = "VoxelChunk";
    /**
     * The size of a chunk read without one and of the chunks spawners make.
     */
    public static final int WIDTH = 16, HEIGHT = 64;

    public int chunkX;
    public int chunkZ;
    public int width;
    public int height;
    /**
     * Number of tiles along each side of the block texture atlas.
     */
    public int tileCount = 16;

    public transient volatile BlockMap blocks;
    public transient volatile Vertex vertex;
    public transient volatile boolean dirty = true;
    public transient volatile boolean released;

    public transient ChunkMesher mesher;
    public transient ChunkMesherInt counter;

    public VoxelChunk() {
        this(0, 0, WIDTH, HEIGHT);
    }

    public VoxelChunk(int chunkX, int chunkZ, int width, int height) {
        super(NAME);
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.width = width;
        this.height = height;
        this.mesher = new ChunkMesher(this);
        this.counter = new ChunkMesherInt(this);
    }

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }

    public int getWidth() {
        return width;
    }

    /**
     * World block X of the chunk's first column.
     */
    public int getOriginX() {
        return chunkX * width;
    }

    /**
     * World block Z of the chunk's first column.
     */
    public int getOriginZ() {
        return chunkZ * width;
    }

    public int toLocalX(int x) {
        return x - getOriginX();
    }

    public int toLocalZ(int z) {
        return z - getOriginZ();
    }

    /**
     * Whether the world block lies inside this chunk.
     */
    public boolean containsBlock(int x, int y, int z) {
        int lx = toLocalX(x);
        int lz = toLocalZ(z);
        return lx >= 0 && lx < width && lz >= 0 && lz < width && y >= 0 && y < height;
    }

    /**
     * Whether the world block lies inside this chunk grown by radius blocks on every side.
     */
    public boolean containsPosition(int x, int y, int z, int radius) {
        int lx = toLocalX(x);
        int lz = toLocalZ(z);
        return lx >= -radius && lx < width + radius && lz >= -radius && lz < width + radius
                && y >= -radius && y < height + radius;
    }

    /**
     * The block at a world position, or -1 when it lies outside the chunk or the blocks are not
     * loaded.
     */
    public int getBlock(int x, int y, int z) {
        BlockMap map = blocks;
        if (map == null || !containsBlock(x, y, z)) return -1;
        return map.get(toLocalX(x), toLocalZ(z), y);
    }

    /**
     * Ready once its blocks are loaded and until it is released.
     */
    public boolean isReady() {
        return blocks != null && !released;
    }

    /**
     * The mesh is rebuilt on the next update.
     */
    public void markDirty() {
        dirty = true;
    }

    public void destroy() {
        if (gameObject != null) gameObject.destroy();
    }

    /**
     * Drops the blocks and the mesh; the chunk is no longer ready.
     */
    public void release() {
        released = true;
        blocks = null;
        vertex = null;
    }

    @Override
    public void start(GameObject gameObject, boolean recursive) {
        super.start(gameObject, recursive);
        VoxelChunkRegistry.registerChunk(this);
    }

    @Override
    public void update(GameObject gameObject, boolean recursive) {
        super.update(gameObject, recursive);
        if (released) return;
        VoxelGeneratorComponent generator = findGenerator(gameObject);
        VoxelSource source = generator != null ? generator.getSource() : VoxelSources.NULL_SOURCE;
        if (blocks == null) {
            blocks = loadBlocks(source);
            dirty = true;
        }
        if (dirty) {
            dirty = false;
            vertex = buildMesh(source);
            ModelRenderer renderer = gameObject.findComponent(ComponentKind.ModelRenderer);
            if (renderer != null) renderer.setVertex(vertex);
        }
    }

    /**
     * A chunk that goes with its blocks gives them to its generator's store, which gives them back
     * when the chunk is made again (see loadBlocks).
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VoxelChunkRegistry.queueRemove(this);
        VoxelGeneratorComponent generator = findGenerator(gameObject);
        if (generator != null && blocks != null) generator.storeChunkAt(blocks, chunkX, chunkZ);
    }

    /**
     * The stored chunk when the source has one of this size, else one block type per cell.
     */
    public BlockMap loadBlocks(VoxelSource source) {
        BlockMap map = new BlockMap(width, height);
        Grid3DInt stored = source.loadChunk(chunkX, chunkZ);
        boolean useStored = stored != null && stored.getWidth() == width
                && stored.getHeight() == width && stored.getDepth() == height;
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < width; z++) {
                for (int y = 0; y < height; y++) {
                    int block = useStored ? stored.getAt(x, z, y)
                            : source.getBlockType(getOriginX() + x, y, getOriginZ() + z, VoxelSource.FACE_INDEX_0);
                    map.set(x, z, y, block);
                }
            }
        }
        return map;
    }

    /**
     * Counts the visible faces first, so the buffers are made at their final size, then fills
     * them.
     */
    public Vertex buildMesh(VoxelSource source) {
        BlockMap map = blocks;
        if (map == null) return null;

        // The meshers are not saved with the chunk, so a chunk read back makes them again.
        if (mesher == null) mesher = new ChunkMesher(this);
        if (counter == null) counter = new ChunkMesherInt(this);

        VoxelCursor cursor = new VoxelCursor();
        counter.buildMesh(width, height, map, cursor, getOriginX(), getOriginZ(), source);

        MeshBuilder builder = new MeshBuilder();
        builder.vertices = new Vector3Seq(cursor.x);
        builder.normals = new Vector3Seq(cursor.y);
        builder.indices = new IndexTriangles(cursor.z);
        builder.uvs = new Vector2Seq(cursor.block);
        builder.tileCount = tileCount;
        mesher.buildMesh(width, height, map, builder, getOriginX(), getOriginZ(), source);

        Vertex mesh = new Vertex();
        mesh.setVertices(builder.vertices);
        mesh.setNormals(builder.normals.getBuffer());
        mesh.setUVs(builder.uvs.getBuffer());
        mesh.setTriangles(builder.indices);
        return mesh;
    }

    public static VoxelGeneratorComponent findGenerator(GameObject obj) {
        for (GameObject o = obj; o != null; o = o.getParent()) {
            VoxelGeneratorComponent generator = o.findComponent(ComponentKind.VoxelGenerator);
            if (generator != null) return generator;
        }
        return null;
    }

    @Override
    public Component clone() {
        VoxelChunk clone = new VoxelChunk(chunkX, chunkZ, width, height);
        clone.tileCount = tileCount;
        return clone;
    }
}
