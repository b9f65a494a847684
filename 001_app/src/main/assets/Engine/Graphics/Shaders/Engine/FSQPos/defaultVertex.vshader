// Full-screen filters sharing one vertex stage, vertex stage: the full-screen quad placed by uMMatrix, with its uv.
precision [HIGH_PRECISION] float;

attribute vec3 vPosition;
attribute vec2 a_texCoord;
uniform mat4 uMMatrix;

varying vec2 uv;

void main() {
    uv = a_texCoord;
    gl_Position = uMMatrix * vec4(vPosition, 1.0);
}
