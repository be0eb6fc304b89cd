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
     * Gson maps vfxconfig.json onto these classes. A missing "cooldown" object leaves the field
     * null, and that yields no touch throttling.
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

    private static VfxLocalConfig readVfxConfig(String str) {
        String readText = AppUtils.readText(str + File.separator + "vfxconfig.json");
        return new Gson().fromJson(readText, VfxLocalConfig.class);
    }

    /**
     * str is the effect title and str2 is the kind ("overlay" or "touch"). The folder is
     * files/downloads/vfx/<kind>/<title>. The asset path stays relative, for example
     * "vfx/touch/rain/rain.p".
     */
    public static Effect buildEffect(Context context, String str, String str2) {
        String str3 = "vfx" + File.separator + str2 + File.separator + str;
        String absolutePath = new File(context.getFilesDir(), "downloads" + File.separator + str3).getAbsolutePath();
        if (str.equals("none")) {
            return Effect.none;
        }
        // This title maps to a built-in effect and reads no config file.
        if (str.equals("water_shader_touch")) {
            return VfxEffects.waterRippleTouch;
        }
        VfxLocalConfig readVfxConfig = readVfxConfig(absolutePath);
        // A missing or empty config parses to null and falls back to no effect.
        if (readVfxConfig == null) {
            return Effect.none;
        }
        ParticleType particleType;
        if (readVfxConfig.cooldown == null) {
            particleType = ParticleType.none;
        } else {
            ParticleType.ParticleOptionsBuilder builder = ParticleType.newOptionsBuilder();
            builder.setMinTimeBetweenTouches(readVfxConfig.cooldown.minTimeBetweenTouches);
            builder.setMinDistanceBetweenTouches(readVfxConfig.cooldown.minDistanceBetweenTouches);
            particleType = builder.build();
        }
        Effect.EffectBuilder newBuilder = Effect.newBuilder();
        newBuilder.setName(str);
        newBuilder.setIconRes(R.drawable.ic_none_effects);
        newBuilder.setAssetPath(str3 + File.separator + readVfxConfig.fileName);
        newBuilder.setSubtitle("");
        newBuilder.setFolder(str3);
        newBuilder.setParticleType(particleType);
        newBuilder.setAnimated(readVfxConfig.randomizeEmitters);
        newBuilder.setLooping(readVfxConfig.emitInSequence);
        newBuilder.setWaterShader(readVfxConfig.isPostProcessing);
        return newBuilder.build();
    }
}
