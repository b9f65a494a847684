// Test fixture: the base terrain fragment shader the pipe fragment code is inserted into.
precision [mediump] float;
[INSERT_LIGHT_MODULE]
[INSERT_CODE]
void main() {
    gl_FragColor = vec4(1.0);
}
