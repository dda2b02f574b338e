/*
 * Callback invoked with the Video the user taps.
 */
package com.valberex.fm.ui.listeners;

import com.valberex.fm.objects.Video;

public interface VideoClickListener {
	void onVideoClick(Video video);
}
