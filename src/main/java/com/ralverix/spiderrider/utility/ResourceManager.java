package com.ralverix.spiderrider.utility;

import com.ralverix.spiderrider.SpiderRiderActivity;

/*
 * Contains utility methods to access Resources
 */
public class ResourceManager {

	/* These constants refer to the names of the directories
	 * each of which contain images for a specific resolution 
	 */
	private static final String[] FOLDER_PREFIXES = { "hight", "normal" };
	// file extension of the resource images
	static final String FILE_EXTENSION = "png";
	
	/**
	 * This method is used to append the appropriate directory to the filename based on the display width
	 * to determine the exact name of the path to be returned to in order to access the resource for appropriate resolution of the device
	 * @param fileName - {@link String} contains the passed in filename without the resolution sensitive directory appended
	 * @return - {@link String} contains the resource filename appended with directory
	 */
	public static String getPrefixedFileName(String fileName) {
		
		// FOLDER_PREFIXES order must match getIndex. Example: "bg.png" on a 1280-pixel-wide screen
		// becomes "hight/bg.png".
		int index = getIndex();
		
		return new StringBuilder(FOLDER_PREFIXES[index]).append("/").append(
				fileName).toString();
	}

	/**
	 * returns the index depending upon the screensize
	 * @return {@link int} containing index value
	 */
	public static int getIndex(){

		int index = 1;
		// Only widths strictly above 1000 select "hight". A width of exactly 1000 stays on
		// "normal".
		if (SpiderRiderActivity.SCREEN_WIDTH > 1000)
			index = 0; // high resolution
		return index;
	}
}
