// Gaussian blur filter: each pixel the average of the image around it, sampled in DIRECTIONS
// directions at QUALITY distances up to u_strength (in image units); the filter writes both
// counts in.
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform float u_strength;

varying vec2 uv;

const float DIRECTIONS = [DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];
const float QUALITY = [DEFINED_GAUSSIAN_QUALITY_CONFIG];

void main() {
    vec4 sum = texture2D(albedoTexture, uv);
    for (float d = 0.0; d < DIRECTIONS; d += 1.0) {
        float angle = d * 6.2831853 / DIRECTIONS;
        vec2 direction = vec2(cos(angle), sin(angle)) * u_strength;
        for (float i = 1.0; i <= QUALITY; i += 1.0) {
            sum += texture2D(albedoTexture, uv + direction * i / QUALITY);
        }
    }
    gl_FragColor = sum / (DIRECTIONS * QUALITY + 1.0);
}
