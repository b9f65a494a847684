// Test fixture: stands in for the engine's UtilsShaders/Outline/ogl2 vertex shader (not in the repository).
attribute vec3 a_Position;
uniform mat4 u_MVPMatrix;

void main() {
    gl_Position = u_MVPMatrix * vec4(a_Position, 1.0);
}
