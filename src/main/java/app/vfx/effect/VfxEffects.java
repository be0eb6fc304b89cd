/*
 * Holds the fixed catalogue of overlay and touch effects, each built once as a static constant,
 * and two arrays that list them with Effect.none first. fromName maps a stored name back to one of
 * those constants, searching touchEffects and then overlayEffects, and falls back to Effect.none.
 * indexOfTitle separately finds a position in a list of VfxServerEffect by title. The arrays must
 * stay declared after the constants they list, because static fields initialise in textual order
 * and an earlier array would capture nulls.
 */
package app.vfx.effect;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.livewallpaper.data.VfxServerEffect;

import java.util.List;

public class VfxEffects {
    /**
     * Linear scan with String.equals, so matching is case-sensitive, and a null or unknown name
     * matches nothing and yields Effect.none. Every listed name is non-null, so calling equals on
     * effect.name cannot throw. Touch names end in _touch and overlay names in _bg, so the order
     * of the two loops matters only if a duplicate name is added.
     */
    public static Effect fromName(String name) {
        for (Effect effect : touchEffects) {
            if (effect.name.equals(name)) {
                return effect;
            }
        }

        for (Effect effect : overlayEffects) {
            if (effect.name.equals(name)) {
                return effect;
            }
        }

        // Reached when neither array holds the name; for example, fromName("rain_touch") ends here
        // because only rain_bg exists.
        return Effect.none;
    }

    /**
     * Overlay asset paths follow folder + "/" + name + ".p", here vfx/overlay/autumn plus
     * /autumn_bg.p. Every overlay uses the default particle type, has animation and looping off,
     * and leaves waterShader at its false default.
     */
    public static final Effect autumnOverlay = Effect.newBuilder()
            .setName("autumn_bg")
            .setIconRes(R.drawable.ic_overlay_autumn)
            .setAssetPath("vfx/overlay/autumn/autumn_bg.p")
            .setSubtitle("")
            .setFolder("vfx/overlay/autumn")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect confettiOverlay = Effect.newBuilder()
            .setName("confetti_bg")
            .setIconRes(R.drawable.ic_overlay_confetti)
            .setAssetPath("vfx/overlay/confetti/confetti_bg.p")
            .setSubtitle("")
            .setFolder("vfx/overlay/confetti")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect dustOverlay = Effect.newBuilder()
            .setName("dust_bg")
            .setIconRes(R.drawable.ic_overlay_dust)
            .setAssetPath("vfx/overlay/dust/dust_bg.p")
            .setSubtitle("")
            .setFolder("vfx/overlay/dust")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect petalsOverlay = Effect.newBuilder()
            .setName("petals_bg")
            .setIconRes(R.drawable.ic_overlay_petals)
            .setAssetPath("vfx/overlay/petals/petals_bg.p")
            .setSubtitle("")
            .setFolder("vfx/overlay/petals")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect glitterOverlay = Effect.newBuilder()
            .setName("glitter_bg")
            .setIconRes(R.drawable.ic_overlay_glitter)
            .setAssetPath("vfx/overlay/glitter/glitter_bg.p")
            .setSubtitle("")
            .setFolder("vfx/overlay/glitter")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect heartsOverlay = Effect.newBuilder()
            .setName("hearts_bg")
            .setIconRes(R.drawable.ic_overlay_hearts)
            .setAssetPath("vfx/overlay/hearts/hearts_bg.p")
            .setSubtitle("")
            .setFolder("vfx/overlay/hearts")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect rainOverlay = Effect.newBuilder()
            .setName("rain_bg")
            .setIconRes(R.drawable.ic_overlay_rain)
            .setAssetPath("vfx/overlay/rain/rain_bg.p")
            .setSubtitle("")
            .setFolder("vfx/overlay/rain")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect snowOverlay = Effect.newBuilder()
            .setName("snow_bg")
            .setIconRes(R.drawable.ic_overlay_snow)
            .setAssetPath("vfx/overlay/snow/snow_bg.p")
            .setSubtitle("")
            .setFolder("vfx/overlay/snow")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect christmasOverlay = Effect.newBuilder()
            .setName("christmas_bg")
            .setIconRes(R.drawable.ic_overlay_christmas)
            .setAssetPath("vfx/overlay/christmas/christmas_bg.p")
            .setSubtitle("")
            .setFolder("vfx/overlay/christmas")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect starsOverlay= Effect.newBuilder()
            .setName("stars_bg")
            .setIconRes(R.drawable.ic_overlay_stars)
            .setAssetPath("vfx/overlay/stars/stars_bg.p")
            .setSubtitle("")
            .setFolder("vfx/overlay/stars")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    /**
     * Most touch effects load a file named particle_touch.p inside their folder; christmasTouch
     * and starsTouch instead use a file named after the effect.
     */
    public static final Effect autumnTouch = Effect.newBuilder()
            .setName("autumn_touch")
            .setIconRes(R.drawable.ic_touch_autumn)
            .setAssetPath("vfx/touch/autumn/particle_touch.p")
            .setSubtitle("")
            .setFolder("vfx/touch/autumn")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect confettiTouch = Effect.newBuilder()
            .setName("confetti_touch")
            .setIconRes(R.drawable.ic_touch_confetti)
            .setAssetPath("vfx/touch/confetti/particle_touch.p")
            .setSubtitle("")
            .setFolder("vfx/touch/confetti")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    /**
     * Explosion, confetti, autumn, hearts, money, petals and smoke touches differ only in name,
     * icon and folder; they share the default particle type with both flags off.
     */
    public static final Effect explosionTouch = Effect.newBuilder()
            .setName("explosion_touch")
            .setIconRes(R.drawable.ic_touch_explosion)
            .setAssetPath("vfx/touch/explosion/particle_touch.p")
            .setSubtitle("")
            .setFolder("vfx/touch/explosion")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    /**
     * The only effect here built with looping on; its particle type is custom, with size 200 and
     * speed 1.0, instead of the default.
     */
    public static final Effect fireworksTouch = Effect.newBuilder()
            .setName("fireworks_touch")
            .setIconRes(R.drawable.ic_touch_fireworks)
            .setAssetPath("vfx/touch/fireworks/particle_touch.p")
            .setSubtitle("")
            .setFolder("vfx/touch/fireworks")
            .setParticleType(ParticleType.newOptionsBuilder().setSize(200.0f).setSpeed(1.0f).build())
            .setAnimated(false)
            .setLooping(true)
            .build();

