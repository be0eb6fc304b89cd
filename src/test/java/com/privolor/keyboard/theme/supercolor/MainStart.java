/*
 * Optionally starts a MockWebServer that answers each request with the matching file under the
 * content folder and points the app's content URL at it, then launches Main and waits out the
 * splash and the start-up ad. Once the screen shows, it prints every visible non-empty text in the
 * view tree and draws the window's decor view into a PNG.
 */
package com.privolor.keyboard.theme.supercolor;

import static com.privolor.livewallpaper.LiveWallpaperTestSupport.idleUntil;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The README's start command: runs Main under Robolectric past its splash, prints the texts on
 * the screen and writes target/main-screen.png. With -Dcontent=<folder> the app's content server
 * (config.json, images/, videos/, res/) is that folder, served on localhost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String content = System.getProperty("content");
        MockWebServer server = new MockWebServer();
        // Without a content folder the server is never started and ImagePaths is left as it was.
        if (content != null && !content.isEmpty()) {
            File root = new File(content);
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // The query string is cut off before the path maps to a file: a request for
                    // /config.json?v=2 reads config.json under the root.
                    File file = new File(root, request.getPath().replaceFirst("\\?.*", ""));
                    try {
                        // A missing file answers 404, a read error 500.
                        return file.isFile() ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                                : new MockResponse().setResponseCode(404);
                    } catch (Exception e) {
                        return new MockResponse().setResponseCode(500);
                    }
                }
            });
            server.start();
            ImagePaths.setCdn(app, server.url("/").toString());
            System.out.println("Serving " + root.getAbsolutePath() + " at " + server.url("/"));
        }
        // the user has allowed drawing over other apps, which the call screen asks for
        ShadowSettings.setCanDrawOverlays(true);

        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        // The splash view has to exist before its visibility can be checked.
        idleUntil(() -> main.findViewById(R.id.loadingScreen) != null);
        // Either an activity was started over Main, such as the start-up ad, or the splash is
        // already gone.
        idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null
                || main.findViewById(R.id.loadingScreen).getVisibility() == View.GONE);
        // a start-up ad covers Main until it is closed
        controller.pause().resume();
        idleUntil(() -> main.findViewById(R.id.loadingScreen).getVisibility() == View.GONE);

        View screen = main.getWindow().getDecorView();
        System.out.println("Texts on the main screen:");
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; drawing relies on the native graphics
        // mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, whose target folder must already exist
        // for the stream to open.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        server.shutdown();
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor isn't visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
