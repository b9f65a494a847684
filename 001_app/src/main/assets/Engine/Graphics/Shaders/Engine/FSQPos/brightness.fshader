// Brightness filter: u_strength added to the colours (0 leaves them as they are).
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform float u_strength;

varying vec2 uv;

void main() {
    vec4 color = texture2D(albedoTexture, uv);
    gl_FragColor = vec4(color.rgb + u_strength, color.a);
}
