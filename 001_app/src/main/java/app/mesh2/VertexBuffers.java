/*
 * Converts between a Vertex's native buffers (positions, indices, UVs, normals, tangents, weights)
 * and Java arrays, vector lists and Variable lists, and derives smoothed per-vertex normals. Every
 * setter replaces the target buffer, and a null input stores an empty buffer instead of keeping
 * the old one. List setters write three ints or floats per entry (two for UVs), which is the
 * grouping the list getters read back. computeFaceNormals works on plain VertexData arrays through
 * readVectorAt, addVectorAt and normalizeVectorAt, while transformNormals uses the per-thread
 * scratch matrix and vector.
 */
package app.mesh2;

import JAVARuntime.Point3;
import JAVARuntime.Vector2;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Data.VertexData;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;
import com.evnerio.granny7.Engines.Utils.Variable;
import app.geometry.Matrix4;
import math.MathUtil;
import app.nio.BufferFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for reading and writing the buffers of a {@link Vertex}.
 */
public class VertexBuffers {

    // Per-thread scratch instances used by transformNormals.
    public static final ThreadLocal<Matrix4>  matrixCache = new ThreadLocal<Matrix4>()
    {
        @Override
        public Matrix4 initialValue()
        {
            return new Matrix4();
        }
    };
    public static final ThreadLocal<Vector3> vectorCache=new ThreadLocal<Vector3>()
    {
        @Override
        public Vector3 initialValue()
        {
            return new Vector3();
        }
    };

    //
    //Index Buffer Setters
    //
    public static void setIndexArray(int[] indices, Vertex vertex) {
        vertex.setTriangles(indices==null?new NativeIntBuffer(0):BufferFactory.wrapNativeInts(indices));
    }
    /**
     * Fills the int-based index buffer from a {@link JAVARuntime.Vector3} list using integer coordinates.
     */
    public static void setIndexVectorLibList(List<JAVARuntime.Vector3> a, Vertex vertex)
    {

        if(a==null)
        {
            vertex.setTriangles(new NativeIntBuffer(0));
        }
        else
        {
            NativeIntBuffer nativeIntBuffer=new NativeIntBuffer(a.size()*3);
            // Each vector becomes one triangle: its X, Y and Z are cast to int (truncated toward
            // zero, so 2.9 becomes 2) and written to slots j to j+2, so entry 1 fills slots 3–5.
            for(int i=0, j=0; i<a.size(); i++, j+=3)
            {
                nativeIntBuffer.put(j+0, (int) a.get(i).instance.getX());
                nativeIntBuffer.put(j+1, (int) a.get(i).instance.getY());
                nativeIntBuffer.put(j+2, (int) a.get(i).instance.getZ());
            }
            vertex.setTriangles(nativeIntBuffer);
        }
    }

    public static void setIndexVectorList(List<com.evnerio.granny7.Engines.Engine.Vector.Vector3> a, Vertex vertex)
    {

        if(a==null)
        {
            vertex.setTriangles(new NativeIntBuffer(0));
        }
        else
        {
            // Same layout as setIndexVectorLibList, reading the engine Vector3 directly instead of
            // through an instance field.
            NativeIntBuffer nativeIntBuffer=new NativeIntBuffer(a.size()*3);
            for(int i=0, j=0; i<a.size(); i++, j+=3)
            {
                nativeIntBuffer.put(j+0, (int) a.get(i).getX());
                nativeIntBuffer.put(j+1, (int) a.get(i).getY());
                nativeIntBuffer.put(j+2, (int) a.get(i).getZ());
            }
            vertex.setTriangles(nativeIntBuffer);
        }
    }

    /**
     * Fills the int-based index buffer from vector-valued variables using integer coordinates.
     */
    public static void setIndexVariableVectors(List<Variable> a, Vertex vertex)
    {
        if(a==null)
        {
            vertex.setTriangles(new NativeIntBuffer(0));
        }
        else
        {
            int i=0;
            // The buffer is sized for every variable, but a variable with a null vector3_value
            // writes nothing and i does not advance, so later triangles shift down and the
            // unwritten slots end up at the end.
            NativeIntBuffer nativeIntBuffer=new NativeIntBuffer(a.size()*3);
            for(Variable v: a)
            {
                if(v.vector3_value!=null)
                {
                    nativeIntBuffer.put(i++, (int) v.vector3_value.getX());
                    nativeIntBuffer.put(i++, (int) v.vector3_value.getY());
                    nativeIntBuffer.put(i++, (int) v.vector3_value.getZ());
                }
            }
            vertex.setTriangles(nativeIntBuffer);
        }
    }

