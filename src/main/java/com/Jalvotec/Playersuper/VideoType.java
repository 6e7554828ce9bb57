package com.Jalvotec.Playersuper;

/**
 * The ModernVideoPlayer type for a stream opened from its own URL (settype).
 */
public class VideoType {
	public static int STREAM = 5;
}
