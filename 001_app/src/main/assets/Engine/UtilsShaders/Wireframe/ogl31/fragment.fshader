#version 310 es
// Wireframe (OpenGL ES 3.1), fragment stage: the wire colour.
precision [mediump] float;

uniform vec4 u_color;
out vec4 fragColor;

void main() {
    fragColor = u_color;
}
