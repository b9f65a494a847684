package app.assets2;

/**
 * Extensions keep their leading dot, separated by commas without spaces.
 */
public class ImageExtensions {

	/*
	 * List of image extensions.
	 * Format is [ext1,ext2]
	 */
	public String extensions = "[.png,.jpg]";
}
