/*
 * Wraps an Iterator as a Sequence and makes sure the result is a ConstrainedSequence.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public abstract class SequenceUtils extends SequenceUtilsBase {
    public static Sequence asSequence(final Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        // The anonymous sequence returns the same iterator on every call, so its elements can be
        // walked only once in total.
        return constrainOnce(new Sequence() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        });
    }

    /**
     * A sequence that is already a ConstrainedSequence is returned as is, so it is never wrapped
     * twice.
     */
    public static final Sequence constrainOnce(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return sequence instanceof ConstrainedSequence ? sequence : new ConstrainedSequence(sequence);
    }
}
