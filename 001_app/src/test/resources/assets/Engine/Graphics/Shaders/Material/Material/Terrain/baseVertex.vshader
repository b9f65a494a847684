// Test fixture: the base terrain vertex shader the pipe vertex code is inserted into.
precision [highp] float;
attribute vec3 a_vertice;
attribute float a_verticeFactor;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_ChunkMatrix;
[INSERT_LIGHT_EXT]
[INSERT_CODE]
void main() {
    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * u_ChunkMatrix * vec4(a_vertice, 1.0);
}
