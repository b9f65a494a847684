package uib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import hierarchy.HierarchyItem;
import hierarchy.HierarchyNode;

import org.junit.Test;

import ui.HierarchyCollector;
import ui.widgets.PaddedWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget under two nested masks is clipped by both: the chain comes out innermost mask first,
 * which is the order SceneRenderer draws the mask passes in.
 */
public class MaskChainTest {

    @Test
    public void nestedMasksCollectInnermostFirst() {
        HierarchyNode scene = new HierarchyNode();
        PaddedWidget outerWidget = new PaddedWidget();
        PaddedWidget innerWidget = new PaddedWidget();
        HierarchyItem outer = new HierarchyItem(outerWidget);
        HierarchyItem inner = new HierarchyItem(innerWidget);
        outer.setParent(scene);
        scene.children.add(outer);
        inner.setParent(outer);
        outer.children.add(inner);

        List<PaddedWidget> chain = new ArrayList<>();
        HierarchyCollector.collect(inner, chain);
        assertEquals(2, chain.size());
        assertSame(innerWidget, chain.get(0));
        assertSame(outerWidget, chain.get(1));

        chain.clear();
        HierarchyCollector.collect(scene, chain);
        assertEquals(0, chain.size());

        scene.clear();
        assertEquals(0, scene.children.size());
    }
}
