// Terrain pipe B (normal maps), vertex code: the surface's directions along the terrain's X and Z
// axes, the tangent frame of the layers' normal maps.
varying vec3 v_tangent;
varying vec3 v_bitangent;

void terrainVertex(vec3 alongX, vec3 alongZ) {
    v_tangent = alongX;
    v_bitangent = alongZ;
}
