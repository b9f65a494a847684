/*
 * Turns the vertex and fragment source that a RenderBackend produces into a linked ShaderProgram,
 * tracking its state in the compiled, prepared and failed flags. Callers run compile, which builds
 * the program when it isn't ready and sets prepared, then beginRender, the draws, and
 * finishRender, which clears prepared; compiling again while prepared throws. A build happens only
 * when no ready program exists, and a ready program is discarded once the backend reports changes.
 * In debug mode, compile and link errors are stored in the error fields, and a success clears
 * them.
 */
package app.shader3;

import java.util.Objects;

import app.shaderdata.RenderBackend;
import app.text.Guid;
import shader.ErrorListener;
import shader.LinkErrorListener;
import shader.ShaderProgram;

public class RenderShader {

    public final RenderBackend backend;
    /**
     * Selects the reporting compile and link calls, whose listeners print errors, set failed and
     * store the texts. Without it, no error text is kept.
     */
    public boolean debug = false;
    /**
     * Prints both sources with numbered lines before each build.
     */
    public boolean dumpSource = false;
    public boolean compiled = false;
    /**
     * Set by a successful compileAndDump and cleared by finishRender; while it is true,
     * compileAndDump throws.
     */
    public boolean prepared;
    /**
     * Once this is set while no program is ready, compileAndDump skips building and returns false
     * until something clears it, such as setFailed.
     */
    public boolean failed = false;
    public ShaderProgram program = null;
    public ShaderUniforms attributeSet;
    public ShaderParams uniformSet;
    /**
     * Sources cached by invalidate. compileAndDump uses them instead of asking the backend, then
     * resets them to null.
     */
    public String vertexSource = null;
    public String geometrySource = null;
    public String fragmentSource = null;
    public String shaderError;
    public String programError;
    public String programName;
    public String vertexError;
    public String fragmentError;

    public RenderShader(RenderBackend backend) {
        this.backend = backend;
    }

    /**
     * Each of these static setters stores its value on the given shader and returns it; the error
     * listeners in compileAndDump call them.
     */
    public static boolean setFailed(RenderShader shader, boolean set) {
        shader.failed = set;
        return set;
    }

    public static String setVertexError(RenderShader shader, String s) {
        shader.vertexError = s;
        return shader.vertexError;
    }

    public static String setFragmentError(RenderShader shader, String s) {
        shader.fragmentError = s;
        return shader.fragmentError;
    }

    public static String setProgramError(RenderShader shader, String programError) {
        shader.programError = programError;
        return shader.programError;
    }

    public static String setShaderError(RenderShader shader, String shaderError) {
        shader.shaderError = shaderError;
        return shader.shaderError;
    }

    /**
     * Only the cloned backend carries over: the new shader has no program, sources or flags set,
     * so it must be compiled on its own.
     */
    public static RenderShader copy(RenderShader instance) {
        if (instance == null) return null;
        return new RenderShader(instance.backend.clone());
    }

