/*
 * Turns an overlay or touch effect title into an Effect for the preview renderer. The titles
 * "none" and "water_shader_touch" map straight to predefined effects. Any other title is read from
 * vfxconfig.json in its downloaded folder under the app's files directory, parsed with Gson, and
 * its fields are copied onto an Effect builder. The optional cooldown object becomes a
 * ParticleType, and a config that parses to null yields Effect.none.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;

import app.vfx.effect.Effect;
import app.vfx.effect.ParticleType;
import app.vfx.effect.VfxEffects;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.AppUtils;

import java.io.File;

public class VfxEffectFactory {

    /**
     * Gson target for the "cooldown" object in vfxconfig.json; its two floats become the particle
     * options' minimum time and minimum distance between touches.
     */
    private static class TouchCooldown {
        @SerializedName("minDistanceBetweenTouches")
        float minDistanceBetweenTouches;
        @SerializedName("minTimeBetweenTouches")
        float minTimeBetweenTouches;
    }

    private static class VfxLocalConfig {
        @SerializedName("cooldown")
        TouchCooldown cooldown;
        @SerializedName("emitInSequence")
        boolean emitInSequence;
        @SerializedName("fileName")
        String fileName;
        @SerializedName("isPostProcessing")
        boolean isPostProcessing;
        @SerializedName("randomizeEmitters")
        boolean randomizeEmitters;
    }

    /**
     * Reads <folder>/vfxconfig.json as text and parses it; a null result is treated by buildEffect
     * as "no effect".
     */
    private static VfxLocalConfig readVfxConfig(String folder) {
        String json = AppUtils.readText(folder + File.separator + "vfxconfig.json");
        return new Gson().fromJson(json, VfxLocalConfig.class);
    }

    /**
     * The kind is "overlay" or "touch". The folder is files/downloads/vfx/<kind>/<title>. The asset path stays relative, for example
     * "vfx/touch/rain/rain.p".
     */
    public static Effect buildEffect(Context context, String title, String kind) {
        // Both paths are built before the special titles are checked, but only the config read and
        // the builder use them.
        String relativePath = "vfx" + File.separator + kind + File.separator + title;
        String absolutePath = new File(context.getFilesDir(), "downloads" + File.separator + relativePath).getAbsolutePath();
        if (title.equals("none")) {
            return Effect.none;
        }
        if (title.equals("water_shader_touch")) {
            return VfxEffects.waterRippleTouch;
        }
        VfxLocalConfig config = readVfxConfig(absolutePath);
        if (config == null) {
            return Effect.none;
        }
        ParticleType particleType;
        // Without a cooldown object the effect gets ParticleType.none instead of throttled
        // particle options.
        if (config.cooldown == null) {
            particleType = ParticleType.none;
        } else {
            ParticleType.ParticleOptionsBuilder builder = ParticleType.newOptionsBuilder();
            builder.setMinTimeBetweenTouches(config.cooldown.minTimeBetweenTouches);
            builder.setMinDistanceBetweenTouches(config.cooldown.minDistanceBetweenTouches);
            particleType = builder.build();
        }
        Effect.EffectBuilder builder = Effect.newBuilder();
        builder.setName(title);
        builder.setIconRes(R.drawable.ic_none_effects);
        // The asset path joins the relative folder with the particle file named by the config's
        // fileName key.
        builder.setAssetPath(relativePath + File.separator + config.fileName);
        builder.setSubtitle("");
        builder.setFolder(relativePath);
        builder.setParticleType(particleType);
        // The config keys go to differently named builder flags: randomizeEmitters sets animated,
        // emitInSequence sets looping and isPostProcessing sets the water shader.
        builder.setAnimated(config.randomizeEmitters);
        builder.setLooping(config.emitInSequence);
        builder.setWaterShader(config.isPostProcessing);
        return builder.build();
    }
}
