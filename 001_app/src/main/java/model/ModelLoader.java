/*
 * Turns OBJ text into flat vertex arrays in two passes. The first pass reads lines from the
 * StreamSource and keeps each v, vt and vn as a three-float array. It resolves every face corner
 * to a position/texcoord/normal reference, reuses one vertex per distinct reference, and turns
 * each polygon into index triples. The second pass copies the referenced arrays into a new
 * ModelData, one entry per vertex. Any read, parse or index failure makes load return null, and
 * the source is closed either way.
 */
package model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses Wavefront OBJ text (v, vt, vn, f) into a {@link ModelData}. Polygons are fanned into
 * triangles, negative indices count back from the last element read, and each distinct v/vt/vn
 * corner becomes one vertex.
 */
public class ModelLoader {

    /**
     * Reads the whole source and closes it. Returns null when reading or parsing fails.
     */
    public static ModelData load(StreamSource src) {
        List<float[]> pos = new ArrayList<>();
        List<float[]> tex = new ArrayList<>();
        List<float[]> nor = new ArrayList<>();
        Map<String, Integer> corners = new HashMap<>();
        List<int[]> cornerRefs = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        try {
            String line;
            while ((line = src.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] p = line.split("\\s+");
                switch (p[0]) {
                    case "v":
                        pos.add(new float[]{Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])});
                        break;
                    case "vt":
                        // A vt with only u gets v and w of 0, so every texcoord entry is three
                        // floats wide.
                        tex.add(new float[]{Float.parseFloat(p[1]),
                                p.length > 2 ? Float.parseFloat(p[2]) : 0f,
                                p.length > 3 ? Float.parseFloat(p[3]) : 0f});
                        break;
                    case "vn":
                        nor.add(new float[]{Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])});
                        break;
                    case "f": {
                        int[] face = new int[p.length - 1];
                        for (int k = 1; k < p.length; k++) {
                            // The -1 limit keeps empty fields, so "1//3" splits to ["1", "", "3"];
                            // the texcoord is marked absent (-1) and the normal stays in its own
                            // slot.
                            String[] c = p[k].split("/", -1);
                            int[] ref = new int[]{
                                    index(c[0], pos.size()),
                                    c.length > 1 && !c[1].isEmpty() ? index(c[1], tex.size()) : -1,
                                    c.length > 2 && !c[2].isEmpty() ? index(c[2], nor.size()) : -1};
                            String key = ref[0] + "/" + ref[1] + "/" + ref[2];
                            // Corners are deduplicated by their resolved triple, such as "2/-1/0",
                            // so a v/vt/vn combination used by two faces shares one index.
                            Integer idx = corners.get(key);
                            if (idx == null) {
                                idx = cornerRefs.size();
                                cornerRefs.add(ref);
                                corners.put(key, idx);
                            }
                            face[k - 1] = idx;
                        }
                        // Fans around the first corner: a quad a b c d gives (a,b,c) and (a,c,d),
                        // and a face with fewer than three corners adds nothing.
                        for (int k = 1; k + 1 < face.length; k++) {
                            indices.add(face[0]);
                            indices.add(face[k]);
                            indices.add(face[k + 1]);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                src.close();
            } catch (IOException ignored) {
            }
        }

        int count = cornerRefs.size();
        ModelData data = new ModelData();
        data.positions = new float[count * 3];
        data.texCoords = new float[count * 3];
        data.normals = new float[count * 3];
        // Set from whether any vt or vn line was read, not from whether any face referenced them.
        data.hasTexCoords = !tex.isEmpty();
        data.hasNormals = !nor.isEmpty();
        try {
            for (int i = 0; i < count; i++) {
                int[] ref = cornerRefs.get(i);
                // Positive indices are only checked here, so a face may name vertices defined on
                // later lines; an index past the end throws, and load returns null.
                System.arraycopy(pos.get(ref[0]), 0, data.positions, i * 3, 3);
                if (ref[1] >= 0) System.arraycopy(tex.get(ref[1]), 0, data.texCoords, i * 3, 3);
                if (ref[2] >= 0) System.arraycopy(nor.get(ref[2]), 0, data.normals, i * 3, 3);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
        data.indices = new int[indices.size()];
        for (int i = 0; i < data.indices.length; i++) {
            data.indices[i] = indices.get(i);
        }
        return data;
    }

    // OBJ indices start at 1; negative ones count back from the end.
    private static int index(String s, int size) {
        int i = Integer.parseInt(s);
        // For size 8, "-1" gives 7 and "3" gives 2.
        return i < 0 ? size + i : i - 1;
    }
}
