#version 310 es
// Wireframe (OpenGL ES 3.1), vertex stage: the mesh's vertex placed by the model, view and
// projection matrices; the geometry stage turns its triangles into their edges.
precision [highp] float;

in vec3 a_position;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;

void main() {
    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * vec4(a_position, 1.0);
}
