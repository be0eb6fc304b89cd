package app.vfx.effect;

/**
 * Emitter options of one effect: particle size and speed, and the touch throttle (the least time
 * and distance between two touch emissions). A value of 0 keeps the particle file's own value, or
 * sets no throttle.
 */
public class ParticleType {
    /**
     * Every value is 0, so this keeps the particle file's size and speed and sets no touch
     * throttle.
     */
    public static final ParticleType defaultType = newOptionsBuilder().build();
    public static final ParticleType none = newOptionsBuilder().build();

    public final float size;
    public final float speed;
    public final float minTimeBetweenTouches;
    public final float minDistanceBetweenTouches;

    private ParticleType(ParticleOptionsBuilder builder) {
        size = builder.size;
        speed = builder.speed;
        minTimeBetweenTouches = builder.minTimeBetweenTouches;
        minDistanceBetweenTouches = builder.minDistanceBetweenTouches;
    }

    public static ParticleOptionsBuilder newOptionsBuilder() {
        return new ParticleOptionsBuilder();
    }

    /**
     * Each setter returns the builder for chaining. A value left unset stays 0, which keeps the
     * file's own value.
     */
    public static final class ParticleOptionsBuilder {
        private float size;
        private float speed;
        private float minTimeBetweenTouches;
        private float minDistanceBetweenTouches;

        private ParticleOptionsBuilder() {
        }

        public ParticleOptionsBuilder setSize(float value) {
            size = value;
            return this;
        }

        public ParticleOptionsBuilder setSpeed(float value) {
            speed = value;
            return this;
        }

        public ParticleOptionsBuilder setMinTimeBetweenTouches(float value) {
            minTimeBetweenTouches = value;
            return this;
        }

        public ParticleOptionsBuilder setMinDistanceBetweenTouches(float value) {
            minDistanceBetweenTouches = value;
            return this;
        }

        /**
         * Copies the values as they are now, so later changes to the builder do not reach a type
         * already built.
         */
        public ParticleType build() {
            return new ParticleType(this);
        }
    }
}
