// Bloom filter: the glow of the image's bright parts (what exceeds 0.7) spread in DIRECTIONS
// directions at QUALITY distances up to u_options.x (in image units) and scaled by u_options.y;
// the filter writes both counts in and adds the glow onto the image.
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform vec2 u_options;

varying vec2 uv;

const float DIRECTIONS = [DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];
const float QUALITY = [DEFINED_GAUSSIAN_QUALITY_CONFIG];

vec3 bright(vec2 at) {
    return max(texture2D(albedoTexture, at).rgb - 0.7, 0.0);
}

void main() {
    vec3 sum = bright(uv);
    for (float d = 0.0; d < DIRECTIONS; d += 1.0) {
        float angle = d * 6.2831853 / DIRECTIONS;
        vec2 direction = vec2(cos(angle), sin(angle)) * u_options.x;
        for (float i = 1.0; i <= QUALITY; i += 1.0) {
            sum += bright(uv + direction * i / QUALITY);
        }
    }
    gl_FragColor = vec4(sum / (DIRECTIONS * QUALITY + 1.0) * u_options.y, 1.0);
}
