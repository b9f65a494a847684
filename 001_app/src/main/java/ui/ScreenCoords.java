/*
 * fillScreenVector does the work and writes into the vector it is given, while the other vector
 * methods allocate a fresh Vector2 for it. With a screen height of 1080, y 100 becomes 980.
 */
package ui;

import JAVARuntime.Point2;
import JAVARuntime.Screen;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

// Flips Y between top-left and bottom-left screen origins
public class ScreenCoords {
    public static Vector2 toScreenVector(int x,int y){
        return fillScreenVector(x,y,new Vector2());
    }

    public static Vector2 fillScreenVector(int x,int y,Vector2 vector2){
        vector2.setX(x);
        vector2.setY(Screen.height() - y);
        return vector2;
    }

    public static Vector2 fromPoint(Point2 point){
        return fillScreenVector(point.getX(),point.getY(),new Vector2());
    }

    public static Vector2 fromVector(Vector2 vector2){
        // The int casts drop fractions first: for example, (10.7, 20.9) gives x 10, and 20 is what
        // gets flipped.
        return fillScreenVector((int) vector2.getX(), (int) vector2.getY(),new Vector2());
    }

    public static int flipY(int y){
        y= Screen.getHeight()- y;
        return y;
    }
}
