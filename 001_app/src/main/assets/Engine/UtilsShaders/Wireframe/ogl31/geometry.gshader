#version 310 es
#extension GL_EXT_geometry_shader : require
// Wireframe (OpenGL ES 3.1), geometry stage: each triangle becomes the closed line along its three
// edges.
layout(triangles) in;
layout(line_strip, max_vertices = 4) out;

void main() {
    for (int i = 0; i < 4; i++) {
        gl_Position = gl_in[i % 3].gl_Position;
        EmitVertex();
    }
    EndPrimitive();
}
