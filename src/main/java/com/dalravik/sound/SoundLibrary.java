/*
 * Library keyed collection specialised to Sound entries, adding no behaviour of its own.
 */
package com.dalravik.sound;

import com.util.adt.map.Library;

public class SoundLibrary extends Library<Sound> {
}
