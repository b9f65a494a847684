/*
 * Renders the collected widget tree each frame; init must run first because it creates gl.
 * renderFrame measures the scene's depth range into viewportSize and refreshes the cached layout
 * of both sub-renderers. renderRoot then walks the HierarchyNode tree built by updateMasks,
 * sorting each node's elements by layer before drawing them, then descending into children. When
 * HierarchyCollector yields padded widgets for a node, renderElement draws them in turn into the
 * widget's two framebuffers, each masked by the previous result. It then draws the widget masked
 * by the last texture; with none collected it draws the widget plainly. Text widgets are only
 * queued on elementRenderer, whose flush runs after the element pass.
 */
package render.scene;

import JAVARuntime.FrameBuffer;
import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;

import app.error2.EngineException;
import app.geometry2.NormalizedRect;
import app.gl30.GlFacade;
import app.render.Renderer;
import app.script.ProfilerSample;
import app.script.ScriptBridge;

import display.Display;
import display.DisplayManager;
import engine.ScreenInfo;
import overlay.OverlayBatch;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import hierarchy.HierarchyNode;

import ui.HierarchyCollector;
import ui.ShadowMatrices;
import ui.widgets.ColoredWidget;
import ui.widgets.Metrics;
import ui.widgets.PaddedWidget;
import ui.widgets.TextWidget;
import ui.widgets.WidgetBase;

public class SceneRenderer {

    /**
     * x holds the scene's minimum depth and y its maximum, as returned by
     * SizeCalculator.measureSize; it is not a width and height. It is static, so it is shared by
     * all instances and rewritten on every renderFrame.
     */
    public static final Vector2 viewportSize = new Vector2();
    /**
     * These are the screen size scaled by the display rect's right and bottom edges; a
     * 1080-pixel-wide screen with right 0.5 gives 540. UIImageRenderer reads them for
     * u_screenRect.
     */
    public static int rectWidth = 0, rectHeight = 0;

    public OGLES gl;
    public final HierarchyNode scene = new HierarchyNode();
    public final UIImageRenderer imageRenderer = new UIImageRenderer();
    public final InvalidRegionException elementRenderer = new InvalidRegionException();
    public final OverlayBatch overlayRenderer = new OverlayBatch();
    public final float[] viewMatrix = new float[16];
    public final float[] projectionMatrix = new float[16];
    public final MaskRect maskParams = new MaskRect();
    public final Metrics circularMask = new Metrics();
    public final SizeCalculator sizer = new SizeCalculator();
    public final PaddedWidget scratchElement = new PaddedWidget();
    /**
     * elementList is reused on each renderElement call, and scratchElement may be inserted at its
     * front.
     */
    public final List<PaddedWidget> elementList = new LinkedList<>();
    /**
     * maskPass draws nothing itself. It stores view and projection into the text widget's vertices
     * and uvs fields, and copies the mask into layoutBuffer. It sets dirty only when a mask was
     * given, then queues the text for elementRenderer.
     */
    public final RenderPass maskPass = new RenderPass() {
        @Override
        public void renderMasked(WidgetBase node, OGLES gl, float[] view, float[] projection, MaskRect mask, Metrics metrics) {
            TextWidget text = (TextWidget) node;
            text.vertices = view;
            text.uvs = projection;
            boolean dirty = false;
            if (mask != null) {
                text.layoutBuffer.copyFrom(mask);
                dirty = true;
            }
            text.dirty = dirty;
            getElementRenderer(SceneRenderer.this).queue.add(text);

        }

        @Override
        public void renderPlain(WidgetBase node, OGLES gl, float[] view, float[] projection) {
            TextWidget text = (TextWidget) node;
            text.vertices = view;
            text.uvs = projection;
            text.dirty = false;
            getElementRenderer(SceneRenderer.this).queue.add(text);
        }

    };
    /**
     * plainPass draws immediately. When view or projection is null, as on the path from
     * renderRoot, it falls back to the matrices that imageRenderer cached in updateLayout.
     */
    public final RenderPass plainPass = new RenderPass() {
        @Override
        public void renderMasked(WidgetBase node, OGLES gl, float[] view, float[] projection, MaskRect mask, Metrics metrics) {
            ColoredWidget element = (ColoredWidget) node;
            if (view != null && projection != null) {
                getImageRenderer(SceneRenderer.this).drawMaskedElement(element, gl, view, projection, mask, true, metrics);
            } else {
                getImageRenderer(SceneRenderer.this).drawCachedMaskedElement(element, gl, mask, true, metrics);
            }
        }

        @Override
        public void renderPlain(WidgetBase node, OGLES gl, float[] view, float[] projection) {
            ColoredWidget element = (ColoredWidget) node;
            if (view != null && projection != null) {
                getImageRenderer(SceneRenderer.this).drawElement(element, gl, view, projection, true);
            } else {
                getImageRenderer(SceneRenderer.this).drawCachedElement(element, gl, true);
            }
        }
    };

