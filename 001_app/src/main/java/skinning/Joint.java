/*
 * Joint record: a source vertex index and its position in a skeleton's joint list.
 */
package skinning;

public class Joint {
    public int id;
    public int index;
}
