#version 310 es
#extension GL_EXT_geometry_shader : require
// Test fixture: stands in for the engine's UtilsShaders/Wireframe/ogl31 geometry shader (not in the repository).
layout(triangles) in;
layout(line_strip, max_vertices = 4) out;

void main() {
    for (int i = 0; i < 4; i++) {
        gl_Position = gl_in[i % 3].gl_Position;
        EmitVertex();
    }
    EndPrimitive();
}
