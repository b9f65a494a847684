// Wireframe (OpenGL ES 2.0), vertex stage: the mesh's vertex placed by the model, view and
// projection matrices; the mesh is drawn as lines.
precision [highp] float;

attribute vec3 a_position;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;

void main() {
    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * vec4(a_position, 1.0);
}
