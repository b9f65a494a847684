// Light terrain, vertex stage: a chunk's grid vertex (a_vertice, on the unit square) lifted by the
// chunk's height map times maxHeight (the skirt, a_verticeFactor 0, stays at the base) and placed
// by the chunk, terrain, view and projection matrices. The variant's code goes before main.
precision [highp] float;

attribute vec3 a_vertice;
attribute float a_verticeFactor;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_ChunkMatrix;
uniform sampler2D heightMap;
uniform float maxHeight;

varying vec2 v_uv;

[INSERT_CODE]

void main() {
    vec2 uv = a_vertice.xz;
    float height = texture2D(heightMap, uv).r * maxHeight * a_verticeFactor;
    v_uv = uv;
    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * u_ChunkMatrix * vec4(uv.x, height, uv.y, 1.0);
}
