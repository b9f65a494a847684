/*
 * Holds the GL ids of a vertex shader, a fragment shader and a linked program, plus a flag showing
 * whether load has run since the last delete. Subclasses supply shader sources by overriding
 * loadDefault, which here passes nulls to load.
 */
package app.shader;

import android.opengl.GLES20;
import app.gl30.GlFacade;
import app.mesh.PhysicsBody;
import app.mesh.VertexAttribute;

public abstract class ShaderProgram {
    public int programId;
    public int vertexShaderId;
    public int fragmentShaderId;

    public boolean linked = false;

    public void deleteProgram(){
        GlFacade.deleteShader(vertexShaderId);
        GlFacade.deleteShader(fragmentShaderId);
        GlFacade.deleteProgram(programId);
        linked = false;
    }

    public int getProgramId() {
        return programId;
    }

    public void loadDefault() {
        load(null,null,null);
    }

    /**
     * Compiles the vertex source, then the fragment source, and links them with the attributes.
     * linked is set true without inspecting the returned ids.
     */
    public void load(String vsc, String fsc, VertexAttribute[] attributes){
        vertexShaderId = PhysicsBody.compileShader(GLES20.GL_VERTEX_SHADER, vsc);
        fragmentShaderId = PhysicsBody.compileShader(GLES20.GL_FRAGMENT_SHADER, fsc);
        programId = PhysicsBody.linkProgram(vertexShaderId, fragmentShaderId, attributes);
        linked = true;
    }

    public boolean isLinked() {
        return linked;
    }
}
