// Ambient occlusion filter: the image darkened, by u_options.y, where the depth around a pixel
// (u_options.x texels away) is nearer than the pixel's own; depths are made linear between the
// near and far planes (u_planes).
precision [MEDIUM_PRECISION] float;

uniform sampler2D albedoTexture;
uniform sampler2D depthTexture;
uniform vec2 u_options;
uniform vec2 u_texelSize;
uniform vec2 u_planes;

varying vec2 uv;

float linearDepth(vec2 at) {
    float z = texture2D(depthTexture, at).r * 2.0 - 1.0;
    return 2.0 * u_planes.x * u_planes.y / (u_planes.y + u_planes.x - z * (u_planes.y - u_planes.x));
}

void main() {
    vec4 color = texture2D(albedoTexture, uv);
    float depth = linearDepth(uv);
    float occlusion = 0.0;
    for (int i = 0; i < 8; i++) {
        float angle = float(i) * 0.7853982;
        vec2 at = uv + vec2(cos(angle), sin(angle)) * u_texelSize * u_options.x;
        occlusion += clamp((depth - linearDepth(at)) * 4.0, 0.0, 1.0);
    }
    gl_FragColor = vec4(color.rgb * (1.0 - occlusion / 8.0 * u_options.y), color.a);
}
