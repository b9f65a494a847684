// Terrain pipe B (normal maps), fragment code: up to two painted layers. A layer's map (layerNMap)
// weighs, in its red, green and blue, three albedo images (albedoNR, G, B) and their normal maps
// (nmNR, G, B), tiled layerNSizes times over the chunk, whose specular is layerNSpecular; ground
// no layer covers is grey and flat.
uniform sampler2D layer1Map;
uniform sampler2D albedo1R;
uniform sampler2D albedo1G;
uniform sampler2D albedo1B;
uniform sampler2D nm1R;
uniform sampler2D nm1G;
uniform sampler2D nm1B;
uniform vec3 layer1Sizes;
uniform vec3 layer1Specular;
uniform sampler2D layer2Map;
uniform sampler2D albedo2R;
uniform sampler2D albedo2G;
uniform sampler2D albedo2B;
uniform sampler2D nm2R;
uniform sampler2D nm2G;
uniform sampler2D nm2B;
uniform vec3 layer2Sizes;
uniform vec3 layer2Specular;
uniform float map2Present;

varying vec3 v_tangent;
varying vec3 v_bitangent;

vec3 layerColor(vec3 w, sampler2D r, sampler2D g, sampler2D b, vec3 sizes, vec2 uv) {
    return texture2D(r, uv * sizes.x).rgb * w.r + texture2D(g, uv * sizes.y).rgb * w.g + texture2D(b, uv * sizes.z).rgb * w.b;
}

vec3 layerNormal(vec3 w, sampler2D r, sampler2D g, sampler2D b, vec3 sizes, vec2 uv) {
    return (texture2D(r, uv * sizes.x).xyz * 2.0 - 1.0) * w.r + (texture2D(g, uv * sizes.y).xyz * 2.0 - 1.0) * w.g
            + (texture2D(b, uv * sizes.z).xyz * 2.0 - 1.0) * w.b;
}

vec3 terrainColor(vec2 uv, inout vec3 normal, inout float specular) {
    vec3 w1 = texture2D(layer1Map, uv).rgb;
    vec3 w2 = texture2D(layer2Map, uv).rgb * map2Present;
    float weight = dot(w1 + w2, vec3(1.0));
    specular = dot(w1, layer1Specular) + dot(w2, layer2Specular);
    vec3 mapped = layerNormal(w1, nm1R, nm1G, nm1B, layer1Sizes, uv) + layerNormal(w2, nm2R, nm2G, nm2B, layer2Sizes, uv)
            + vec3(0.0, 0.0, 1.0) * max(1.0 - weight, 0.0);
    normal = normalize(mat3(normalize(v_tangent), normalize(v_bitangent), normal) * mapped);
    vec3 color = layerColor(w1, albedo1R, albedo1G, albedo1B, layer1Sizes, uv)
            + layerColor(w2, albedo2R, albedo2G, albedo2B, layer2Sizes, uv);
    return color / max(weight, 1.0) + vec3(0.5) * max(1.0 - weight, 0.0);
}
