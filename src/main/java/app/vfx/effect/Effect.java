/*
 * Describes one visual effect as a set of public fields and provides the Effect.none sentinel for
 * "no effect". Instances are made only through EffectBuilder: newBuilder hands out a fresh
 * builder, the chained setters fill it, and build copies its values into a new Effect through the
 * private constructor. isNone compares against the sentinel by reference, since equals is not
 * overridden here.
 */
package app.vfx.effect;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

public class Effect {
    /**
     * Sentinel for no effect; isNone recognises only this exact instance, so a separately built
     * Effect with the same empty values does not count as none.
     */
    public static final Effect none = Effect.newBuilder()
            .setName("")
            .setIconRes(R.drawable.ic_none_effects)
            .setAssetPath("")
            .setSubtitle("")
            .setFolder("")
            .setParticleType(ParticleType.defaultType)
            .setAnimated(false)
            .setLooping(false)
            .setWaterShader(false)
            .build();

    public static EffectBuilder newBuilder() {
        return new EffectBuilder();
    }

    public String name;

    public String folder;
    public ParticleType particleType;
    public boolean animated;
    public boolean looping;
    public boolean waterShader;
    public String assetPath;

    /**
     * Object.equals is reference identity, so this is true only when this is Effect.none itself.
     */
    public boolean isNone() {
        return none.equals(this);
    }

    /**
     * An Effect keeps neither the builder's iconRes nor its subtitle.
     */
    private Effect(EffectBuilder builder) {
        name = builder.name;
        assetPath = builder.assetPath;
        folder = builder.folder;
        particleType = builder.particleType;
        animated = builder.animated;
        looping = builder.looping;
        waterShader = builder.waterShader;
    }

    /**
     * Fields start at Java defaults, so anything left unset builds as a null string or particle
     * type, a false flag or icon 0. Each setter returns the same builder so calls can be chained.
     */
    public static final class EffectBuilder {
        private String name;
        private int iconRes;
        private String assetPath;
        private String subtitle;
        private String folder;
        private ParticleType particleType;
        private boolean animated;
        private boolean looping;
        private boolean waterShader;

        private EffectBuilder() {
        }

        public EffectBuilder setName(String value) {
            name = value;
            return this;
        }

        public EffectBuilder setIconRes(int value) {
            iconRes = value;
            return this;
        }

        public EffectBuilder setAssetPath(String value) {
            assetPath = value;
            return this;
        }

        public EffectBuilder setSubtitle(String value) {
            subtitle = value;
            return this;
        }

        public EffectBuilder setFolder(String value) {
            folder = value;
            return this;
        }

        public EffectBuilder setParticleType(ParticleType value) {
            particleType = value;
            return this;
        }

        public EffectBuilder setAnimated(boolean value) {
            animated = value;
            return this;
        }

        public EffectBuilder setLooping(boolean value) {
            looping = value;
            return this;
        }

        public EffectBuilder setWaterShader(boolean value) {
            waterShader = value;
            return this;
        }

        /**
         * Each call makes a new Effect from the builder's current values, so setters called later
         * leave earlier builds unchanged.
         */
        public Effect build() {
            return new Effect(this);
        }
    }
}
