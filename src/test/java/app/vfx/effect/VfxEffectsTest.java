/*
 * Checks under Robolectric that VfxEffects finds effects by name, that a built effect keeps its
 * particle options and asset path, and that an app drawable loads through the app's R class.
 */
package app.vfx.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VfxEffectsTest {

    @Test
    public void findsEffectByNameAndFallsBackToNone() {
        assertSame(VfxEffects.fireworksTouch, VfxEffects.fromName("fireworks_touch"));
        assertSame(VfxEffects.snowOverlay, VfxEffects.fromName("snow_bg"));
        // An unknown name gives Effect.none, not null.
        assertSame(Effect.none, VfxEffects.fromName("no_such_effect"));
    }

    @Test
    public void effectKeepsParticleOptionsTheBuilderSet() {
        ParticleType type = VfxEffects.fireworksTouch.particleType;
        // A delta of 0 requires the exact float values.
        assertEquals(200.0f, type.size, 0f);
        assertEquals(1.0f, type.speed, 0f);
        assertEquals("vfx/touch/fireworks/particle_touch.p", VfxEffects.fireworksTouch.assetPath);
    }

    @Test
    public void loadsAppDrawableThroughR() {
        // The drawable loads from the test application's resources, so the app's resources must be
        // available to Robolectric.
        Drawable icon = RuntimeEnvironment.getApplication().getDrawable(R.drawable.ic_none_effects);
        assertNotNull(icon);
        assertEquals(48, icon.getIntrinsicWidth());
    }
}
