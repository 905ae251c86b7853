/*
 * Adapts a DexTypeSource's class set into an Iterator of TypeReference, so class definitions can
 * be consumed as plain type references.
 */
package dextypes;

import java.util.Iterator;

import dex.DexTypeSource;
import org.jf.dexlib2.dexbacked.DexBackedClassDef;
import org.jf.dexlib2.iface.reference.TypeReference;

/**
 * Walks the class definitions of a dex file as type references.
 */
public final class TypeIterator implements Iterator<TypeReference> {
    private final Iterator<? extends DexBackedClassDef> classes;

    public TypeIterator(DexTypeSource source) {
        // The class set is read once, at construction.
        this.classes = source.getClasses().iterator();
    }

    @Override
    public boolean hasNext() {
        return classes.hasNext();
    }

    @Override
    public TypeReference next() {
        // In dexlib2 a class definition is itself a TypeReference, so it is returned without
        // conversion. remove keeps Iterator's default and throws UnsupportedOperationException.
        return classes.next();
    }
}
