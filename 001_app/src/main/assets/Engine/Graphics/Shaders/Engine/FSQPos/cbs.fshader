// Contrast, brightness and saturation filter: the three in that order, u_con and u_sat 1 and u_bri
// 0 leaving the colours as they are.
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform float u_con;
uniform float u_bri;
uniform float u_sat;

varying vec2 uv;

void main() {
    vec4 color = texture2D(albedoTexture, uv);
    vec3 rgb = (color.rgb - 0.5) * u_con + 0.5 + u_bri;
    vec3 grey = vec3(dot(rgb, vec3(0.299, 0.587, 0.114)));
    gl_FragColor = vec4(mix(grey, rgb, u_sat), color.a);
}
