/*
 * Serializable, inspector-editable graphics settings that turn a resolution mode and a pixel count
 * into a render width, height, aspect ratio and render percentage, and that also hold a frame
 * limit. In Resolution mode the chosen free side is 90% of resolutionPixels, and the other side
 * follows the screen's aspect ratio from ScreenInfo, capped at the screen size. In Percentage mode
 * both sides are 90% of the screen. getWidth and getHeight call each other only to derive the
 * non-free side, so the free side is computed directly and the calls do not loop.
 */
package com.evnerio.granny7.Engines.Engine.Settings;

import engine.ScreenInfo;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;

import java.io.Serializable;

import inspector.Inspectable;

import math.MathUtil;

public class GraphicsSettings implements Serializable
{
    public enum FreeAspectSide
    {
        Width,
        Height,
    }
    public enum ResolutionMode {
        Percentage,
        Resolution,
    }
    @Inspectable
    private int uiRenderPercentage = 50;
    @Inspectable
    private GraphicsSettings.ResolutionMode uiResolutionMode = ResolutionMode.Resolution;
    /**
     * Picks which dimension resolutionPixels sets in Resolution mode; the other dimension is
     * derived from the screen's aspect ratio.
     */
    @Inspectable
    private FreeAspectSide uiFreeAspectResolutionSide = FreeAspectSide.Height;
    @Inspectable
    private int resolutionPixels = 720;
    @Inspectable
    public InspectorEditor uiResolutionEditor = new InspectorEditor();
    @Inspectable
    public boolean enableFrameLimit;
    @Inspectable
    public int limitFrames;

    /**
     * The fields are set directly here, not through setLimitFrames.
     */
    public GraphicsSettings()
    {
        enableFrameLimit = true;
        limitFrames = 35;
    }
    /**
     * Multiplies by the float 0.9 and truncates toward zero, so 1000 gives 900.
     */
    public final int scaleTo90Percent(int value)
    {return (int) (value*0.9f);}
    /**
     * Resolution mode always reports 100. Percentage mode reports the stored percentage, raised if
     * needed to the value derived from 2 divided by the current width and height.
     */
    public int getRenderPercentage()
    {
        if(getUiResolutionMode() == GraphicsSettings.ResolutionMode.Resolution)
        {
            return 100;
        }
        else if(uiResolutionMode == GraphicsSettings.ResolutionMode.Percentage)
        {
            return MathUtil.max((int) MathUtil.maxFloat(MathUtil.ceil(2f/getWidth()) , MathUtil.ceil(2f/getHeight())) , uiRenderPercentage);
        }
        else
        {
            throw new RuntimeException();
        }
    }

    public int getHeight()
    {
        if(getUiResolutionMode() == GraphicsSettings.ResolutionMode.Resolution)
        {
            if (uiFreeAspectResolutionSide == FreeAspectSide.Width)
            {
                // Keep the screen's aspect ratio relative to the chosen width
                int width = MathUtil.max(2,ScreenInfo.getWidth());
                // Example with the Width side: 720 pixels gives a width of 648, which is 0.3375 of
                // a 1920-wide screen. On a 1080-high screen that yields a height of 364, kept
                // between 2 and 1080.
                float aspectWidth = (float)getWidth()/width;
                int height = (int)(ScreenInfo.getHeight()*aspectWidth);
                return (int) MathUtil.minFloat(MathUtil.max(2,height), ScreenInfo.getHeight());
            }
            else if (uiFreeAspectResolutionSide == FreeAspectSide.Height)
            {
                return scaleTo90Percent(resolutionPixels);
            }
            else
            {
                throw new RuntimeException();
            }
        }
        else if(getUiResolutionMode() == GraphicsSettings.ResolutionMode.Percentage) {
            // Here the height is 90% of the screen, at least 2; resolutionPixels and
            // uiRenderPercentage play no part in it.
            return MathUtil.max(2,scaleTo90Percent(ScreenInfo.getHeight()));
        }
        else
        {
            throw new RuntimeException();
        }
    }
    /**
     * Float division of the computed sizes, e.g. 1152 by 648 gives about 1.78.
     */
    public float getAspectRatio()
    {
        return (float)getWidth() /getHeight();
    }
    public int getWidth()
    {
        if(getUiResolutionMode() == GraphicsSettings.ResolutionMode.Resolution)
        {
            if (uiFreeAspectResolutionSide == FreeAspectSide.Width)
            {
                return scaleTo90Percent(resolutionPixels);
            }
            else if(uiFreeAspectResolutionSide == FreeAspectSide.Height){
                // Keep the screen's aspect ratio relative to the chosen height
                int height = MathUtil.max(2,ScreenInfo.getHeight());
                // Example: 720 pixels gives height 648. On a 1920x1080 screen that is 0.6, so
                // width is 1152, capped at 1920.
                float aspectHeight = (float)getHeight()/height;
                int width = (int)(ScreenInfo.getWidth()*aspectHeight);
                return (int) MathUtil.minFloat(MathUtil.max(2,width), ScreenInfo.getWidth());
            }
            else
            {
                throw new RuntimeException();
            }

        }
        else if(getUiResolutionMode() == GraphicsSettings.ResolutionMode.Percentage) {
            return MathUtil.max(2,scaleTo90Percent(ScreenInfo.getWidth()));
        }
        else {
            throw new RuntimeException();
        }
    }
    public int getLimitFrames(){return limitFrames;}
    /**
     * Replaces a null mode with Resolution and stores it, so every mode check in this class sees a
     * non-null value.
     */
    public GraphicsSettings.ResolutionMode getUiResolutionMode()
    {
        if(uiResolutionMode == null)
        {
            uiResolutionMode = ResolutionMode.Resolution;
        }
        return uiResolutionMode;
    }
    public boolean isFrameLimitEnabled(){return enableFrameLimit;}
    public void setFrameLimitEnabled(boolean val){enableFrameLimit = val;}
    /**
     * Zero or negative input becomes 1.
     */
    public void setLimitFrames(int limitFrames)
    {
        this.limitFrames = MathUtil.max(1,limitFrames);
    }
}
