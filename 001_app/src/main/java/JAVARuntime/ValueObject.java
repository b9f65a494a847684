/*
 * Wraps one Luaj LuaValue so Java code can read and write its fields and convert it to Java types.
 * Most methods first call validate, which throws when nothing is wrapped, so an instance from the
 * no-argument constructor fails on use. get wraps each looked-up value anew; put stores another
 * wrapper's value directly or coerces a plain Java object.
 */
package JAVARuntime;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

// This class is a wrapper around LuaValue that allows
// us to expose it to the JAVA layer.
// 
// Every access checks that a value is wrapped and throws
// otherwise.

public class ValueObject
{
	/**
	 * Stays null unless the one-argument constructor sets it; no shown method assigns it later.
	 */
	private LuaValue object ; 

	public ValueObject ()
	{
	} 

	public ValueObject (LuaValue i_object)
	{
		this.object = i_object ;
	}

	private void validate ()
	{
		if (this.object == null)
			throw new RuntimeException("Invalid object pointer") ;
	}

	public boolean equals(Object o)
	{
		this.validate() ; 

		// Another wrapper is compared by its wrapped value; any other object is handed to
		// LuaValue.equals as is.
		if (o instanceof ValueObject)
			return this.object.equals(((ValueObject) o).object) ;

		return this.object.equals(o) ;
	}

	public ValueObject get(String key)
	{
		this.validate() ; 

		return new ValueObject (this.object.get(key)) ;
	}

	/**
	 * Skips validate, as does getObjectCritical, so it can return null.
	 */
	public LuaValue getCriticalValue()
	{
		return this.object ;
	}

	public LuaValue getObjectCritical()
	{
		return this.object ;
	}

	public int hashCode()
	{
		this.validate() ; 

		// Delegating keeps hashing consistent with equals on wrapped values.
		return this.object.hashCode() ;
	}

	public void put(String key, ValueObject value)
	{
		this.validate() ; 

		this.object.set(key,value.object) ;
	}

	public void put(String key, Object value)
	{
		this.validate() ; 

		// CoerceJavaToLua converts the Java object to a Lua value first.
		this.object.set(key,CoerceJavaToLua.coerce(value));
	}

	public boolean toBoolean()
	{
		this.validate() ; 

		return this.object.toboolean() ; 
	}

	public byte toByte()
	{
		this.validate() ; 

		return this.object.tobyte() ; 
	}

	public char toChar()
	{
		this.validate() ; 

		return this.object.tochar() ; 
	}

	public double toDouble()
	{
		this.validate() ; 

		return this.object.todouble() ; 
	}

	public float toFloat()
	{
		this.validate() ; 

		return this.object.tofloat() ; 
	}

	public int toInt()
	{
		this.validate() ; 

		return this.object.toint() ; 
	}

	public Object toJava(Class jclass)
	{
		this.validate() ; 

		return CoerceLuaToJava.coerce(object,jclass) ;
	}

	public long toLong()
	{
		this.validate() ; 

		return this.object.tolong() ; 
	}

	public short toShort()
	{
		this.validate() ; 

		return this.object.toshort() ;
	}

	public String toString ()
	{
		this.validate() ; 

		return this.object.toString() ; 
	}

	public String typename ()
	{
		this.validate() ; 

		return this.object.typename() ; 
	}
} ;
