// Radial flare filter: streaks from the image's centre, each pixel gathering the image along its
// line to the centre (each sample u_options.x as far out as the one before), added to the image
// at u_options.z over u_options.y.
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform vec3 u_options;

varying vec2 uv;

void main() {
    vec4 color = texture2D(albedoTexture, uv);
    vec3 flare = vec3(0.0);
    vec2 at = uv - 0.5;
    for (int i = 0; i < 8; i++) {
        at *= u_options.x;
        flare += texture2D(albedoTexture, at + 0.5).rgb;
    }
    gl_FragColor = vec4(color.rgb + flare / 8.0 * u_options.z / max(u_options.y, 0.0001), color.a);
}