    public static void setIndexPoints(List<Point3> a, Vertex vertex)
    {

        if(a==null)
        {
            vertex.setTriangles(new NativeIntBuffer(0));
        }
        else
        {
            // Same one-triangle-per-entry layout, taken from each Point3's vector field.
            NativeIntBuffer nativeIntBuffer=new NativeIntBuffer(a.size()*3);
            for(int i=0, j=0; i<a.size(); i++, j+=3)
            {
                nativeIntBuffer.put(j+0, (int) a.get(i).vector.getX());
                nativeIntBuffer.put(j+1, (int) a.get(i).vector.getY());
                nativeIntBuffer.put(j+2, (int) a.get(i).vector.getZ());
            }
            vertex.setTriangles(nativeIntBuffer);
        }
    }
    //
    //Two-component buffer setters
    //
    public static void setFloatArrayUVs(float[] a, Vertex vertex) {
        // Stores the array as the UV buffer; null stores an empty buffer.
        vertex.setUVs(a==null?new NativeFloatBuffer(0):BufferFactory.wrapNativeFloats(a));
    }

    /**
     * Copies X/Y of the {@link Vector2}, {@link JAVARuntime.Vector3} and {@link Vector3} entries
     * into the two-component buffer; entries of any other type are skipped.
     */
    public static void setVector2Floats(List<Vector2> objectLista, Vertex vertexModel)
    {
        if(objectLista==null)
        {
            vertexModel.setUVs(new NativeFloatBuffer(0));
        }
        else
        {
            // Element types are tested at run time, with the engine Vector3 first, and only X and
            // Y are kept, so any Z is dropped; an element of another type writes nothing and j
            // stays put, so two unwritten floats are left at the end for each one.
            NativeFloatBuffer nb=new NativeFloatBuffer(objectLista.size()*2);
            for(int i=0, j=0; i<objectLista.size(); i++)
            {
                Object element=objectLista.get(i);
                if(element instanceof Vector3)
                {
                    Vector3 vx=(Vector3) element;
                    nb.put(j++, vx.getX());
                    nb.put(j++, vx.getY());
                } else if(element instanceof JAVARuntime.Vector3)
                {
                    JAVARuntime.Vector3 vx=(JAVARuntime.Vector3) element;
                    nb.put(j++, vx.instance.getX());
                    nb.put(j++, vx.instance.getY());
                } else if(element instanceof Vector2)
                {
                    Vector2 vx=(Vector2) element;
                    nb.put(j++, vx.getX());
                    nb.put(j++, vx.getY());
                }
            }
            vertexModel.setUVs(nb);
        }
    }

    /**
     * Variable-list version of {@link #setVector2Floats(List, Vertex)}.
     */
    public static void setVariableVector2Floats(List<Variable> a, Vertex vertexModel)
    {
        if(a==null)
        {
            vertexModel.setUVs(new NativeFloatBuffer(0));
        }
        else
        {
            int i=0;
            // As in the index variant, skipped variables leave unwritten pairs at the end instead
            // of shrinking the buffer; the Z of each vector is ignored.
            NativeFloatBuffer nativeFloatBuffer=new NativeFloatBuffer(a.size()*2);
            for(Variable v:a)
            {
                if(v.vector3_value!=null)
                {
                    nativeFloatBuffer.put(i++, v.vector3_value.getX());
                    nativeFloatBuffer.put(i++, v.vector3_value.getY());
                }
            }
            vertexModel.setUVs(nativeFloatBuffer);
        }
    }

    //
    //Vertex buffer setters
    //
    public static void setFloatArrayAux(float[] a, Vertex vertexModel)
    {
        // Wraps the array as the position buffer; the list getters read it back in groups of
        // three.
        vertexModel.setVertices(a==null?new NativeFloatBuffer(0):BufferFactory.wrapNativeFloats(a));
    }

