package sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import n8.k_2;

public abstract class SequenceConversions extends SequenceConversionsBase {
    /**
     * Appends elements in iteration order into the given collection and returns that same
     * instance.
     */
    public static final Collection toCollection(Sequence sequence, Collection collection) {
        w8.g_2.e(sequence, "<this>");
        w8.g_2.e(collection, "destination");
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            collection.add(next);
        }
        return collection;
    }

    /**
     * Builds a fresh list first, then returns whatever k_2.e makes of it.
     */
    public static List toList(Sequence sequence) {
        w8.g_2.e(sequence, "<this>");
        return k_2.e(toMutableList(sequence));
    }

    /**
     * Each call creates and fills a new ArrayList.
     */
    public static final List toMutableList(Sequence sequence) {
        w8.g_2.e(sequence, "<this>");
        return (List) toCollection(sequence, new ArrayList());
    }
}
