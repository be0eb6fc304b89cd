package com.privolor.livewallpaper.events;

/**
 * Posted when the user asks for more live wallpapers.
 */
public class OpenMoreLiveWallpapersEvent {
}
