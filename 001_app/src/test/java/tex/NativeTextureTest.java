/*
 * Checks the native pixel stores in four formats by writing a value and reading back the nearest
 * one the format holds. It then draws one store into a rectangle of another and loads a game
 * texture file into the 5-5-5-1 format. A missing file gives null from createFromPathSafe.
 */
package tex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Texture.Data.NativeTextureR16F;
import com.evnerio.granny7.Engines.Engine.Texture.Data.NativeTextureRGB4;
import com.evnerio.granny7.Engines.Engine.Texture.Data.NativeTextureRGB5A1;
import com.evnerio.granny7.Engines.Engine.Texture.Data.NativeTextureRGBA4;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native pixel stores keep what is written in their own format: a channel comes back as the
 * nearest value the format holds.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeTextureTest {
    @Test
    public void pixelsComeBackInTheirFormat() {
        NativeTextureRGBA4 rgba4 = new NativeTextureRGBA4(2, 2, true);
        rgba4.setRgbaInt(1, 0, 200, 100, 50, 30);
        // Four bits a channel keep steps of 17: 200 rounds to 12 * 17 = 204, 100 to 102, 50 to 51
        // and alpha 30 to 34; ColorINT takes alpha first.
        assertEquals(new ColorINT(34, 204, 102, 51).intColor, rgba4.getPixel(1, 0).intColor);
        // Without a GL context the upload does nothing, and the texture counts as applied.
        assertTrue(rgba4.apply() && rgba4.bind() && rgba4.isApplied());

        NativeTextureRGB5A1 rgb5a1 = new NativeTextureRGB5A1(2, 2, true);
        rgb5a1.setRgbaInt(0, 1, 200, 100, 50, 200);
        // Five bits a channel: 200 becomes 24 of 31, read back as 197; alpha 200 rounds to the
        // single set bit, 255.
        assertEquals(new ColorINT(255, 197, 99, 49).intColor, rgb5a1.getPixel(0, 1).intColor);

        NativeTextureRGB4 rgb4 = new NativeTextureRGB4(2, 2, true);
        rgb4.setRgbInt(1, 1, 200, 100, 50);
        assertEquals(new ColorINT(255, 204, 102, 51).intColor, rgb4.getPixel(1, 1).intColor);

        NativeTextureR16F r16f = new NativeTextureR16F(2, 2, true);
        r16f.setValue(0, 0, 1 / 3f);
        // 1/3 stored as a half float reads back as 0.33325195.
        assertEquals(0.33325195f, r16f.getValue(0, 0), 0f);
    }

    @Test
    public void paintingScalesAnotherFormatOntoTheRectangle() {
        NativeTextureRGB5A1 source = new NativeTextureRGB5A1(2, 1, true);
        source.setRgbaInt(1, 0, 255, 0, 0, 255);
        NativeTextureRGBA4 target = new NativeTextureRGBA4(4, 4, true);
        // The rectangle starts at (1, 1); its left part takes red 0 from the source's left pixel,
        // its right part the opaque red one, and (0, 0) outside it keeps alpha 0.
        target.drawTexture(source, 1, 1, 3, 2);
        assertEquals(0, target.getRedInt(1, 1));
        assertEquals(255, target.getRedInt(3, 2));
        assertEquals(255, target.getAlphaInt(3, 2));
        assertEquals(0, target.getAlphaInt(0, 0));
    }

    @Test
    public void gameTextureFileLoadsInTheFormat() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        TextureConfig config = new TextureConfig();
        config.allowModifications = true;
        NativeTextureRGB5A1 sky = NativeTextureRGB5A1.createFromPathSafe(player, "Files/Textures/Skybox.png", false, config);
        assertEquals(4, sky.getHeight());
        // The file's (90, 140, 220) in five bits a channel.
        assertEquals(new ColorINT(255, 90, 140, 222).intColor, sky.getPixel(3, 3).intColor);
        assertNull(NativeTextureRGB5A1.createFromPathSafe(player, "Files/Textures/None.png", false, config));
    }
}
