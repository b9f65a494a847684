// Normal map generator: the normal map of a height image (its red) of the given dimensions, from
// the slope to the neighbouring pixels scaled by bias; invertR and invertG flip the X and Y axes.
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform vec2 dimensions;
uniform float bias;
uniform float invertR;
uniform float invertG;

varying vec2 uv;

void main() {
    vec2 texel = 1.0 / dimensions;
    float dx = texture2D(albedoTexture, uv + vec2(texel.x, 0.0)).r - texture2D(albedoTexture, uv - vec2(texel.x, 0.0)).r;
    float dy = texture2D(albedoTexture, uv + vec2(0.0, texel.y)).r - texture2D(albedoTexture, uv - vec2(0.0, texel.y)).r;
    vec3 normal = normalize(vec3(dx * invertR * bias, dy * invertG * bias, 1.0));
    gl_FragColor = vec4(normal * 0.5 + 0.5, 1.0);
}