    /**
     * Same line numbering as formatText, applied to str.toString().
     */
    public static String formatLines(Guid str) {
        if (str != null) {
            StringBuilder sb = new StringBuilder();
            String[] sA = str.toString().split("\n");
            for (int i = 0; i < sA.length; ++i) {
                String line = sA[i];
                sb.append("[").append(i).append("]:");
                sb.append(line).append("\n");
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Numbers lines from 0, so "a\nb" becomes "[0]:a\n[1]:b\n". split drops trailing empty lines,
     * and null gives null.
     */
    public static String formatText(String text) {
        if (text != null) {
            StringBuilder sb = new StringBuilder();
            String[] sA = text.split("\n");
            for (int i = 0; i < sA.length; ++i) {
                String line = sA[i];
                sb.append("[").append(i).append("]:");
                sb.append(line).append("\n");
            }
            return sb.toString();
        }
        return null;
    }

    public static String toStringOrEmpty(RenderShader instance) {
        if (instance != null) {
            return instance.toString();
        } else {
            return "";
        }
    }

    /**
     * Binds the program as a side effect. program is null until a compile succeeds, and before
     * that this throws NullPointerException.
     */
    public ShaderProgram getProgram() {
        this.program.bind();
        return this.program;
    }

    /**
     * Makes the compiled program current for the draws that follow. Valid only between a
     * successful compile and finishRender.
     */
    public void beginRender() {
        if (!this.prepared) {
            throw new RuntimeException("the \"prepareRender()\" method was not called");
        }
        this.program.bind();
    }

    public void finishRender() {
        // A second finishRender without a new compile throws, since the first one cleared
        // prepared.
        if (!this.prepared) {
            throw new RuntimeException("the \"prepareRender()\" method was not called");
        } else {
            this.prepared = false;
            this.program.unbind();
        }
    }

    public String getFragmentError() {
        return this.fragmentError;
    }

    public String getProgramName() {
        return this.programName;
    }

    public String getProgramError() {
        return this.programError;
    }

    /**
     * The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller uses
     * the result.
     */
    public <T extends ShaderUniforms> T getAttributeSet() {
        return (T) this.attributeSet;
    }

    public <T extends ShaderParams> T getUniformSet() {
        return (T) this.uniformSet;
    }

    public String getShaderError() {
        return this.shaderError;
    }

    public String getVertexError() {
        return this.vertexError;
    }

    public final boolean isReady() {
        return this.compiled && this.program != null && !this.failed;
    }

    /**
     * compileAndDump calls this with the new program's handle while that program is bound. A
     * subclass can return its own ShaderUniforms type, which getAttributeSet then casts to.
     */
    public ShaderUniforms newAttributeSet(int programH) {
        return new ShaderUniforms(programH);
    }

    public void invalidate() {
        // Acts only on a ready program with backend changes. It builds the new sources now into
        // the cached fields and drops the program, so the next compile links those instead of
        // calling the builders again.
        if (this.isReady()) {
            if (this.backend.isModified()) {
                this.vertexSource = this.backend.buildVertexCode();
                this.geometrySource = this.backend.buildGeometryCode();
                this.fragmentSource = this.backend.buildFragmentCode();

                this.backend.clearModified();
                this.compiled = false;
                this.program = null;
                this.failed = false;
            }
        }
    }

    /**
     * Same as compileAndDump(false), which prints no RenderPassDump.
     */
    public boolean compile() {
        return compileAndDump(false);
    }

    public boolean compileAndDump(boolean noPrepare) {
        // A program still between compile and finishRender can't be rebuilt, so this path throws.
        if (!this.prepared) {
            // A ready program is discarded only when the backend reports changes. Otherwise the
            // else branch below just sets prepared and returns true without rebuilding.
            if (this.isReady()) {
                if (this.backend.isModified()) {
                    this.compiled = false;
                    this.program = null;
                    this.failed = false;
                    System.out.println("Invalidate by modifications");
                }
            }
            if (!isReady()) {
                if (!this.failed) {
                    // Checks the backend's own code even when cached sources exist, throwing
                    // NullPointerException with these messages.
                    this.checkSources();
                    String vertexText = this.vertexSource == null ? this.backend.buildVertexCode() : this.vertexSource;
                    if (this.geometrySource == null) {
                        this.backend.buildGeometryCode();
                    }
                    String fragmentText = this.fragmentSource == null ? this.backend.buildFragmentCode() : this.fragmentSource;

                    if (dumpSource) {
                        String buildString = "RTCC_BUILD" + "\n"
                                + "Vertex:\n"
                                + formatText(vertexText);
                        buildString += "\n";
                        buildString += "Fragment:\n"
                                + formatText(fragmentText);
                        System.out.println(buildString);
                    }

                    ShaderProgram.ShaderBuilder programBuilder = new ShaderProgram.ShaderBuilder();

                    programBuilder.setVertexCode(vertexText);
                    programBuilder.setFragmentCode(fragmentText);

                    // Cached sources and the modified flag are cleared before compiling, so only
                    // backend changes made after this point mark the next rebuild.
                    this.vertexSource = null;
                    this.geometrySource = null;
                    this.fragmentSource = null;
                    this.backend.clearModified();

                    programBuilder.createProgram();
                    if (debug) {
                        // These listeners set failed and keep the error text; in both modes, the
                        // compiled checks below decide the outcome.
                        programBuilder.compileVertexReporting(new ErrorListener() {
                            @Override
                            public void onError(String text) {
                                System.out.println("Failed to compile vertex:" + text);
                                setFailed(RenderShader.this, true);
                                setVertexError(RenderShader.this, text);
                            }
                        });
                        programBuilder.compileFragmentReporting(new ErrorListener() {
                            @Override
                            public void onError(String text) {
                                System.out.println("Failed to compile fragment:" + text);
                                setFailed(RenderShader.this, true);
                                setFragmentError(RenderShader.this, text);
                            }
                        });
                    } else {
                        programBuilder.compileVertex();
                        programBuilder.compileFragment();
                    }

                    // If either stage didn't compile, failed is set, no link is tried, and the
                    // method ends with false.
                    if (!programBuilder.isVertexCompiled() || !programBuilder.isFragmentCompiled()) {
                        failed = true;
                        System.out.println("Vertex/Fragment shader was not compiled successfully");
                    } else {
                        this.program = debug ? programBuilder.buildProgramReporting(new LinkErrorListener() {
                            @Override
                            public void onError(String programError, String shaderError) {
                                System.out.println("Program error:" + programError);
                                System.out.println("Shader error:" + shaderError);
                                setFailed(RenderShader.this, true);
                                setProgramError(RenderShader.this, programError);
                                setShaderError(RenderShader.this, shaderError);
                            }
                        }) : programBuilder.buildProgram();

                        // A null program from the build counts as a link failure.
                        if (this.program != null) {
                            this.compiled = true;

                            // The attribute set is made while the new program is bound, and a
                            // fresh ShaderParams replaces any previous one.
                            this.program.bind();
                            this.attributeSet = this.newAttributeSet(this.program.getProgram());
                            this.uniformSet = new ShaderParams();
                            this.program.unbind();

                            // prepared is set here, so the caller must call finishRender before
                            // the next compile.
                            this.prepared = true;

                            // Error texts from earlier attempts are cleared on success.
                            this.programName = null;
                            this.shaderError = null;
                            this.programError = null;
                            this.vertexError = null;
                            this.fragmentError = null;

                            if (debug) {
                                System.out.println("Shader compile successfully");
                            }
                            // noPrepare only decides whether both sources are printed after
                            // linking; prepared is set either way.
                            if (noPrepare) {
                                String buildString = "RenderPassDump" + "\n"
                                        + "Vertex:\n"
                                        + formatText(vertexText);
                                buildString += "\n";
                                buildString += "Fragment:\n"
                                        + formatText(fragmentText);
                                System.out.println(buildString);
                            }
                            return true;
                        } else {
                            failed = true;
                            System.out.println("Shader compile error");
                            if (noPrepare) {
                                String buildString = "RenderPassDump" + "\n"
                                        + "Vertex:\n"
                                        + formatText(vertexText);
                                buildString += "\n";
                                buildString += "Fragment:\n"
                                        + formatText(fragmentText);
                                System.out.println(buildString);
                            }
                        }
                    }
                }
            } else {
                // The program is already ready and unchanged, so there is no build; it is just
                // marked prepared.
                this.prepared = true;
                return true;
            }
        } else {
            throw new RuntimeException("the \"endRender()\" method was not called");
        }
        return false;
    }

    /**
     * Uniform values go to the backend, not to the linked program.
     */
    public void setUniformBool(String uniform, boolean value) {
        this.backend.setBool(uniform, value);
    }

    public void setUniformInt(String uniform, int value) {
        this.backend.setInt(uniform, value);
    }

    public final void checkSources() {
        Objects.requireNonNull(this.backend.getVertexCode(), "Can't build a null vertex shader");
        Objects.requireNonNull(this.backend.getFragmentCode(), "Can't build a null fragment shader");
    }

    /**
     * Reads the backend's code, not the cached sources. A null stage prints as "null", because
     * formatText returns null and string concatenation renders it that way.
     */
    @Override
    public String toString() {
        String s = "";
        s += "Vertex:\n"
                + formatText(this.backend.getVertexCode());
        s += "\n";
        s += "Geometry:\n"
                + formatText(this.backend.getGeometryCode());
        s += "\n";
        s += "Fragment:\n"
                + formatText(this.backend.getFragmentCode());
        return s;
    }
}
