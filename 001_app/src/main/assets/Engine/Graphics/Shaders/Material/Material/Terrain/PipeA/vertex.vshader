// Terrain pipe A (simple), vertex code: its fragment stage needs nothing beyond the base's uv,
// world position and normal.
void terrainVertex(vec3 alongX, vec3 alongZ) {
}