    /**
     * node supplies the padded widgets collected by HierarchyCollector. buffer is the target to
     * restore afterwards, or null for the screen via Renderer.setupCamera.
     */
    public final void renderElement(WidgetBase rootNode, HierarchyNode node, float[] view, float[] projection, FrameBuffer buffer, RenderPass pass) {
        elementList.clear();
        HierarchyCollector.collect(node, elementList);
        if (elementList.isEmpty()) {
            pass.renderPlain(rootNode, gl, view, projection);
        } else {
            try {
                if(!elementList.isEmpty()) {
                    PaddedWidget firstElement = elementList.get(0);
                    PaddedWidget lastElement = elementList.get(elementList.size()-1);
                    // This block runs when the first or last collected widget has padding metrics,
                    // or when only one widget is collected. scratchElement is inserted in front,
                    // with padding and skin nulled and then filled by copyFrom from the first
                    // widget. The list grows by one: [A] becomes [scratch, A], giving one base
                    // draw and one masked pass.
                    if(firstElement.padding != null || lastElement.padding != null) {
                        firstElement = elementList.get(0);
                        elementList.add(0, scratchElement);
                        scratchElement.padding = null;
                        scratchElement.skin = null;
                        scratchElement.copyFrom(firstElement);
                    } else {
                        if(elementList.size() == 1) {
                            firstElement = elementList.get(0);
                            elementList.add(0, scratchElement);
                            scratchElement.padding = null;
                            scratchElement.skin = null;
                            scratchElement.copyFrom(firstElement);
                        }
                    }
                }
                if(buffer != null) {
                    Renderer.setupCamera();
                }
                FrameBuffer back = rootNode.obtainBackBuffer();
                FrameBuffer front = rootNode.obtainFrontBuffer();
                maskParams.setFromNode(rootNode);
                // View and projection are framed on the root widget's rectangle. The depth
                // arguments come from viewportSize: x (minimum depth) for the view, and the span y
                // - x for the projection.
                ShadowMatrices.lookAtPoint(viewMatrix, rootNode.getX(), rootNode.getY(), rootNode.getWidth(), rootNode.getHeight(), viewportSize.x);
                ShadowMatrices.orthoProjection(projectionMatrix, rootNode.getWidth(), rootNode.getHeight(), viewportSize.y - viewportSize.x);

                back.bind();
                // The back buffer starts cleared to opaque green; each later pass clears its
                // buffer to transparent instead.
                gl.clearColor(0f, 1f, 0f, 1f);
                gl.clearColorDepthBuffer();
                boolean useFront = false;
                PaddedWidget firstElement = elementList.get(0);
                maskParams.texture = null;
                Metrics metrics = firstElement.padding;
                if (metrics != null) {
                    // These lines store the element's centre, truncated to int, for
                    // u_circularCenter in drawImage. For example, x 100 and width 50 give
                    // stepCount 125.
                    metrics.stepCount = (int) (firstElement.getX() + firstElement.getWidth() / 2f);
                    firstElement.padding.levelIndex = (int) (firstElement.getY() + firstElement.getHeight() / 2f);

                }
                // The first widget is drawn with no mask texture. Only after it does the back
                // buffer's colour texture become the mask for the next pass.
                imageRenderer.drawText(firstElement, gl, viewMatrix, projectionMatrix, maskParams, false, firstElement.padding);
                maskParams.texture = back.getColorTexture().instance;
                // Ping-pong between the two buffers, each pass masked by the previous result
                for (int i = 1; i < elementList.size(); i++) {
                    // The buffers alternate front, back, front and so on. With three widgets, the
                    // first goes into back, the second into front masked by back, and the third
                    // into back masked by front.
                    useFront = !useFront;
                    FrameBuffer buf = useFront ? front : back;
                    buf.bind();
                    gl.clearColor(0f, 0f, 0f, 0f);
                    gl.clearColorDepthBuffer();
                    PaddedWidget element = elementList.get(i);
                    metrics = element.padding;
                    if (metrics != null) {
                        metrics.stepCount = (int) (element.getX() + element.getWidth() / 2f);
                        element.padding.levelIndex = (int) (element.getY() + element.getHeight() / 2f);

                    }
                    imageRenderer.drawText(element, gl, viewMatrix, projectionMatrix, maskParams, false, element.padding);
                    maskParams.texture = buf.getColorTexture().instance;
                }

                // The caller's target is restored before the final draw, so the widget lands on
                // buffer or the screen rather than in a mask framebuffer.
                if(buffer != null) {
                    buffer.bind();
                } else {
                    Renderer.setupCamera();
                }
                // maskParams now holds the root widget's rectangle and the last pass's texture.
                // null metrics gives rectangular mask mode (u_enableMask 1) for colored widgets.
                pass.renderMasked(rootNode, gl, view, projection, maskParams, null);
            } catch (EngineException e) {
                e.printStackTrace();
                if(buffer != null) {
                    buffer.bind();
                } else {
                    Renderer.setupCamera();
                }
            }
        }
    }

