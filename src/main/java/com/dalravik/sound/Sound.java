package com.dalravik.sound;

/**
 * Element type of SoundLibrary. The game plays its effects as Music, so Sound has no members.
 */
public class Sound {
}
