// Light terrain, fragment stage: the variant's layer colour (terrainColor), unlit.
precision [mediump] float;

varying vec2 v_uv;

[INSERT_CODE]

void main() {
    gl_FragColor = vec4(terrainColor(v_uv), 1.0);
}
