// Full-screen quad, fragment stage: the image tinted by diffuseColor; overrideAlpha.x set replaces
// its alpha by overrideAlpha.y.
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
uniform vec2 overrideAlpha;

varying vec2 uv;

void main() {
    vec4 color = texture2D(albedoTexture, uv) * diffuseColor;
    if (overrideAlpha.x > 0.5) color.a = overrideAlpha.y;
    gl_FragColor = color;
}
