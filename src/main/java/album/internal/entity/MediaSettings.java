package album.internal.entity;

/**
 * Settings of the picker that is being shown.
 */
public final class MediaSettings {

    public static final class Flags {

        public static final Flags INSTANCE = new Flags();

        /** The all-media album starts with an entry that takes a photo with the camera. */
        public boolean captureEnabled;
    }
}
