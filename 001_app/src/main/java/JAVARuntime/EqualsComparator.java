/*
 * Declares comparison methods a script type can implement: equals, overriding Object's, plus
 * notEquals and pointerEquals, each taking one other object.
 */
package JAVARuntime;

@ClassCategory(cat = "EngineOverride")
public interface EqualsComparator
{
    @Override
    @MethodArgs(args = { "otherObject" })
    public boolean equals(Object obj);
    @MethodArgs(args = { "otherObject" })
    public boolean notEquals(Object obj);
    @MethodArgs(args = { "otherObject" })
    public boolean pointerEquals(Object obj);
}
