// Terrain, fragment stage: the pipe's layer colour (terrainColor, which may bend the normal and
// give a specular) lit by the world's lights, the ambient colour and the indirect light
// (Light/Module); then tonemapped and fogged.
precision [highp] float;

[INSERT_LIGHT_EXT]
[INSERT_LIGHT_MODULE]

uniform vec4 u_ambientColor;
uniform vec3 u_indirectLight;

varying vec2 v_uv;
varying vec3 v_worldPos;
varying vec3 v_normal;

[INSERT_CODE]

void main() {
    vec3 normal = normalize(v_normal);
    float specular = 0.0;
    vec3 albedo = terrainColor(v_uv, normal, specular);
    vec3 ambient = u_ambientColor.rgb * u_ambientColor.a + u_indirectLight;
    vec3 rgb = lightSurface(albedo, normal, v_worldPos, 0.6, specular, ambient);
    gl_FragColor = finishColor(vec4(rgb, 1.0), v_worldPos);
}
