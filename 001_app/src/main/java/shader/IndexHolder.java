/*
 * Mutable box for one int; the constructor replaces the -1 default.
 */
package shader;

public class IndexHolder {
    public IndexHolder(int index)
    {
        this.value = index;
    }
    public int value = -1;
}
