/*
 * Builds a full sphere with the given radius, poles included, and hands it to an engine Vertex
 * object. The constructor sets radius, stacks and slices before calling buildVertices and
 * buildIndices, which both read them. It copies positions into a Vector3Seq and indices into a
 * NativeIntBuffer sized to match, then applies and updates the mesh. Both builders share a
 * row-major grid of (stacks + 1) rows by (slices + 1) columns.
 */
package app.render.sphere;

import app.buffer.Vector3Seq;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.util.ArrayList;
import java.util.List;

public class UnitSphereMesh {

    /**
     * Every operation returns a new vector; normalize on a zero vector divides by 0 and gives NaN
     * components.
     */
    public static class Vector3Alt {
        public double x, y, z;

        public Vector3Alt(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Vector3Alt add(Vector3Alt other) {
            return new Vector3Alt(x + other.x, y + other.y, z + other.z);
        }

        public Vector3Alt subtract(Vector3Alt other) {
            return new Vector3Alt(x - other.x, y - other.y, z - other.z);
        }

        public Vector3Alt scale(double scalar) {
            return new Vector3Alt(x * scalar, y * scalar, z * scalar);
        }

        public Vector3Alt normalize() {
            double len = Math.sqrt(x * x + y * y + z * z);
            return new Vector3Alt(x / len, y / len, z / len);
        }

        public double dot(Vector3Alt other) {
            return x * other.x + y * other.y + z * other.z;
        }

        public Vector3Alt cross(Vector3Alt other) {
            return new Vector3Alt(
                    y * other.z - z * other.y,
                    z * other.x - x * other.z,
                    x * other.y - y * other.x
            );
        }
    }

    public final Vertex mesh;

    public double radius;
    public int stacks;
    public int slices;

    public UnitSphereMesh(double radius, int stacks, int slices) {
        this.radius = radius;
        this.stacks = stacks;
        this.slices = slices;
        this.mesh = new Vertex();

        List<Vector3Alt> positions = buildVertices();
        List<Integer> triangles = buildIndices();

        Vector3Seq position = new Vector3Seq(positions.size());
        NativeIntBuffer indices = new NativeIntBuffer(triangles.size());

        position.seek(0);
        indices.seek(0);

        for (Vector3Alt vector3alt : positions) {
            // Written in z, y, x order, which swaps the two horizontal axes while y stays
            // vertical.
            position.append((float) vector3alt.z, (float) vector3alt.y, (float) vector3alt.x);
        }

        for (Integer index : triangles) {
            indices.put(index);
        }

        this.mesh.setVertices(position);
        this.mesh.setTriangles(indices);

        this.mesh.apply();
        this.mesh.update();
    }

    public Vertex getMesh() {
        return mesh;
    }

    public final List<Integer> buildIndices() {
        List<Integer> indices = new ArrayList<>();

        for (int i = 0; i < stacks; i++) {
            for (int j = 0; j < slices; j++) {
                // second is the same column one row down. With slices 4, cell (1, 2) gives first 7
                // and second 12, which emits triangles 7, 12, 8 and 12, 13, 8.
                int first = i * (slices + 1) + j;
                int second = first + slices + 1;

                // First triangle
                indices.add(first);
                indices.add(second);
                indices.add(first + 1);

                // Second triangle
                indices.add(second);
                indices.add(second + 1);
                indices.add(first + 1);
            }
        }

        return indices;
    }

    public final List<Vector3Alt> buildVertices() {
        List<Vector3Alt> vertices = new ArrayList<>();

        for (int i = 0; i <= stacks; i++) {
            // lat runs from 0 to PI, so row 0 sits at y = radius and row stacks sits at y =
            // -radius. All vertices in each of those rows share one point because sinLat is 0
            // there, so one triangle of every pole cell has zero area.
            double lat = Math.PI * i / stacks;
            double sinLat = Math.sin(lat);
            double cosLat = Math.cos(lat);

            for (int j = 0; j <= slices; j++) {
                // slices must be positive. The j = slices column repeats j = 0 at lon = 2 * PI, so
                // the index arithmetic can use first + 1 without wrapping.
                double lon = 2 * Math.PI * j / slices;
                double sinLon = Math.sin(lon);
                double cosLon = Math.cos(lon);

                double x = cosLon * sinLat;
                double y = cosLat;
                double z = sinLon * sinLat;

                vertices.add(new Vector3Alt(x * radius, y * radius, z * radius));
            }
        }

        return vertices;
    }

}
