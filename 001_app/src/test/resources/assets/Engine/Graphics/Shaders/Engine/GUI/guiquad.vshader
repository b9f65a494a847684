// Test fixture: a textured quad placed by uMMatrix.
attribute vec3 vPosition;
attribute vec2 a_texCoord;
uniform mat4 uMMatrix;
uniform vec2 flip;
varying vec2 uv;

void main() {
    uv = vec2(flip.x > 0.5 ? 1.0 - a_texCoord.x : a_texCoord.x,
              flip.y > 0.5 ? 1.0 - a_texCoord.y : a_texCoord.y);
    gl_Position = uMMatrix * vec4(vPosition, 1.0);
}
