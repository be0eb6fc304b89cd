package com.privolor.livewallpaper.events;

/**
 * Posted when the user applies a live-wallpaper package.
 */
public class OnApplyPackage {

    public final String packageName;
    // whether the preview opens first
    public final boolean showPreviewScreen;

    /**
     * This constructor never opens the preview screen.
     */
    public OnApplyPackage(String packageName) {
        this(packageName, false);
    }

    /**
     * Private, so every instance comes from the builder or the one-argument constructor.
     */
    private OnApplyPackage(String packageName, boolean showPreviewScreen) {
        this.packageName = packageName;
        this.showPreviewScreen = showPreviewScreen;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String packageName;
        private boolean showPreviewScreen;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder showPreviewScreen(boolean showPreviewScreen) {
            this.showPreviewScreen = showPreviewScreen;
            return this;
        }

        public OnApplyPackage build() {
            // Values that were never set stay null and false.
            return new OnApplyPackage(packageName, showPreviewScreen);
        }
    }
}
