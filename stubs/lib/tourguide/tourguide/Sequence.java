// Stand-in for the tourguide library's Sequence: guides shown one after another.
package tourguide.tourguide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Guides recorded with TourGuide.playLater, played in turn by TourGuide.playInSequence. The
 * defaults fill in a guide that has no overlay or pointer of its own.
 */
public class Sequence {
    /** Overlay: a tap on the overlay moves to the next guide. */
    public enum ContinueMethod { Overlay }

    final List<TourGuide> mGuides;
    final Overlay mDefaultOverlay;
    final Pointer mDefaultPointer;
    final ContinueMethod mContinueMethod;

    private Sequence(SequenceBuilder builder) {
        mGuides = builder.mGuides;
        mDefaultOverlay = builder.mDefaultOverlay;
        mDefaultPointer = builder.mDefaultPointer;
        mContinueMethod = builder.mContinueMethod;
    }

    public static class SequenceBuilder {
        private final List<TourGuide> mGuides = new ArrayList<TourGuide>();
        private Overlay mDefaultOverlay;
        private Pointer mDefaultPointer;
        private ContinueMethod mContinueMethod;

        public SequenceBuilder add(TourGuide... guides) {
            mGuides.addAll(Arrays.asList(guides));
            return this;
        }

        public SequenceBuilder setDefaultOverlay(Overlay overlay) {
            mDefaultOverlay = overlay;
            return this;
        }

        public SequenceBuilder setDefaultPointer(Pointer pointer) {
            mDefaultPointer = pointer;
            return this;
        }

        public SequenceBuilder setContinueMethod(ContinueMethod continueMethod) {
            mContinueMethod = continueMethod;
            return this;
        }

        public Sequence build() {
            return new Sequence(this);
        }
    }
}
