/*
 * Audio manager specialised to Music, taking all behaviour unchanged from BaseAudioManager.
 */
package com.dalravik.music;

import com.dalravik.BaseAudioManager;

public class MusicManager extends BaseAudioManager<Music> {
}