    /**
     * Blending is enabled before the walk. The null arguments select the cached matrices, no
     * target buffer and no camera culling.
     */
    public final void renderRoot(HierarchyNode node) {
        GlFacade.blendAlpha();
        GlFacade.enableBlend();
        renderTree(node, null, null, null, null);
    }

    public final void renderTree(HierarchyNode node, float[] view, float[] projection, FrameBuffer buffer, Camera camera) {
        // Elements are sorted in place by ascending layer, so lower layers draw first. Null
        // entries compare as 99999, sort last and are then skipped.
        Collections.sort(node.elements, (arg0, arg1) -> SceneRenderer.compareByDepth(arg0, arg1));
        for (int i = 0; i < node.elements.size(); i++) {
            WidgetBase element = node.elements.get(i);
            if (element != null) {
                boolean onTarget = true;
                if (camera != null) {
                    // Culling applies only when a camera is passed.
                    onTarget = camera.canRender(element.getBounds());
                }
                if (onTarget) {
                    // Only ColoredWidget and TextWidget elements are drawn; any other WidgetBase
                    // subclass is skipped.
                    if (element instanceof ColoredWidget) {
                        renderElement((ColoredWidget) element, node, view, projection, buffer, plainPass);
                    } else if (element instanceof TextWidget) {
                        renderElement((TextWidget) element, node, view, projection, buffer, maskPass);
                    }
                }
            }

        }
        for (int i = 0; i < node.children.size(); i++) {
            renderTree(node.children.get(i), view, projection, buffer, camera);
        }
    }

    public static int compareByDepth(WidgetBase node1, WidgetBase node2) {
        float depth1 = node1 != null ? node1.getLayer() : 99999f;
        float depth2 = node2 != null ? node2.getLayer() : 99999f;
        return Float.compare(depth1, depth2);
    }

    public static InvalidRegionException getElementRenderer(SceneRenderer sceneRenderer) {
        return sceneRenderer.elementRenderer;
    }

    public static UIImageRenderer getImageRenderer(SceneRenderer sceneRenderer) {
        return sceneRenderer.imageRenderer;
    }
    
    public void onRender(Camera camera, FrameBuffer buffer, float[] view, float[] projection) {
    }

    public void renderFrame() {
        Display display = DisplayManager.current;
        if (display == null) {
            return;
        }
        if (!display.isVisible()) {
            return;
        }

        // Each stage is bracketed the same way: a named ProfilerSample is looked up only while
        // ScriptBridge is enabled, then handed to apply once the stage ends.
        ProfilerSample profilerSample = ScriptBridge.isEnabled() ? ScriptBridge.find("Calculate") : null;
        // measureSize returns a vector reused between calls, and viewportSize takes its minimum
        // and maximum depth from it.
        Vector2 size = sizer.measureSize(scene);
        viewportSize.set(size);
        NormalizedRect rect = display.getRect();
        ScreenInfo.getWidth();
        ScreenInfo.getHeight();
        rectWidth = (int) (ScreenInfo.getWidth() * rect.getRight());
        rectHeight = (int) (ScreenInfo.getHeight() * rect.getBottom());
        imageRenderer.updateLayout(rect, size);
        // Both sub-renderers must see the same rect and depth range before any widget is drawn,
        // because their cached matrices depend on them.
        elementRenderer.updateLayout(rect, size);
        ScriptBridge.apply(profilerSample);

        ProfilerSample elementSample = ScriptBridge.isEnabled() ? ScriptBridge.find("Elements") : null;
        overlayRenderer.begin(gl);
        renderRoot(scene);
        overlayRenderer.end(gl);
        ScriptBridge.apply(elementSample);

        ProfilerSample textSample = ScriptBridge.isEnabled() ? ScriptBridge.find("Texts") : null;
        // Text queued by maskPass during renderRoot is handed over here, after all image widgets
        // have been drawn.
        elementRenderer.flush(null);
        ScriptBridge.apply(textSample);      
    }

    public void init() {
        // gl is created only here. renderFrame and renderElement use it, so init must come before
        // them.
        gl = new OGLES2(null);
        overlayRenderer.init();

    }

    public void disableAttributeExceptions() {
        gl.setIgnoreAttributeException(true);
    }

    public SceneRenderer() {
    }

    /**
     * renderFrame draws whatever tree the most recent updateMasks call built into scene.
     */
    public void updateMasks() {
        MaskCollector.collectScene(scene);
    }

}
