// Test fixture: stands in for the engine's UtilsShaders/Outline/ogl2 fragment shader (not in the repository).
precision mediump float;

void main() {
    gl_FragColor = vec4(1.0);
}
