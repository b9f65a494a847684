/*
 * Gathers, for one linked GL program, the names and locations of the uniforms and vertex
 * attributes a material shader can use, and is handed to ShaderBinder.bind so a binder can upload
 * its values. The constructor asks GlFacade for every plain location once, so an instance is tied
 * to the program id it was built with. The sampler, value, tonemapping and light fields only hold
 * names, which are resolved later against whichever program is in use. A location of -1 marks
 * something the program does not declare, or that its GLSL compiler dropped as unused.
 */
package app.shader3;

import app.gl30.GlFacade;

/**
 * The uniforms a material shader may declare, each named "u_" plus its field name (array
 * elements "u_name[i]"). The plain int fields are looked up once, when the set is created for a
 * program (-1 when the program lacks them); the AttributeLocation and ArrayAttribute fields are
 * looked up on use, per program.
 */
public class ShaderUniforms {

    // Texture samplers
    public final AttributeLocation albedoMap = new AttributeLocation("u_albedoMap");
    /**
     * The strings must equal the GLSL identifiers exactly, since every lookup goes by name;
     * renaming a sampler in a shader means changing its string here as well.
     */
    public final AttributeLocation normalMap = new AttributeLocation("u_normalMap");
    public final AttributeLocation roughnessMap = new AttributeLocation("u_roughnessMap");
    public final AttributeLocation metallicMap = new AttributeLocation("u_metallicMap");
    public final AttributeLocation emissiveMap = new AttributeLocation("u_emissiveMap");
    public final AttributeLocation aoMap = new AttributeLocation("u_aoMap");
    public final AttributeLocation heightMap = new AttributeLocation("u_heightMap");
    public final AttributeLocation environmentMap = new AttributeLocation("u_environmentMap");

    // Values
    public final AttributeLocation albedoTiling = new AttributeLocation("u_albedoTiling");
    /**
     * Tiling and offset come in pairs per texture map, each pair sharing the map's prefix, for
     * example u_albedoTiling with u_albedoOffset.
     */
    public final AttributeLocation albedoOffset = new AttributeLocation("u_albedoOffset");
    public final AttributeLocation normalTiling = new AttributeLocation("u_normalTiling");
    public final AttributeLocation normalOffset = new AttributeLocation("u_normalOffset");
    public final AttributeLocation roughnessTiling = new AttributeLocation("u_roughnessTiling");
    public final AttributeLocation roughnessOffset = new AttributeLocation("u_roughnessOffset");
    public final AttributeLocation metallicTiling = new AttributeLocation("u_metallicTiling");
    public final AttributeLocation metallicOffset = new AttributeLocation("u_metallicOffset");
    public final AttributeLocation aoTiling = new AttributeLocation("u_aoTiling");
    public final AttributeLocation aoOffset = new AttributeLocation("u_aoOffset");
    public final AttributeLocation emissiveTiling = new AttributeLocation("u_emissiveTiling");
    public final AttributeLocation emissiveOffset = new AttributeLocation("u_emissiveOffset");
    public final AttributeLocation heightTiling = new AttributeLocation("u_heightTiling");
    public final AttributeLocation heightOffset = new AttributeLocation("u_heightOffset");
    public final AttributeLocation heightScale = new AttributeLocation("u_heightScale");
    public final AttributeLocation diffuseColor = new AttributeLocation("u_diffuseColor");
    public final AttributeLocation alphaCutout = new AttributeLocation("u_alphaCutout");
    public final AttributeLocation uvSize = new AttributeLocation("u_uvSize");

    // ACES tonemapping curve
    public final AttributeLocation acesSlope = new AttributeLocation("u_acesSlope");
    public final AttributeLocation acesToe = new AttributeLocation("u_acesToe");
    public final AttributeLocation acesShoulder = new AttributeLocation("u_acesShoulder");
    public final AttributeLocation acesBlackClip = new AttributeLocation("u_acesBlackClip");
    public final AttributeLocation acesWhiteClip = new AttributeLocation("u_acesWhiteClip");

    // Lights and shadows, one element per light slot
    public final ArrayAttribute lightPositions = new ArrayAttribute("u_lightPositions");
    public final ArrayAttribute lightDirections = new ArrayAttribute("u_lightDirections");
    public final ArrayAttribute lightColors = new ArrayAttribute("u_lightColors");
    public final ArrayAttribute lightParams = new ArrayAttribute("u_lightParams");
    public final ArrayAttribute shadowMaps = new ArrayAttribute("u_shadowMaps");
    public final ArrayAttribute shadowMatrices = new ArrayAttribute("u_shadowMatrices");
    public final ArrayAttribute shadowParams = new ArrayAttribute("u_shadowParams");
    public final ArrayAttribute shadowStrengths = new ArrayAttribute("u_shadowStrengths");

