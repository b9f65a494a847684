// Vignette filter: the image darkened towards its corners by u_options.x, from u_options.y to
// u_options.z away from its centre.
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform vec3 u_options;

varying vec2 uv;

void main() {
    vec4 color = texture2D(albedoTexture, uv);
    float edge = smoothstep(u_options.y, u_options.z, distance(uv, vec2(0.5)));
    gl_FragColor = vec4(color.rgb * (1.0 - edge * u_options.x), color.a);
}
