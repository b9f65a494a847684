// Wireframe (OpenGL ES 2.0), fragment stage: the wire colour.
precision [mediump] float;

uniform vec4 u_color;

void main() {
    gl_FragColor = u_color;
}
