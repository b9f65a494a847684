// Light terrain, simple variant, fragment code: up to two painted layers. A layer's map
// (layerNMap) weighs, in its red, green and blue, three albedo images (albedoNR, G, B) tiled
// layerNSizes times over the chunk; ground no layer covers is grey.
uniform sampler2D layer1Map;
uniform sampler2D albedo1R;
uniform sampler2D albedo1G;
uniform sampler2D albedo1B;
uniform vec3 layer1Sizes;
uniform sampler2D layer2Map;
uniform sampler2D albedo2R;
uniform sampler2D albedo2G;
uniform sampler2D albedo2B;
uniform vec3 layer2Sizes;
uniform float map2Present;

vec3 layerColor(vec3 w, sampler2D r, sampler2D g, sampler2D b, vec3 sizes, vec2 uv) {
    return texture2D(r, uv * sizes.x).rgb * w.r + texture2D(g, uv * sizes.y).rgb * w.g + texture2D(b, uv * sizes.z).rgb * w.b;
}

vec3 terrainColor(vec2 uv) {
    vec3 w1 = texture2D(layer1Map, uv).rgb;
    vec3 w2 = texture2D(layer2Map, uv).rgb * map2Present;
    float weight = dot(w1 + w2, vec3(1.0));
    vec3 color = layerColor(w1, albedo1R, albedo1G, albedo1B, layer1Sizes, uv)
            + layerColor(w2, albedo2R, albedo2G, albedo2B, layer2Sizes, uv);
    return color / max(weight, 1.0) + vec3(0.5) * max(1.0 - weight, 0.0);
}
