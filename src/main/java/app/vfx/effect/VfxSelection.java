/*
 * Keeps the overlay and touch effect titles for one wallpaper package as a JSON file in that
 * package's folder, read with Gson and written back by write. read never returns null, so callers
 * test hasOverlay and hasTouch rather than the object itself.
 */
package app.vfx.effect;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.ErrorLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The overlay and touch effects chosen for a wallpaper package, kept in the package's folder.
 */
public class VfxSelection {

    private static final String FILE_NAME = "vfx_selection.json";

    public String overlayTitle;
    public String touchTitle;

    /**
     * The stored selection, or an empty one.
     */
    public static VfxSelection read(String dirPath) {
        String json = AppUtils.readText(new File(dirPath, FILE_NAME).getPath());
        VfxSelection selection = null;
        try {
            selection = new Gson().fromJson(json, VfxSelection.class);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // Gson yields null for null or empty text, and a parse error is only logged, so in those
        // cases a new selection with both titles null comes back and both has-checks report false.
        return selection != null ? selection : new VfxSelection();
    }

    public boolean hasOverlay() {
        return overlayTitle != null && !overlayTitle.isEmpty();
    }

    public boolean hasTouch() {
        return touchTitle != null && !touchTitle.isEmpty();
    }

    public void write(String dirPath) {
        File dir = new File(dirPath);
        // Creates the package folder if needed so the FileWriter can open its file there; if that
        // fails, the open throws the IOException below, which is only logged.
        dir.mkdirs();
        try (Writer writer = new FileWriter(new File(dir, FILE_NAME))) {
            writer.write(new Gson().toJson(this));
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
    }
}
