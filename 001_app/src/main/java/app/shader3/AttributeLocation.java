/*
 * Caches one name's location in a ShaderProgram, looking it up through GlFacade.getUniformLocation
 * only when the program id differs from the cached one. A negative location counts as absent.
 */
package app.shader3;

import app.gl30.GlFacade;
import shader.ShaderProgram;

public class AttributeLocation {

    public String name;
    public int cachedProgramId = -99;
    public int location = -1;

    public AttributeLocation(String s) {
        this.name = s;
    }

    public int getLocation() {
        return this.location;
    }

    public boolean isPresent(ShaderProgram program) {
        this.updateLocation(program);
        return this.location >= 0;
    }

    /**
     * Throws instead of returning false, so a call that returns always returns true.
     */
    public boolean requirePresent(ShaderProgram program) {
        this.updateLocation(program);
        if (this.location < 0) {
            throw new RuntimeException("The attribute " + this.name + " is not present here!");
        }
        return true;
    }

    public final void updateLocation(ShaderProgram program) {
        if (this.cachedProgramId != program.getProgram()) {
            this.cachedProgramId = program.getProgram();
            this.location = GlFacade.getUniformLocation(program.getProgram(), this.name);
        }
    }

}
