/*
 * Library keyed collection specialised to Music entries, adding no behaviour of its own.
 */
package com.dalravik.music;

import com.util.adt.map.Library;

public class MusicLibrary extends Library<Music> {
}
