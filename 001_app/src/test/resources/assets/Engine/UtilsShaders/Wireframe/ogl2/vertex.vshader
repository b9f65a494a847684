// Test fixture: stands in for the engine's UtilsShaders/Wireframe/ogl2 vertex shader (not in the repository).
attribute vec3 a_position;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;

void main() {
    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * vec4(a_position, 1.0);
}
