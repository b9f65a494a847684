// Test fixture: stands in for the engine's Terrain/PipeB/fragment.fshader source (not in the repository); the
// terrain renderer inserts it into its base shaders.
