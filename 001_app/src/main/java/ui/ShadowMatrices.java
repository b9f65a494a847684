/*
 * Writes into caller-owned float arrays through android.opengl.Matrix: an orthographic projection
 * anchored at the origin, and view matrices with the eye at z 9999 looking toward negative Z.
 */
package ui;

import android.opengl.Matrix;

import engine.ScreenInfo;

public class ShadowMatrices {
    public static void orthoProjection(float[] target,int screenWidth,int screenHeight,float zoom){
        // A zero width or height skips the call and leaves target unchanged.
        if(screenWidth!=0&&screenHeight!=0) {
            Matrix.orthoM(target, 0,
                    0, screenWidth,
                    0, screenHeight,
                    1, 19998);
        }
    }

    public static void lookAtFlipped(float[] target, int x,int y,int screenWidth,int screenHeight, float zoom){
        // For example, a ScreenInfo height of 1000, screenHeight 200 and y 100 give flippedY 700,
        // which puts the eye at (-x, -700).
        float flippedY = (float) ScreenInfo.getHeight() - (screenHeight + y);
        Matrix.setLookAtM(target,0,
                -x,-flippedY,9999,
                -x,-flippedY,9998,
                0,1,0);
    }

    public static void lookAtPoint(float[] target, int x,int y,int screenWidth,int screenHeight, float zoom){
        Matrix.setLookAtM(target,0,
                x,y,9999,
                x,y,9998,
                0,1,0);
    }
}
