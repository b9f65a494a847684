/*
 * Holds four positions, three UV coordinates and a weight as public fields that can be changed.
 * The no-argument constructor allocates every vector and UV. The four-vector constructor stores
 * the given references and leaves the UVs null.
 */
package app.mesh2;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

public class TangentFrame
{
    public float weight;
    public Vector3 vertexA;
    public Vector3 vertexB;
    public Vector3 vertexC;
    public Vector3 vertexD;
    public Vector2 uvA;
    public Vector2 uvB;
    public Vector2 uvC;

    public TangentFrame()
    {
        this.vertexA=new Vector3();
        this.vertexB=new Vector3();
        this.vertexC=new Vector3();
        this.vertexD=new Vector3();
        this.uvA=new Vector2();
        this.uvB=new Vector2();
        this.uvC=new Vector2();
    }

    public TangentFrame(Vector3 vertexA, Vector3 vertexB, Vector3 vertexC, Vector3 vertexD)
    {
        this.vertexA=vertexA;
        this.vertexB=vertexB;
        this.vertexC=vertexC;
        this.vertexD=vertexD;
    }

}
