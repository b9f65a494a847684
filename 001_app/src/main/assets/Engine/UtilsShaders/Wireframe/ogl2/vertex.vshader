// Wireframe (OpenGL ES 2.0), vertex stage: the mesh's vertex placed by the model-view-projection
// matrix; the mesh is drawn as lines.
precision [highp] float;

attribute vec3 a_position;
uniform mat4 u_MVPMatrix;

void main() {
    gl_Position = u_MVPMatrix * vec4(a_position, 1.0);
}