    public static void setAuxVectorLibList(List<JAVARuntime.Vector3> objectLista, Vertex vertexModel)
    {
        if(objectLista==null)
        {
            vertexModel.setVertices(new NativeFloatBuffer(0));
        }
        else
        {
            // Three floats per vector, in X, Y, Z order, so vector i lands at floats 3i to 3i+2.
            NativeFloatBuffer nb=new NativeFloatBuffer(objectLista.size()*3);
            for(int i=0, j=0; i<objectLista.size(); i++)
            {
                nb.put(j++, objectLista.get(i).instance.getX());
                nb.put(j++, objectLista.get(i).instance.getY());
                nb.put(j++, objectLista.get(i).instance.getZ());
            }
            vertexModel.setVertices(nb);
        }
    }

    public static void setAuxVectorList(List<com.evnerio.granny7.Engines.Engine.Vector.Vector3> objectLista, Vertex vertexModel)
    {
        if(objectLista==null)
        {
            vertexModel.setVertices(new NativeFloatBuffer(0));
        }
        else
        {
            NativeFloatBuffer nb=new NativeFloatBuffer(objectLista.size()*3);
            for(int i=0, j=0; i<objectLista.size(); i++)
            {
                nb.put(j++, objectLista.get(i).getX());
                nb.put(j++, objectLista.get(i).getY());
                nb.put(j++, objectLista.get(i).getZ());
            }
            vertexModel.setVertices(nb);
        }
    }

    public static void setAuxVariableVectors(List<Variable> a, Vertex vertexModel)
    {
        if(a==null)
        {
            vertexModel.setVertices(new NativeFloatBuffer(0));
        }
        else
        {
            int i=0;
            // Null vector3_value entries are skipped without advancing i, so the unwritten floats
            // collect at the end of the buffer.
            NativeFloatBuffer nativeFloatBuffer=new NativeFloatBuffer(a.size()*3);
            for(Variable v:a)
            {
                if(v.vector3_value!=null)
                {
                    nativeFloatBuffer.put(i++, v.vector3_value.getX());
                    nativeFloatBuffer.put(i++, v.vector3_value.getY());
                    nativeFloatBuffer.put(i++, v.vector3_value.getZ());
                }
            }
            vertexModel.setVertices(nativeFloatBuffer);
        }
    }

    public static void setFloatArrayWeights(float[] a, Vertex vertexModel)
    {
        // Wraps the array as the weight buffer, which getVectorLibListWeights reads in groups of
        // three.
        vertexModel.setWeights(a==null?new NativeFloatBuffer(0):BufferFactory.wrapNativeFloats(a));
    }

    /**
     * Copies X/Y/Z of the {@link JAVARuntime.Vector3} and {@link Vector3} entries into the buffer
     * set through {@link Vertex#setWeights(NativeFloatBuffer)}.
     */
    public static void setWeightVectorLibList(List<JAVARuntime.Vector3> objectLista, Vertex vertexModel)
    {
        if(objectLista==null)
        {
            vertexModel.setWeights(new NativeFloatBuffer(0));
        }
        else
        {
            // Same type dispatch as setVector2Floats but keeping Z; an element of neither Vector3
            // type is skipped and leaves three unwritten floats at the end.
            NativeFloatBuffer nb=new NativeFloatBuffer(objectLista.size()*3);
            for(int i=0, j=0; i<objectLista.size(); i++)
            {
                Object element=objectLista.get(i);
                if(element instanceof Vector3)
                {
                    Vector3 vx=(Vector3) element;
                    nb.put(j++, vx.getX());
                    nb.put(j++, vx.getY());
                    nb.put(j++, vx.getZ());
                } else if(element instanceof JAVARuntime.Vector3)
                {
                    JAVARuntime.Vector3 vx=(JAVARuntime.Vector3) element;
                    nb.put(j++, vx.instance.getX());
                    nb.put(j++, vx.instance.getY());
                    nb.put(j++, vx.instance.getZ());
                }
            }
            vertexModel.setWeights(nb);
        }
    }

