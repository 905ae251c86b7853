/*
 * Two-value run state; bearer tasks act only while it is `START`.
 */
package app.vpn;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LifecycleState {
    START,
    STOP;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
