// Video player, fragment stage: the current video frame as it is.
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;

varying vec2 uv;

void main() {
    gl_FragColor = texture2D(albedoTexture, uv);
}
