/*
 * Static helpers for asset names and display rotation. textName inserts the shared suffix before a
 * file's extension, and getRotate reads the display orientation once and caches it.
 */
package com.ralverix.spiderrider;

import org.cocos2d.nodes.CCDirector;

public class Configuration {

    static String texname;
    static String textureName;
    static String suffix = "";
    private static int rot = -1;


    public  static String getSuffix() {
    	return suffix; 
    }


    // returns the filename with the suffix inserted before the extension
    public static String textName(String textureName) {
        // Splits only at the last dot, because the lookahead allows no dot after it, so
        // "bg.hd.png" gives "bg.hd" and "png"; a name without a dot yields one element, and
        // reading splitData[1] then throws.
        String[] splitData = textureName.split("\\.(?=[^\\.]+$)");
        String ext = splitData[1];
        String name = splitData[0];
        // With suffix "-hd", "bg.png" becomes "bg-hd.png"; with the default empty suffix the name
        // comes back unchanged.
        String s = String.format("%s%s.%s", name, suffix, ext);
        
        return s;
    }


    public static int getRotate() {
        // -1 marks "not read yet". The first call needs the director to have an activity, and
        // nothing resets rot, so later orientation changes are not picked up.
        if ( rot == -1 ) {
            rot = CCDirector.sharedDirector().getActivity().getWindowManager().getDefaultDisplay().getOrientation();
        }
        return rot;
    }
}
