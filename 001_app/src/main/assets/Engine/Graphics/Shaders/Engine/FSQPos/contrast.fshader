// Contrast filter: the colours pushed away from mid grey by u_strength (1 leaves them as they are).
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform float u_strength;

varying vec2 uv;

void main() {
    vec4 color = texture2D(albedoTexture, uv);
    gl_FragColor = vec4((color.rgb - 0.5) * u_strength + 0.5, color.a);
}
