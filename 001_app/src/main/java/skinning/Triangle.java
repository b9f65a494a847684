/*
 * Triangle record: three source vertex indices plus the triangle's index in the source mesh.
 */
package skinning;

public class Triangle {
    public int index;
    public int vertex0;
    public int vertex1;
    public int vertex2;
}