    /**
     * Custom particle type with size 250 and speed set to Float.MAX_VALUE, the largest float
     * value.
     */
    public static final Effect glassCracksTouch = Effect.newBuilder()
            .setName("glass_cracks_touch")
            .setIconRes(R.drawable.ic_touch_glasscraks)
            .setAssetPath("vfx/touch/glasscracks/particle_touch.p")
            .setSubtitle("")
            .setFolder("vfx/touch/glasscracks")
            .setParticleType(ParticleType.newOptionsBuilder().setSize(250.0f).setSpeed(Float.MAX_VALUE).build())
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect heartsTouch = Effect.newBuilder()
            .setName("hearts_touch")
            .setIconRes(R.drawable.ic_touch_hearts)
            .setAssetPath("vfx/touch/hearts/particle_touch.p")
            .setSubtitle("")
            .setFolder("vfx/touch/hearts")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect moneyTouch = Effect.newBuilder()
            .setName("money_touch")
            .setIconRes(R.drawable.ic_touch_money)
            .setAssetPath("vfx/touch/money/particle_touch.p")
            .setSubtitle("")
            .setFolder("vfx/touch/money")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect petalsTouch = Effect.newBuilder()
            .setName("petals_touch")
            .setIconRes(R.drawable.ic_touch_petals)
            .setAssetPath("vfx/touch/petals/particle_touch.p")
            .setSubtitle("")
            .setFolder("vfx/touch/petals")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    public static final Effect smokeTouch = Effect.newBuilder()
            .setName("smoke_touch")
            .setIconRes(R.drawable.ic_touch_smoke)
            .setAssetPath("vfx/touch/smoke/particle_touch.p")
            .setSubtitle("")
            .setFolder("vfx/touch/smoke")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    /**
     * Custom particle type with speed 0.3 and size 150, and an asset file christmas_touch.p
     * instead of particle_touch.p.
     */
    public static final Effect christmasTouch = Effect.newBuilder()
            .setName("christmas_touch")
            .setIconRes(R.drawable.ic_touch_christmas)
            .setAssetPath("vfx/touch/christmas/christmas_touch.p")
            .setSubtitle("")
            .setFolder("vfx/touch/christmas")
            .setParticleType(ParticleType.newOptionsBuilder().setSpeed(0.3f).setSize(150.0f).build())
            .setAnimated(false)
            .setLooping(false)
            .build();

    /**
     * Default particle type like most touch effects, but its file stars_touch.p is named after the
     * effect.
     */
    public static final Effect starsTouch = Effect.newBuilder()
            .setName("stars_touch")
            .setIconRes(R.drawable.ic_touch_stars)
            .setAssetPath("vfx/touch/stars/stars_touch.p")
            .setSubtitle("")
            .setFolder("vfx/touch/stars")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .build();

    /**
     * The only entry with waterShader set; its asset path and folder are empty, so unlike every
     * other touch effect it names no particle file.
     */
    public static final Effect waterRippleTouch = Effect.newBuilder()
            .setName("water_shader_touch")
            .setIconRes(R.drawable.ic_touch_waterripple)
            .setAssetPath("")
            .setSubtitle("")
            .setFolder("")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .setWaterShader(true)
            .build();

    /**
     * Order here is independent of declaration order: Effect.none sits at index 0, followed by the
     * ten overlay constants, so fromName can return each of them.
     */
    public static final Effect[] overlayEffects = {
            Effect.none,
            christmasOverlay,
            snowOverlay,
            dustOverlay,
            heartsOverlay,
            rainOverlay,
            starsOverlay,
            glitterOverlay,
            petalsOverlay,
            confettiOverlay,
            autumnOverlay
    };

    /**
     * Same layout as overlayEffects, with Effect.none at index 0 and then all twelve touch
     * constants including waterRippleTouch; fromName scans this array first.
     */
    public static final Effect[] touchEffects = {
            Effect.none,
            christmasTouch,
            waterRippleTouch,
            fireworksTouch,
            glassCracksTouch,
            heartsTouch,
            explosionTouch,
            starsTouch,
            moneyTouch,
            smokeTouch,
            petalsTouch,
            confettiTouch,
            autumnTouch
    };

    /**
     * Returns the index of the first element whose getTitle() equals title, checking from index 0
     * upward. A null list and a missing title both return 0, the same as a match at the first
     * position, so callers cannot tell them apart. For example, titles ["Snow", "Rain"] give 1 for
     * "Rain" and 0 for both "Snow" and "Fire".
     */
    public static int indexOfTitle(List<VfxServerEffect> effects, String title) {
        if (effects == null) {
            return 0;
        }

        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getTitle().equals(title)) {
                return i;
            }
        }

        return 0;
    }
}
