/*
 * Sets up a transparent, self-illuminated material for rendering and saves or loads its settings.
 * Before drawing, prepare turns the material's settings into shader flags. bind then enables
 * blending, binds the albedo and height textures to texture units and uploads the colour, UV,
 * height and cutout uniforms. readEntries and writeEntries move the settings to and from a list of
 * named, typed entries. The nested UVs class holds the four tiling and offset vectors and reads or
 * writes them by field name through reflection, so the shader and file keys follow the Java field
 * names.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import binding.Bindable;
import exceptions.EntryNotFoundException;
import app.gl30.GlFacade;
import math.MathUtil;
import app.ref.DefaultTextures;
import app.render.Renderer;
import app.scene2.EngineState;
import app.shader3.AttributeLocation;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;
import app.shader3.RenderShader;
import texture.Texture2;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Engine.World.World;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import shader.ShaderProgram;

@Bindable
public class TransparentSelfIluminBinder extends ShaderBinder
{
	// shader flag names
	public static final String HAS_ALBEDO = "hasAlbedo";
	public static final String ENABLE_ALPHA_CUTOUT = "enableAlphaCutout";
	public static final String ENABLE_FOG = "enableFog";
	public static final String HAS_HEIGHT = "hasHeight";
	public static final String DISCARD_EDGES = "discardEdges";

	// tonemap
	public static final String ENABLE_TONEMAP = "enableTonemap";
	public static final String ENABLE_UNCHARTED2 = "enableUncharted2";
	public static final String ENABLE_ACES = "enableACES";

	// texture
	@Order(idx = 1)
	public Texture albedo;
	@Order(idx = 6)
	public Texture height;

	// core variables
	@Order(idx = -2)
	public float alphaCutout = 0.05f;
	@Order(idx = -1)
	public BlendMode transparency = BlendMode.Normal;
	@Order(idx = 0)
	public Color diffuse = new Color(255, 255, 255);
	@Order(idx = 7)
	public float heightIntensity = 1f;
	@Order(idx = 8)
	public boolean discardEdges = false;

	// uv
	@Order(idx = 10)
	public UVs uv = new UVs();

	public enum BlendMode
	{
		Normal,
		Additive
	}

	///////////////////////
	/// UNIFORM LOCATIONS
	///////////////////////
	public final AttributeLocation albedoUniform      = new AttributeLocation("albedo");
	public final AttributeLocation heightMapUniform   = new AttributeLocation("heigthMap");
	public final AttributeLocation diffuseUniform     = new AttributeLocation("diffuse");
	public final AttributeLocation alphaCutoutUniform = new AttributeLocation("u_alphaCutout");

	public final AttributeLocation albedoTillingUniform = new AttributeLocation("u_albedoTilling");
	public final AttributeLocation albedoOffsetUniform  = new AttributeLocation("u_albedoOffset");

	public final AttributeLocation heightTillingUniform   = new AttributeLocation("u_heightTilling");
	public final AttributeLocation heightOffsetUniform    = new AttributeLocation("u_heightOffset");
	public final AttributeLocation heightIntensityUniform = new AttributeLocation("u_heightIntensity");

	public Field[] fields = null;


	@Override
	public int bind(Material material, ShaderProgram shader, int startUnit, ShaderUniforms cache)
	{
		// The parent binds first and returns the next free texture unit, so this material's
		// textures follow any units the parent used.
		int unit = super.bind(material, shader, startUnit, cache);

		// Both modes enable blending and differ only in the blend function: Normal blends by
		// alpha, Additive adds to what is already drawn.
		switch(this.transparency)
		{
			case Normal:    { GlFacade.enableBlend();
        GlFacade.blendAlpha(); break; }
			case Additive:  { GlFacade.enableBlend();
        GlFacade.blendAdditive();    break; }
		}

		// albedo
		if(this.albedoUniform.isPresent(shader))
		{
			// The texture is used only if Texture.isRenderable accepts it, otherwise white is
			// bound, so the shader always samples a valid texture; the returned unit is passed on
			// to the next binding.
			unit = Renderer.bindTexture(
					unit,
					Texture.isRenderable(this.albedo) ? this.albedo.instance : DefaultTextures.white,
					this.albedoUniform.getLocation());
		}

		// height map
		if(this.heightMapUniform.isPresent(shader))
		{
			// Falls back to black rather than white; with a zero-valued map the height input has
			// no effect.
			unit = Renderer.bindTexture(
					unit,
					Texture.isRenderable(this.height) ? this.height.instance : DefaultTextures.black,
					this.heightMapUniform.getLocation());
		}

		// height intensity
		if(this.heightIntensityUniform.isPresent(shader))
		{
			// Scaled into shader units: heightIntensity 50 is sent as 0.5.
			GlFacade.uniform1f(
					this.heightIntensityUniform.getLocation(),
					this.heightIntensity / 100f);
		}

		// color
		if(this.diffuseUniform.isPresent(shader))
		{
			GlFacade.uniform4f(
					this.diffuseUniform.getLocation(),
					this.diffuse.getFloatRed(),
					this.diffuse.getFloatGreen(),
					this.diffuse.getFloatBlue(),
					this.diffuse.getFloatAlpha());
		}

		// uv
		if(this.albedoTillingUniform.isPresent(shader))
		{
			GlFacade.uniform2f(
					this.albedoTillingUniform.getLocation(),
					this.uv.albedoTilling.instance.x,
					this.uv.albedoTilling.instance.y);
		}

		if(this.albedoOffsetUniform.isPresent(shader))
		{
			GlFacade.uniform2f(
					this.albedoOffsetUniform.getLocation(),
					this.uv.albedoOffset.instance.x,
					this.uv.albedoOffset.instance.y);
		}

		if(this.heightTillingUniform.isPresent(shader))
		{
			GlFacade.uniform2f(
					this.heightTillingUniform.getLocation(),
					this.uv.heightTilling.instance.x,
					this.uv.heightTilling.instance.y);
		}

		if(this.heightOffsetUniform.isPresent(shader))
		{
			GlFacade.uniform2f(
					this.heightOffsetUniform.getLocation(),
					this.uv.heightOffset.instance.x,
					this.uv.heightOffset.instance.y);
		}

		// cutout
		if(this.alphaCutoutUniform.isPresent(shader))
		{
			// Sent as the last value prepare left it, which is already limited to 0 to 1.
			GlFacade.uniform1f(this.alphaCutoutUniform.getLocation(), this.alphaCutout);
		}

		// The caller uses this as the first free texture unit for later bindings.
		return unit;
	}

	@Override
	public ShaderBinder copy()
	{
		// Textures are assigned by reference, so both binders point at the same Texture objects;
		// diffuse and uv go through their own copy methods.
		TransparentSelfIluminBinder duplicate = new TransparentSelfIluminBinder();

		// textures
		duplicate.albedo = this.albedo;
		duplicate.height = this.height;

		// core variables
		duplicate.alphaCutout = this.alphaCutout;
		duplicate.heightIntensity = this.heightIntensity;
		duplicate.discardEdges = this.discardEdges;
		duplicate.transparency = this.transparency;
		duplicate.diffuse = this.diffuse.copy();

		// uv
		duplicate.uv = this.uv.copy5();

		return duplicate;
	}

	@Override
	public Vector2 getVector(String name)
	{
		try
		{
			// getByName throws EntryNotFoundException when no UV field matches, and the catch then
			// hands the lookup to the parent. The final null is returned only when a match yields
			// a null vector.
			Vector2 buffer = this.uv.getByName(name);

			if(buffer != null)
			{
				return buffer;
			}
		}
        catch(Exception ex)
        {
            return super.getVector(name);
        }

		return null;
	}

	@Override
	public boolean isTransparent() { return true; }

	@Override
	public void prepare(RenderShader shader)
	{
		super.prepare(shader);

		// Only checks for null, while bind also requires isRenderable; a non-renderable albedo
		// sets the flag but bind still supplies white.
		boolean hasAlbedo = this.albedo != null;
		shader.setUniformBool(HAS_ALBEDO, hasAlbedo);
		shader.setUniformBool(ENABLE_ALPHA_CUTOUT, this.alphaCutout > 0);
		// Height is enabled only with both a map and a non-zero intensity, so intensity 0 skips
		// the height code even when a map is set.
		shader.setUniformBool(HAS_HEIGHT, this.height != null && this.heightIntensity != 0f);
		shader.setUniformBool(DISCARD_EDGES, this.discardEdges);
		// Fog is always switched off for this material.
		shader.setUniformBool(ENABLE_FOG, false);

		World world = EngineState.currentWorld;

		// Without a current world the tonemap flags are not set in this call.
		if(world != null)
		{
			LigthSettings ligthSettings = world.getLightSettings();
			boolean hasTonemap = ligthSettings.tonemapV2 != LigthSettings.TonemapMode.Disabled;

			shader.setUniformBool(ENABLE_TONEMAP, hasTonemap);
			shader.setUniformBool(ENABLE_UNCHARTED2, ligthSettings.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
			shader.setUniformBool(ENABLE_ACES, ligthSettings.tonemapV2 == LigthSettings.TonemapMode.ACES);
		}

		// clamp
		this.alphaCutout = MathUtil.clamp(0f, this.alphaCutout, 1f);
	}

	@Override
	public void readEntries(List<SerializableShaderEntry> entries)
	{
		// Every entry is optional, and a missing one leaves the current field value unchanged.
		SerializableShaderEntry buffer;

		buffer = SerializableShaderEntry.find("transparency", "String", entries);

		if(buffer != null)
		{
			// Enum valueOf throws IllegalArgumentException for a string that names no BlendMode
			// constant.
			this.transparency = BlendMode.valueOf(SerializableShaderEntry.getString(buffer));
		}

		buffer = SerializableShaderEntry.find("discardEdges", "Boolean", entries);

		if(buffer != null)
		{
			this.discardEdges = SerializableShaderEntry.getBoolean(buffer);
		}

		buffer = SerializableShaderEntry.find("alphaCutout", "Float", entries);

		if(buffer != null)
		{
			this.alphaCutout = SerializableShaderEntry.getFloat(buffer);
		}

		buffer = SerializableShaderEntry.find("diffuse", "Color", entries);

		if(buffer != null)
		{
			ColorINT color = SerializableShaderEntry.getColor(buffer);

			if(color != null)
			{
				this.diffuse = color.getRuntimeColor();
			}
		}
		else
		{
			// The older "color" key is tried only when no "diffuse" entry exists; a "diffuse"
			// entry whose colour reads as null does not fall back.
			buffer = SerializableShaderEntry.find("color", "Color", entries);

			if(buffer != null)
			{
				ColorINT color = SerializableShaderEntry.getColor(buffer);

				if(color != null)
				{
					this.diffuse = color.getRuntimeColor();
				}
			}
		}

		buffer = SerializableShaderEntry.find("albedo", "Texture", entries);

		if(buffer != null)
		{
			Texture2 texture = SerializableShaderEntry.getTexture(buffer);

			if(texture != null)
			{
				this.albedo = texture.getRuntimeTexture();
			}
		}
		else
		{
			// Same rule for albedo: "texture" is read only when the "albedo" entry is absent.
			buffer = SerializableShaderEntry.find("texture", "Texture", entries);

			if(buffer != null)
			{
				Texture2 texture = SerializableShaderEntry.getTexture(buffer);

				if(texture != null)
				{
					this.albedo = texture.getRuntimeTexture();
				}
			}
		}

		buffer = SerializableShaderEntry.find("heightMap", "Texture", entries);

		if(buffer != null)
		{
			Texture2 texture = SerializableShaderEntry.getTexture(buffer);

			if(texture != null)
			{
				this.height = texture.getRuntimeTexture();
			}
		}

		buffer = SerializableShaderEntry.find("heightIntensity", "Float", entries);

		if(buffer != null)
		{
			this.heightIntensity = SerializableShaderEntry.getFloat(buffer);
		}

		// UV vectors are looked up by their UVs field names with type "Vector2".
		this.uv.loadEntries(entries);
	}

	@Override
	public void writeEntries(List<SerializableShaderEntry> entries)
	{
		// Collects only the entries written here. findOrCreate reuses an existing entry with the
		// same key and type, so the entry objects are kept.
		List<SerializableShaderEntry> output = new ArrayList<>();
		SerializableShaderEntry shaderEntry;

		shaderEntry = SerializableShaderEntry.findOrCreate("transparency", "String", entries);
		output.add(shaderEntry);
		SerializableShaderEntry.setString(shaderEntry, this.transparency.toString());

		shaderEntry = SerializableShaderEntry.findOrCreate(DISCARD_EDGES, "Boolean", entries);
		output.add(shaderEntry);
		SerializableShaderEntry.setBoolean(shaderEntry, this.discardEdges);

		shaderEntry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", entries);
		output.add(shaderEntry);
		SerializableShaderEntry.setFloat(shaderEntry, this.alphaCutout);

		shaderEntry = SerializableShaderEntry.findOrCreate("diffuse", "Color", entries);
		output.add(shaderEntry);
		SerializableShaderEntry.setColor(shaderEntry, this.diffuse.instance);

		shaderEntry = SerializableShaderEntry.findOrCreate("albedo", "Texture", entries);
		output.add(shaderEntry);
		SerializableShaderEntry.setTexture(shaderEntry, this.albedo);

		shaderEntry = SerializableShaderEntry.findOrCreate("heightMap", "Texture", entries);
		output.add(shaderEntry);
		SerializableShaderEntry.setTexture(shaderEntry, this.height);

		shaderEntry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", entries);
		output.add(shaderEntry);
		SerializableShaderEntry.setFloat(shaderEntry, this.heightIntensity);

		// The UV entries are looked up in the original list and added to output.
		this.uv.saveEntries(entries, output);

		// Replaces the list's contents with output, so any entry not written above, such as the
		// "color" or "texture" keys, is removed.
		entries.clear();
		entries.addAll(output);
	}

	@Override
	public void setVector(String name, Vector2 vector2f)
	{
		try
		{
			// An unknown name makes setByName throw EntryNotFoundException, and so does a null
			// vector2f when getNativeVector is called on it. Either way the catch passes the call
			// to the parent.
			this.uv.setByName(name, vector2f);
		}
        catch(Exception ex)
        {
            super.setVector(name, vector2f);
        }
	}

	@Bindable
	public static class UVs
	{
		@Order(idx = 0)
		public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1f);
		@Order(idx = 1)
		public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();
		@Order(idx = 3)
		public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1f);
		@Order(idx = 4)
		public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

		public UVs copy5()
		{
			// Each Vector2 field gets its own copy, so editing the duplicate's vectors leaves this
			// object unchanged; any other field value would be shared.
			UVs duplicate = new UVs();
			Field[] fields = UVs.class.getDeclaredFields();

			for(int i = 0; i < fields.length; i++)
			{
				Field field = fields[i];

				try
				{
					Object data = field.get(this);

					if(data instanceof JAVARuntime.Vector2)
					{
						data = ((JAVARuntime.Vector2)data).copy();
					}

					field.set(duplicate, data);
				}
				catch (IllegalAccessException exception)
				{
					exception.printStackTrace();
				}
			}

			return duplicate;
		}

		public Vector2 getByName(String name)
		{
			Field[] fields = UVs.class.getDeclaredFields();

			for(int i = 0; i < fields.length; i++)
			{
				Field field = fields[i];

				// Matching ignores case, so "albedotilling" finds albedoTilling; the inner
				// instance is returned, not the runtime wrapper.
				if(field.getName().equalsIgnoreCase(name))
				{
					try
					{
						Object data = field.get(this);
						return ((JAVARuntime.Vector2)data).instance;
					}
					catch (IllegalAccessException exception)
					{
						exception.printStackTrace();
					}
				}
			}

			// Also reached when reading a matched field fails, because the exception is only
			// printed.
			throw new EntryNotFoundException("Entry not found: " + name);
		}

		public void loadEntries(List<SerializableShaderEntry> inputEntries)
		{
			Field[] fields = UVs.class.getDeclaredFields();

			for(int i = 0; i < fields.length; i++)
			{
				Field field = fields[i];

				// The entry key is the field name itself, so renaming a field makes older saved
				// values stop loading.
				SerializableShaderEntry buffer = SerializableShaderEntry.find(
						field.getName(),
						"Vector2",
						inputEntries);

				if(buffer != null)
				{
					Vector2 vector = SerializableShaderEntry.getVector2(buffer);

					if(vector != null)
					{
						try
						{
							// A null or missing entry leaves the field at its current value.
							field.set(this, vector.getNativeVector());
						}
						catch (IllegalAccessException exception)
						{
							exception.printStackTrace();
						}
					}
				}
			}
		}

		public void saveEntries(List<SerializableShaderEntry> inputEntries, List<SerializableShaderEntry> outputEntries)
		{
			Field[] fields = UVs.class.getDeclaredFields();

			for(int i = 0; i < fields.length; i++)
			{
				Field field = fields[i];
				// The entry is added to the output only when the field is non-null.
				SerializableShaderEntry buffer = SerializableShaderEntry.findOrCreate(
						field.getName(),
						"Vector2",
						inputEntries);

				try
				{
					JAVARuntime.Vector2 data = (JAVARuntime.Vector2) field.get(this);

					if(data != null)
					{
						SerializableShaderEntry.setVector2(buffer, data.instance);
						outputEntries.add(buffer);
					}
				}
				catch (IllegalAccessException exception)
				{
					exception.printStackTrace();
				}
			}
		}

		public void setByName(String name, Vector2 data)
		{
			Field[] fields = UVs.class.getDeclaredFields();

			for(int i = 0; i < fields.length; i++)
			{
				Field field = fields[i];

				// Stops at the first case-insensitive match; the native vector from data replaces
				// the field's current value.
				if(field.getName().equalsIgnoreCase(name))
				{
					try
					{
						field.set(this, data.getNativeVector());
						return;
					}
					catch (IllegalAccessException exception)
					{
						exception.printStackTrace();
					}
				}
			}

			throw new EntryNotFoundException("Entry not found: " + name);
		}
	}
}
