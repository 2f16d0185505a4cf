/*
 * Drains a Sequence's iterator into Java collections. toCollection does the copying, toMutableList
 * supplies a new ArrayList, and toList passes that list to Kotlin's optimizeReadOnlyList.
 */
package sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class SequenceConversions extends SequenceConversionsBase {
    /**
     * Adds every element in iteration order and returns the same destination object. A null
     * argument throws through Intrinsics before iteration starts.
     */
    public static final Collection toCollection(Sequence sequence, Collection collection) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(collection, "destination");
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            collection.add(next);
        }
        return collection;
    }

    /**
     * Builds a fresh list first, then returns its read-only optimized form.
     */
    public static List toList(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return CollectionsKt.optimizeReadOnlyList(toMutableList(sequence));
    }

    /**
     * Returns a new ArrayList holding every element of the sequence.
     */
    public static final List toMutableList(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return (List) toCollection(sequence, new ArrayList());
    }
}
