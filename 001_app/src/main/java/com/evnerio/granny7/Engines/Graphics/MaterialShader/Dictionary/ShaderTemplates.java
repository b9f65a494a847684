/*
 * Holds material shader templates as fields built when an instance is created, and looks them up
 * by name. collectShaders scans the class's declared fields by reflection once per instance.
 * Fields marked Registered go into allShaders, and those also marked Ordered go into
 * orderedShaders, placed by their Order index. Both lookup methods call collectShaders first,
 * compare names ignoring case, and throw ShaderNotFoundException when nothing matches. One of them
 * first maps names that begin with "SelfIlumin/" to one of two self-illumination templates.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary;

import JAVARuntime.Order;

import app.material.MaterialFactory;
import app.material2.PBRMaterials;
import app.material3.MaterialPresets;
import app.material4.WeightPainterSkinFactory;
import app.shader2.MaterialShaderBuilder;

import templates.Ordered;
import templates.Registered;
import templates.ShaderNotFoundException;

import defaults.DefaultShaders;

import selfilumin.SelfIluminMaterials;

import materials.MatCapMaterials;

import catalog.Catalog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Catalog
public class ShaderTemplates {

    /**
     * Once collectShaders sets this, later calls leave both lists untouched; setting it back to
     * false makes the next call rebuild them from the fields.
     */
    public boolean initialized = false;

    /**
     * Returns the first registered shader whose name matches in the order collectShaders added
     * them, so of two templates with the same name only the earlier one is reachable.
     */
    public MaterialShaderBuilder findShader(String name) {

        collectShaders();
        for (int i = 0; i < allShaders.size(); i++) {
            MaterialShaderBuilder shader = allShaders.get(i);
            if (shader.getName().equalsIgnoreCase(name)) {
                return shader;
            }
        }
        throw new ShaderNotFoundException("Shader:" + name);
    }

    @Order(idx = 0)
    @Ordered
    @Registered
    private final MaterialShaderBuilder pbrStandard = PBRMaterials.createStandardMaterial();

    public MaterialShaderBuilder getPbrStandard() {
        return pbrStandard;
    }

    @Order(idx = 1)
    @Ordered
    @Registered
    private final MaterialShaderBuilder pbrMetallic = PBRMaterials.createMetallicMaterial();

    @Order(idx = 2)
    @Ordered
    @Registered
    private final MaterialShaderBuilder matcapSelfIlumin = MatCapMaterials.createSelfIlumin();

    @Order(idx = 3)
    @Ordered
    @Registered
    private final MaterialShaderBuilder prebuildPBR = MaterialPresets.createPBRShader();

    @Order(idx = 4)
    @Ordered
    @Registered
    private final MaterialShaderBuilder prebuildPBRHeight = MaterialPresets.createPBRHeightShader();

    @Order(idx = 5)
    @Ordered
    @Registered
    private final MaterialShaderBuilder prebuildPBRMetallic = MaterialPresets.createPBRMetallicShader();

    /**
     * Shares index 5 with prebuildPBRMetallic. Whichever of the two collectShaders reaches later
     * is inserted at position 5 if the list is long enough by then, which pushes the other one
     * back a place.
     */
    @Order(idx = 5)
    @Ordered
    @Registered
    private final MaterialShaderBuilder transparentStandard = material.presets.MaterialPresets.createStandardMaterial();

    @Order(idx = 6)
    @Ordered
    @Registered
    private final MaterialShaderBuilder transparentSelfIlumin = material.presets.MaterialPresets.createSelfIluminMaterial();

    @Order(idx = 7)
    @Ordered
    @Registered
    private final MaterialShaderBuilder selfIluminSimple = SelfIluminMaterials.createSimple();

    @Order(idx = 8)
    @Ordered
    @Registered
    private final MaterialShaderBuilder selfIluminDIF = SelfIluminMaterials.createDif();

    @Order(idx = 9)
    @Ordered
    @Registered
    private final MaterialShaderBuilder atlasSimple = MaterialFactory.createAtlasMaterial();

    /**
     * These three are Registered but not Ordered, so they can be found by name through allShaders
     * but never appear in orderedShaders.
     */
    @Registered
    public final MaterialShaderBuilder defaultOpaque = DefaultShaders.createOpaque();

    @Registered
    public final MaterialShaderBuilder defaultTransparent = DefaultShaders.createTransparent();

    @Registered
    public final MaterialShaderBuilder defaultSimple = WeightPainterSkinFactory.create();


    public final List<MaterialShaderBuilder> allShaders = new ArrayList<>();
    public final List<MaterialShaderBuilder> orderedShaders = new ArrayList<>();

    // Fills the shader lists once from the annotated fields via reflection;
    // ordered shaders are inserted at their Order index when the list is long enough.
    public final void collectShaders() {
        if (!initialized) {

            allShaders.clear();
            orderedShaders.clear();

            Field[] fields = ShaderTemplates.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {

                Field field = fields[i];

                if (field.getAnnotation(Registered.class) != null) {
                    // The type must match exactly, so an annotated field declared as any other
                    // type is skipped.
                    if (field.getType() == MaterialShaderBuilder.class) {
                        try {
                            MaterialShaderBuilder shader = (MaterialShaderBuilder) field.get(this);
                            allShaders.add(shader);

                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (field.getAnnotation(Ordered.class) != null) {
                    if (field.getType() == MaterialShaderBuilder.class) {
                        try {
                            MaterialShaderBuilder shader = (MaterialShaderBuilder) field.get(this);
                            Order order = field.getAnnotation(Order.class);
                            if (order != null) {
                                // Only the first idx value is used. For example, with three
                                // shaders already collected, idx 1 inserts at position 1 and
                                // shifts the rest, while idx 9 appends at the end, so final
                                // positions depend on the order in which fields are visited.
                                int idx = order.idx()[0];
                                if (orderedShaders.size() > idx) {
                                    orderedShaders.add(order.idx()[0], shader);
                                } else {
                                    orderedShaders.add(shader);
                                }
                            } else {
                                orderedShaders.add(shader);
                            }

                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Set even when some fields failed, so those fields are not retried on later calls.
            initialized = true;
        }
    }

    // Unknown "SelfIlumin/" templates fall back to the self-illumination shaders.
    public MaterialShaderBuilder findShaderOrSelfIlumin(String templateName) {

        collectShaders();
        for (int i = 0; i < allShaders.size(); i++) {
            MaterialShaderBuilder shader = allShaders.get(i);
            if (shader.getName().equalsIgnoreCase(templateName)) {
                return shader;
            }
        }

        // The prefix test is case-sensitive, unlike the name match above. Within it,
        // "SelfIlumin/DIFT" in any letter case gives selfIluminDIF, and every other such name
        // gives selfIluminSimple.
        if (templateName.startsWith("SelfIlumin/")) {

            if (templateName.equalsIgnoreCase("SelfIlumin/DIFT")) {
                return selfIluminDIF;
            }
            return selfIluminSimple;
        }

        throw new ShaderNotFoundException("Shader:" + templateName);
    }
}
