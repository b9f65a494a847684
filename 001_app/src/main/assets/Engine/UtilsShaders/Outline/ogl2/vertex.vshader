// Outline, vertex stage: the mesh grown away from its centre (vertexCenter) by scale of its size,
// placed by the model, view and projection matrices; drawn behind the mesh, it rims it.
precision [highp] float;

attribute vec3 a_position;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;
uniform vec3 vertexCenter;
uniform float scale;

void main() {
    vec3 grown = vertexCenter + (a_position - vertexCenter) * (1.0 + scale);
    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * vec4(grown, 1.0);
}
