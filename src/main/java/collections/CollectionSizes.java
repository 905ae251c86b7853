package collections;

import java.util.Collection;

/**
 * A static helper returning a collection's size; a null collection throws NullPointerException.
 */
public final class CollectionSizes {
    private CollectionSizes() {
    }

    public static int sizeOf(Collection<?> items) {
        return items.size();
    }
}