    /**
     * GL ignores an upload to location -1 without raising an error, so a binder may set these
     * uniforms without checking whether the program declares them; for example a shader without
     * fog leaves fogRangeLocation at -1, and its fog upload does nothing.
     */
    public final int specularIntensity;
    public final int lightCountLocation;
    public final int gammaLocation;
    public final int exposureLocation;
    public final int fogRangeLocation;
    public final int fogColorLocation;
    public final int indirectLightLocation;
    public final int cameraPositionLocation;
    public final int modelMatrixLocation;
    public final int radiusUniform;
    public final int ambientColorUniform;
    /**
     * These are where the projection and view matrices go; ShaderParams keeps per-program copies
     * of what was last sent, so a pass can skip repeating an unchanged upload.
     */
    public final int projectionUniform;
    public final int inverseProjectionUniform;
    public final int viewUniform;
    public final int inverseViewUniform;
    public final int clearColorUniform;
    public final int scaleUniform;
    public final int renderFlagUniform;
    public final int bindMatrixUniform;
    public final int jointCountUniform;
    /**
     * Vertex attribute locations (glGetAttribLocation), -1 when the program lacks them.
     */
    public final int positionAttribute;
    /**
     * Unlike uniforms, a -1 attribute location has to be checked before the attribute array is
     * enabled or pointed, because GL treats it as an out-of-range index and reports an error.
     */
    public final int texCoordAttribute;
    public final int tangentAttribute;
    public final int colorAttribute;
    public final int boneAttribute;
    public final int normalAttribute;
    public final int jointIndexAttribute;
    public final int jointWeightAttribute;

    /**
     * Must run on the thread that owns the GL context, and only after program has linked
     * successfully, since GL rejects location queries on an unlinked program. Each query is made
     * once here, so a relinked or replaced program needs a new ShaderUniforms.
     */
    public ShaderUniforms(int program) {
        specularIntensity = GlFacade.getUniformLocation(program, "u_specularIntensity");
        lightCountLocation = GlFacade.getUniformLocation(program, "u_lightCount");
        gammaLocation = GlFacade.getUniformLocation(program, "u_gamma");
        exposureLocation = GlFacade.getUniformLocation(program, "u_exposure");
        fogRangeLocation = GlFacade.getUniformLocation(program, "u_fogRange");
        fogColorLocation = GlFacade.getUniformLocation(program, "u_fogColor");
        indirectLightLocation = GlFacade.getUniformLocation(program, "u_indirectLight");
        cameraPositionLocation = GlFacade.getUniformLocation(program, "u_cameraPosition");
        modelMatrixLocation = GlFacade.getUniformLocation(program, "u_modelMatrix");
        radiusUniform = GlFacade.getUniformLocation(program, "u_radius");
        ambientColorUniform = GlFacade.getUniformLocation(program, "u_ambientColor");
        projectionUniform = GlFacade.getUniformLocation(program, "u_projection");
        inverseProjectionUniform = GlFacade.getUniformLocation(program, "u_inverseProjection");
        viewUniform = GlFacade.getUniformLocation(program, "u_view");
        inverseViewUniform = GlFacade.getUniformLocation(program, "u_inverseView");
        clearColorUniform = GlFacade.getUniformLocation(program, "u_clearColor");
        scaleUniform = GlFacade.getUniformLocation(program, "u_scale");
        renderFlagUniform = GlFacade.getUniformLocation(program, "u_renderFlag");
        bindMatrixUniform = GlFacade.getUniformLocation(program, "u_bindMatrix");
        jointCountUniform = GlFacade.getUniformLocation(program, "u_jointCount");
        // Attributes use the a_ prefix rather than u_, so a shader's vertex inputs must follow
        // that naming to be found.
        positionAttribute = GlFacade.getAttribLocation(program, "a_position");
        texCoordAttribute = GlFacade.getAttribLocation(program, "a_texCoord");
        tangentAttribute = GlFacade.getAttribLocation(program, "a_tangent");
        colorAttribute = GlFacade.getAttribLocation(program, "a_color");
        boneAttribute = GlFacade.getAttribLocation(program, "a_bone");
        normalAttribute = GlFacade.getAttribLocation(program, "a_normal");
        jointIndexAttribute = GlFacade.getAttribLocation(program, "a_jointIndex");
        jointWeightAttribute = GlFacade.getAttribLocation(program, "a_jointWeight");
    }
}
