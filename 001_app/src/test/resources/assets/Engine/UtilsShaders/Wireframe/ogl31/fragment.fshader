#version 310 es
// Test fixture: stands in for the engine's UtilsShaders/Wireframe/ogl31 fragment shader (not in the repository).
precision mediump float;
uniform vec4 u_color;
out vec4 fragColor;

void main() {
    fragColor = u_color;
}
