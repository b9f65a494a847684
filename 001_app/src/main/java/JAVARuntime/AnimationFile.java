/*
 * Wraps a path to an animation asset and supplies two serialization adapters for it.
 * genericInterface builds a GenericHandler and inspectorController builds an InspectorHandler;
 * each writes an instance as a File-typed Variable holding its path and rebuilds one from such a
 * Variable through the path constructor. The inspector adapter also decides which class names it
 * answers for, comparing them after ScriptRuntime.stripPackagePrefix is applied to both sides.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Utils.Variable;

import serialization.GenericDescriptor;
import serialization.GenericHandler;
import serialization.InspectorHandler;
import serialization.ObjectInspector;
import serialization.SerializationContext;

import app.io.PathHolder;

import scripting.ScriptRuntime;

import annotations.Exported;

/**
 * This class represents an animation file.
 *
 */

@ClassCategory(cat = {"Animations", "Files"})
public final class AnimationFile extends PathHolder
{
	private @Exported static String FILE_FORMAT = ".anim";
	
	// Used by both adapters' newInstance, which create an object before any path is known.
	public AnimationFile(){}
	
	/**
	 * This constructor takes a string path as an argument.
	 *
	 */
	
    @Exported
    public AnimationFile(String path) 
    {
    	super(path);
    }
    
    // Returns the fully qualified class name, not the stored path.
    public @Override String toString()
    {
    	return AnimationFile.class.getName();
    }
    
    @Exported
    public static GenericDescriptor genericInterface()
    {
    	final Class thisClass = AnimationFile.class;
    	
    	final GenericHandler descr = new GenericHandler()
    	{
			@Override
			public Class getCls() {
				return thisClass;
			}

			@Override
			public String getFullName() {
				return thisClass.getName();
			}

			@Override
			public boolean isRestorable() {
				return true;
			}

			@Override
			public Object newInstance(SerializationContext context) 
			{
				return new AnimationFile();
			}

			@Override
			public Object restore(Variable animationFileVar, SerializationContext context) 
			{
				// Only File-typed variables restore; any other type yields null, so callers must
				// handle a null result.
				if(animationFileVar.type == Variable.Type.File)
				{
					return new AnimationFile(animationFileVar.str_value);
				}
				return null;
			}

			@Override
			public Variable save(String id, Object animFile, SerializationContext context) 
			{
				// The cast throws ClassCastException for an object of another type, while null
				// passes through to the else branch.
				AnimationFile file = (AnimationFile)animFile;
				if(file != null)
				{
					return new Variable(id, file.getFilePath(), Variable.Type.File);
				}
				else
				{
					// A null file still produces a File-typed Variable under the same id, so save
					// never returns null.
					return new Variable(id, "" , Variable.Type.File);
				}
			}
    		
    	};
    	
    	return new GenericDescriptor(descr);
    }
    
    @Exported
    public static ObjectInspector inspectorController()
    {
    	final Class thisClass = AnimationFile.class;
    	
    	final InspectorHandler descr = new InspectorHandler()
    	{
			@Override
			public String getSimpleName(SerializationContext context) {
				return thisClass.getSimpleName();
			}

			@Override
			public boolean isRestorable() {
				return true;
			}

			@Override
			public boolean match(String className, SerializationContext context) 
			{
				// Both names go through the same prefix stripping, so a full name and a stripped
				// name of this class compare equal.
				String thisFullName = ScriptRuntime.stripPackagePrefix(thisClass.getName());
				className = ScriptRuntime.stripPackagePrefix(className);
				if(thisFullName.equals(className)){return true;}
				return false;
			}

			@Override
			public Object newInstance(SerializationContext context) 
			{
				return new AnimationFile();
			}

			@Override
			public Object restore(Variable animationFileVar, SerializationContext context) 
			{
				if(animationFileVar.type == Variable.Type.File)
				{
					return new AnimationFile(animationFileVar.str_value);
				}
				return null;
			}

			@Override
			public Variable save(String id, Object animFile, SerializationContext context) 
			{
				AnimationFile file = (AnimationFile)animFile;
				if(file != null)
				{
					return new Variable(id, file.getFilePath(), Variable.Type.File);
				}
				else
				{
					return new Variable(id, "" , Variable.Type.File);
				}
			}
    		
    	};
    	
    	return new ObjectInspector(descr);
    }
}
