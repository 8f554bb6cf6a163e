package com.util.adt.map;

/**
 * The base that MusicLibrary and SoundLibrary fix to their element type; nothing calls it.
 */
public class Library<T> {
}
