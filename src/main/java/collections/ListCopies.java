package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Copies a collection into a new ArrayList, so later changes to the source don't show through.
 */
public final class ListCopies {
    private ListCopies() {
    }

    public static <T> List<T> toList(Collection<? extends T> items) {
        return new ArrayList<>(items);
    }
}
