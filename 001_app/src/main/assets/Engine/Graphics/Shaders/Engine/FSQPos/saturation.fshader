// Saturation filter: the colours moved from their grey by u_strength (1 leaves them as they are,
// 0 makes them grey).
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform float u_strength;

varying vec2 uv;

void main() {
    vec4 color = texture2D(albedoTexture, uv);
    vec3 grey = vec3(dot(color.rgb, vec3(0.299, 0.587, 0.114)));
    gl_FragColor = vec4(mix(grey, color.rgb, u_strength), color.a);
}
