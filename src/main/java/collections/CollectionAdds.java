/*
 * A static helper that adds an array's elements to a collection; it returns true when the
 * collection changed.
 */
package collections;

import java.util.Collection;
import java.util.Collections;

public final class CollectionAdds {
    private CollectionAdds() {
    }

    public static <T> boolean addAll(Collection<? super T> target, T[] items) {
        return Collections.addAll(target, items);
    }
}