    /**
     * Adds a vector to the 3-float slot identified by {@code index} in a flat vector array.
     */
    public static void addVectorAt(float[] a, int index, Vector3 vector)
    {
        // Index 2 touches elements 6, 7 and 8; += lets several triangles add into the same vertex
        // slot.
        a[index*3+0]+=vector.getX();
        a[index*3+1]+=vector.getY();
        a[index*3+2]+=vector.getZ();
    }

    /**
     * Reads a single 3-float vector from {@code a} using the supplied scratch vector instance.
     */
    public static void readVectorAt(float[] a, int index, Vector3 vector)
    {
        // Overwrites all three components of the scratch vector, so nothing from its previous
        // contents remains.
        vector.setX(a[index*3+0]);
        vector.setY(a[index*3+1]);
        vector.setZ(a[index*3+2]);
    }

    /**
     * Accumulates per-vertex normals triangle-by-triangle (3 indices per face), then normalizes the
     * resulting vectors in place.
     */
    public static void computeFaceNormals(VertexData model)
    {
        float[] vertexCoords=model.getVertices();
        int[] faceList=model.getTriangles();
        // With fewer than 2 position floats or 2 indices there is nothing to build, so the model's
        // normals are left unchanged.
        if((vertexCoords==null)||(vertexCoords.length<2)||(faceList==null)||(faceList.length<2))
        {
            return;
        }

        Vector3 v1=new Vector3();
        Vector3 v2=new Vector3();
        Vector3 v3=new Vector3();
        // One normal slot per vertex, parallel to the position array and starting at zero so the
        // loop below can add into it.
        float[] normal=new float[vertexCoords.length];
        Vector3 faceNormal=new Vector3();
        //
        //Face normal calculation
        //
        try
        {
            // Every triangle adds its face normal to all three of its vertices, so a vertex shared
            // by two triangles holds their sum and, after normalization, points between them.
            for(int i=0; i<faceList.length; i+=3)
            {
                int u=faceList[i+0];
                int v=faceList[i+1];
                int w=faceList[i+2];

                readVectorAt(vertexCoords, u, v1);
                readVectorAt(vertexCoords, v, v2);
                readVectorAt(vertexCoords, w, v3);
                Vector3.normalInto(v1, v2, v3, faceNormal);
                addVectorAt(normal, u, faceNormal);
                addVectorAt(normal, v, faceNormal);
                addVectorAt(normal, w, faceNormal);
            }
        } catch(IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        //
        //Vertex normal calculation
        //
        try
        {
            // The scratch faceNormal is reused here to hold each vertex normal while it is
            // normalized.
            for(int i=0; i<normal.length/3; i++)
            {
                normalizeVectorAt(normal, i, faceNormal);
            }
        } catch(IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        // Normals are stored even when a loop above stopped early.
        model.setNormals(normal);
    }
    public static NativeFloatBuffer transformNormals(Vertex vm, float[] matrix) {
        // The output has as many floats as the vertex buffer.
        NativeFloatBuffer vb=new NativeFloatBuffer(vm.getVertices().size());
        vb.position(0);

        // The per-thread matrix and vector are reloaded on every call and overwritten by the next
        // call on the same thread, so a caller must not keep references to them.
        Matrix4 m = matrixCache.get();
        m.set(matrix);
        Vector3 v = vectorCache.get();
        // Each entry read by getVertex is transformed by the full matrix inside the scratch vector
        // and then appended to vb.
        for(int i = 0; i < vm.getVertexCount(); i++) {
            vm.getVertex(i, v);
            m.transform(v, v);
            vb.putVector3(v);
        }

        // Rewinds so the caller reads the result from its first element.
        vb.position(0);
        return vb;
    }


    //GETTERS

    public static ArrayList<Vector3> getIndexVectors(Vertex vertexModel)
    {
        // Triangles come back as vectors of three indices each, built by MathUtil.
        return MathUtil.intsToVector3List(vertexModel.getTriangles());
    }

    public static int[] getIndexArray(Vertex vertexModel)
    {
        return vertexModel.getTriangles().toArray();
    }

    public static float[] getFloatArrayNormals(Vertex vertexModel)
    {
        return vertexModel.getNormals().toArray();
    }

    public static List<JAVARuntime.Vector3> getVectorLibListNormals(Vertex vertexModel)
    {
        List<JAVARuntime.Vector3> list=new ArrayList<>();
        NativeFloatBuffer nb=vertexModel.getNormals();
        // Walks the normal buffer in steps of 3 and builds new vectors from the values, so editing
        // the list does not change the buffer.
        for(int i=0; i<nb.size(); i+=3)
        {
            list.add(new JAVARuntime.Vector3(nb.get(i+0), nb.get(i+1), nb.get(i+2)));
        }
        return list;
    }

    public static ArrayList<com.evnerio.granny7.Engines.Engine.Vector.Vector3> getVectorListTangents(Vertex vertexModel)
    {
        // Tangents are returned as engine Vector3 objects built by MathUtil, three floats each.
        return MathUtil.floatsToVector3List(vertexModel.getTangents());
    }

    public static float[] getFloatArrayTangents(Vertex vertexModel)
    {
        return vertexModel.getTangents().toArray();
    }

    public static List<JAVARuntime.Vector3> getVectorLibListTangents(Vertex vertexModel)
    {
        List<JAVARuntime.Vector3> list=new ArrayList<>();
        NativeFloatBuffer nb=vertexModel.getTangents();
        // Same three-float walk as the normal getter, over the tangent buffer.
        for(int i=0; i<nb.size(); i+=3)
        {
            list.add(new JAVARuntime.Vector3(nb.get(i+0), nb.get(i+1), nb.get(i+2)));
        }
        return list;
    }

    public static ArrayList<com.evnerio.granny7.Engines.Engine.Vector.Vector2> getVector2ListUVs(Vertex vertexModel)
    {
        return MathUtil.floatsToVector2List(vertexModel.getUVs());
    }

    public static List<JAVARuntime.Vector3> getVectorLibListTriangles(Vertex vertexModel)
    {
        List<JAVARuntime.Vector3> list=new ArrayList<>();
        NativeIntBuffer nb=vertexModel.getTriangles();
        // Each triangle's three indices become one vector's X, Y and Z, which mirrors
        // setIndexVectorLibList.
        for(int i=0; i<nb.size(); i+=3)
        {
            list.add(new JAVARuntime.Vector3(nb.get(i+0), nb.get(i+1), nb.get(i+2)));
        }
        return list;
    }

    public static float[] getFloatArrayUVs(Vertex vertexModel)
    {
        return vertexModel.getUVs().toArray();
    }

    public static List<Vector2> getVector2ListFromUVs(Vertex vertexModel)
    {
        List<Vector2> list = new ArrayList<>();
        NativeFloatBuffer nb=vertexModel.getUVs();
        // Steps by 2 because UVs are stored as X, Y pairs; for example, 6 floats yield 3 vectors.
        for(int i=0; i<nb.size(); i+=2)
        {
            list.add(new Vector2(nb.get(i+0), nb.get(i+1)));
        }
        return list;
    }

    public static ArrayList<Vector3> getVectorListVertices(Vertex vertexModel)
    {
        return MathUtil.floatsToVector3List(vertexModel.getVertices());
    }

    public static float[] getFloatArrayVertices(Vertex vertexModel)
    {
        return vertexModel.getVertices().toArray();
    }

    public static List<JAVARuntime.Vector3> getVectorLibListVertices(Vertex vertexModel)
    {
        List<JAVARuntime.Vector3> list=new ArrayList<>();
        // Three floats per position, so 9 floats give 3 vectors.
        NativeFloatBuffer nb=vertexModel.getVertices();
        for(int i=0; i<nb.size(); i+=3)
        {
            list.add(new JAVARuntime.Vector3(nb.get(i+0), nb.get(i+1), nb.get(i+2)));
        }
        return list;
    }

    public static float[] getFloatArrayWeights(Vertex vertexModel)
    {
        return vertexModel.getWeights().toArray();
    }

    public static List<JAVARuntime.Vector3> getVectorLibListWeights(Vertex vertexModel)
    {
        List<JAVARuntime.Vector3> list=new ArrayList<>();
        NativeFloatBuffer nb=vertexModel.getWeights();
        // Weights are read in groups of three, which matches setWeightVectorLibList.
        for(int i=0; i<nb.size(); i+=3)
        {
            list.add(new JAVARuntime.Vector3(nb.get(i+0), nb.get(i+1), nb.get(i+2)));
        }
        return list;
    }

    public static void normalizeVectorAt(float[] a, int index, Vector3 vector)
    {
        vector.setX(a[index*3+0]);
        vector.setY(a[index*3+1]);
        vector.setZ(a[index*3+2]);
        // The vector ends up holding the normalized value, and the array slot is overwritten with
        // it.
        vector.normalizeLocal();
        a[index*3+0]=vector.getX();
        a[index*3+1]=vector.getY();
        a[index*3+2]=vector.getZ();
    }

    public static void setFloatArrayNormals(float[] a, Vertex vertexModel)
    {
        // Expects three floats per normal, the layout getVectorLibListNormals reads.
        vertexModel.setNormals(a==null?new NativeFloatBuffer(0):BufferFactory.wrapNativeFloats(a));
    }

    public static void setVectorLibListAlt(List<JAVARuntime.Vector3> objectLista, Vertex vertexModel)
    {
        if(objectLista==null)
        {
            vertexModel.setNormals(new NativeFloatBuffer(0));
        }
        else
        {
            // Writes the normal buffer with the same type dispatch and trailing-slot behaviour as
            // setWeightVectorLibList.
            NativeFloatBuffer nb=new NativeFloatBuffer(objectLista.size()*3);
            for(int i=0, j=0; i<objectLista.size(); i++)
            {
                Object element=objectLista.get(i);
                if(element instanceof Vector3)
                {
                    Vector3 vx=(Vector3) element;
                    nb.put(j++, vx.getX());
                    nb.put(j++, vx.getY());
                    nb.put(j++, vx.getZ());
                } else if(element instanceof JAVARuntime.Vector3)
                {
                    JAVARuntime.Vector3 vx=(JAVARuntime.Vector3) element;
                    nb.put(j++, vx.instance.getX());
                    nb.put(j++, vx.instance.getY());
                    nb.put(j++, vx.instance.getZ());
                }
            }
            vertexModel.setNormals(nb);
        }
    }

    public static void setFloatArrayTangents(float[] a, Vertex vertexModel)
    {
        vertexModel.setTangents(a==null?new NativeFloatBuffer(0):BufferFactory.wrapNativeFloats(a));
    }

    public static void setVectorLibListAux(List<JAVARuntime.Vector3> objectLista, Vertex vertexModel)
    {
        if(objectLista==null)
        {
            vertexModel.setTangents(new NativeFloatBuffer(0));
        }
        else
        {
            // Same dispatch as setVectorLibListAlt, but the result goes to the tangent buffer.
            NativeFloatBuffer nb=new NativeFloatBuffer(objectLista.size()*3);
            for(int i=0, j=0; i<objectLista.size(); i++)
            {
                Object element=objectLista.get(i);
                if(element instanceof Vector3)
                {
                    Vector3 vx=(Vector3) element;
                    nb.put(j++, vx.getX());
                    nb.put(j++, vx.getY());
                    nb.put(j++, vx.getZ());
                } else if(element instanceof JAVARuntime.Vector3)
                {
                    JAVARuntime.Vector3 vx=(JAVARuntime.Vector3) element;
                    nb.put(j++, vx.instance.getX());
                    nb.put(j++, vx.instance.getY());
                    nb.put(j++, vx.instance.getZ());
                }
            }
            vertexModel.setTangents(nb);
        }
    }

    public static void setVariableListAux(List<Variable> a, Vertex vertexModel)
    {
        if(a==null)
        {
            vertexModel.setTangents(new NativeFloatBuffer(0));
        }
        else
        {
            int i=0;
            // Fills the tangent buffer from Variables; entries with a null vector3_value are
            // skipped and leave unwritten floats at the end.
            NativeFloatBuffer nativeFloatBuffer=new NativeFloatBuffer(a.size()*3);
            for(Variable v:a)
            {
                if(v.vector3_value!=null)
                {
                    nativeFloatBuffer.put(i++, v.vector3_value.getX());
                    nativeFloatBuffer.put(i++, v.vector3_value.getY());
                    nativeFloatBuffer.put(i++, v.vector3_value.getZ());
                }
            }
            vertexModel.setTangents(nativeFloatBuffer);
        }
    }

}
