/*
 * Contract for objects that compare themselves against a value, with one overload each for double,
 * float, int, long and Object. The greaterThan methods are the strict test and the
 * greaterOrEqualsThan methods also accept equality.
 */
package JAVARuntime;

/**
 * use to compare any object that have a operator > or >=, like int, float, double
 */
@ClassCategory(cat = "EngineOverride")
public interface GreaterThanComparator {
	@MethodArgs( args = "v"  )
	boolean greaterOrEqualsThan(double v);

	@MethodArgs( args = "v"  )
	boolean greaterOrEqualsThan(float v);

	@MethodArgs( args = "v"  )
	boolean greaterOrEqualsThan(int v);

	@MethodArgs( args = "v"  )
	boolean greaterOrEqualsThan(long v);

	/**
	 * Takes any object, so the implementation decides which types it can compare.
	 */
	@MethodArgs( args = "otherObject"  )
	boolean greaterOrEqualsThan(Object otherObject);

	@MethodArgs( args = "v"  )
	boolean greaterThan(double v);

	@MethodArgs( args = "v"  )
	boolean greaterThan(float v);

	@MethodArgs( args = "v"  )
	boolean greaterThan(int v);

	@MethodArgs( args = "v"  )
	boolean greaterThan(long v);

	@MethodArgs( args = "otherObject"  )
	boolean greaterThan(Object otherObject);
}
