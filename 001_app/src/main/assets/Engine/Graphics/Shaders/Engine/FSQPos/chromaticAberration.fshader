// Chromatic aberration filter: red and blue sampled apart from green, along the line from the
// image's centre, by u_intensity of that distance.
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform float u_intensity;

varying vec2 uv;

void main() {
    vec2 offset = (uv - 0.5) * u_intensity;
    vec4 color = texture2D(albedoTexture, uv);
    color.r = texture2D(albedoTexture, uv + offset).r;
    color.b = texture2D(albedoTexture, uv - offset).b;
    gl_FragColor = color;
}
