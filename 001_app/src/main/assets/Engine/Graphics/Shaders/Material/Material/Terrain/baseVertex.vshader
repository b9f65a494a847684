// Terrain, vertex stage: a chunk's grid vertex (a_vertice, on the unit square) lifted by the
// chunk's height map times maxHeight (the skirt, a_verticeFactor 0, stays at the base) and placed
// by the chunk, terrain, view and projection matrices. The normal comes from the heights
// u_verticeOffset (one grid step) around the vertex. The pipe's code (terrainVertex) adds what
// its fragment stage needs.
precision [highp] float;

attribute vec3 a_vertice;
attribute float a_verticeFactor;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_ChunkMatrix;
uniform sampler2D heightMap;
uniform float maxHeight;
uniform float u_verticeOffset;

varying vec2 v_uv;
varying vec3 v_worldPos;
varying vec3 v_normal;

float heightAt(vec2 uv) {
    return texture2D(heightMap, uv).r * maxHeight;
}

[INSERT_CODE]

void main() {
    mat4 model = u_MMatrix * u_ChunkMatrix;
    vec2 uv = a_vertice.xz;
    vec4 world = model * vec4(uv.x, heightAt(uv) * a_verticeFactor, uv.y, 1.0);
    float texel = u_verticeOffset;
    vec3 alongX = (model * vec4(2.0 * texel, heightAt(uv + vec2(texel, 0.0)) - heightAt(uv - vec2(texel, 0.0)), 0.0, 0.0)).xyz;
    vec3 alongZ = (model * vec4(0.0, heightAt(uv + vec2(0.0, texel)) - heightAt(uv - vec2(0.0, texel)), 2.0 * texel, 0.0)).xyz;
    v_normal = normalize(cross(alongZ, alongX));
    v_uv = uv;
    v_worldPos = world.xyz;
    terrainVertex(normalize(alongX), normalize(alongZ));
    gl_Position = u_PMatrix * u_VMatrix * world;
}
