// GUI quad, vertex stage: the quad placed on the screen by uMMatrix, with its uv mirrored where
// flip asks (x horizontally, y vertically).
precision [HIGH_PRECISION] float;

attribute vec3 vPosition;
attribute vec2 a_texCoord;
uniform mat4 uMMatrix;
uniform vec2 flip;

varying vec2 uv;

void main() {
    uv = mix(a_texCoord, 1.0 - a_texCoord, step(0.5, flip));
    gl_Position = uMMatrix * vec4(vPosition, 1.0);
}
