/*
 * Wraps a dexlib2 DexBackedDexFile and exposes its class definitions, which TypeIterator reads
 * through getClasses.
 */
package dex;

import java.util.Set;

import org.jf.dexlib2.dexbacked.DexBackedClassDef;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;

/**
 * Supplies the class definitions of a parsed dex file.
 */
public final class DexTypeSource {
    public final DexBackedDexFile dexFile;
    // The section asked for; 3 is the class definitions.
    public final int kind;

    public DexTypeSource(DexBackedDexFile dexFile, int kind) {
        this.dexFile = dexFile;
        this.kind = kind;
    }

    /**
     * Always returns every class definition of the file, whatever kind holds.
     */
    public Set<? extends DexBackedClassDef> getClasses() {
        return dexFile.getClasses();
    }
}
