// Test fixture: stands in for the engine's UtilsShaders/Wireframe/ogl2 fragment shader (not in the repository).
precision mediump float;
uniform vec4 u_color;

void main() {
    gl_FragColor = u_color;
}
