package com.privolor.livewallpaper.inappcontent;

/**
 * Marks the service that downloads and installs wallpaper packages.
 */
public interface IPackageDownloadHelper {
}
