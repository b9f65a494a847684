/*
 * Builds the upper half of a sphere with the given radius and hands it to an engine Vertex object.
 * The constructor sets radius, stacks and slices before calling buildVertices and buildIndices,
 * because both read them. It then copies the positions into a Vector3Seq and the indices into a
 * NativeIntBuffer, each sized to its list. Both builders use the same row-major grid of (stacks +
 * 1) rows by (slices + 1) columns, and the index arithmetic depends on that layout.
 */
package app.render.sphere;

import app.buffer.Vector3Seq;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.util.ArrayList;
import java.util.List;

public class SphereMesh {

    /**
     * Each operation returns a new vector and leaves both operands unchanged; normalize divides by
     * the length, so a zero vector gives NaN components.
     */
    public static class Vector32 {
        public double x, y, z;

        public Vector32(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Vector32 add(Vector32 other) {
            return new Vector32(x + other.x, y + other.y, z + other.z);
        }

        public Vector32 subtract(Vector32 other) {
            return new Vector32(x - other.x, y - other.y, z - other.z);
        }

        public Vector32 scale(double scalar) {
            return new Vector32(x * scalar, y * scalar, z * scalar);
        }

        public Vector32 normalize() {
            double len = Math.sqrt(x * x + y * y + z * z);
            return new Vector32(x / len, y / len, z / len);
        }

        public double dot(Vector32 other) {
            return x * other.x + y * other.y + z * other.z;
        }

        public Vector32 cross(Vector32 other) {
            return new Vector32(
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

    public SphereMesh(double radius, int stacks, int slices) {
        this.radius = radius;
        this.stacks = stacks;
        this.slices = slices;
        this.mesh = new Vertex();

        List<Vector32> positions = buildVertices();
        List<Integer> triangles = buildIndices();

        Vector3Seq position = new Vector3Seq(positions.size());
        NativeIntBuffer indices = new NativeIntBuffer(triangles.size());

        position.seek(0);
        indices.seek(0);

        for (Vector32 vector32 : positions) {
            // Components are written in z, y, x order, so the buffer's first axis gets the
            // sine-of-longitude term and its third gets the cosine term; y stays vertical.
            position.append((float) vector32.z, (float) vector32.y, (float) vector32.x);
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

        // Each grid cell gives two triangles, so the list holds stacks * slices * 6 indices. With
        // stacks 2 and slices 4 that is 48 indices, and cell (0, 0) gives 0, 5, 1 and 5, 6, 1
        // because the row stride is slices + 1 = 5.
        for (int i = 0; i < stacks; i++) {
            for (int j = 0; j < slices; j++) {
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

    public final List<Vector32> buildVertices() {
        List<Vector32> vertices = new ArrayList<>();

        for (int i = 0; i <= stacks; i++) {
            // lat runs from 0 at the top to PI/2 at the equator, so y never goes below 0. stacks
            // must be positive: with 0 the first row computes 0.0 / 0, which is NaN.
            double lat = Math.PI * i / (2 * stacks); // Upper hemisphere only
            double sinLat = Math.sin(lat);
            double cosLat = Math.cos(lat);

            // j runs up to and including slices, so the last column at lon = 2 * PI repeats the
            // first column's position; this duplicate seam lets first + 1 and second + 1 reach the
            // next column without wrapping the index.
            for (int j = 0; j <= slices; j++) {
                double lon = 2 * Math.PI * j / slices;
                double sinLon = Math.sin(lon);
                double cosLon = Math.cos(lon);

                double x = cosLon * sinLat;
                double y = cosLat;
                double z = sinLon * sinLat;

                vertices.add(new Vector32(x * radius, y * radius, z * radius));
            }
        }

        return vertices;
    }

}
