/*
 * Holds a vertex and fragment shader text pair with an optional name, and rejects null sources at
 * construction. The setters replace either text later without that null check.
 */
package render2;

public class ShaderSource {

    public String vertexSource;
    public String fragmentSource;
    public String name;


    public ShaderSource(String name, String vertexSource, String fragmentSource) {

        this.name = name;
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;

        if(vertexSource == null) {
            throw new RuntimeException();
        }

        if(fragmentSource == null) {
            throw new RuntimeException();
        }
    }

    /**
     * Leaves name null; ShaderRegistry.findShader calls getName().equals on each entry it scans,
     * so such an instance in that list would throw NullPointerException.
     */
    public ShaderSource(String vertexSource, String fragmentSource) {

        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;

        if(vertexSource == null) {
            throw new RuntimeException();
        }

        if(fragmentSource == null) {
            throw new RuntimeException();
        }
    }


    public void setFragmentSource(String fragmentSource) {
        this.fragmentSource = fragmentSource;
    }

    public void setVertexSource(String vertexSource) {
        this.vertexSource = vertexSource;
    }


    /**
     * Strings are immutable, so sharing them with the copy keeps the two independent.
     */
    @Override
    public ShaderSource clone() {
        return new ShaderSource(name, vertexSource, fragmentSource);
    }



    public String getVertexSource() {
        return vertexSource;
    }

    public String getName() { return name; }

    public String getFragmentSource() {
        return fragmentSource;
    }
}
