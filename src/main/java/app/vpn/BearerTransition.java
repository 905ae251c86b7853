/*
 * Holds one bearer change as an immutable value: the previous and current network ids, either of
 * which may be null, plus two flags. Equality, hashing and toString all cover the four fields, so
 * two transitions built from the same values compare equal and hash alike.
 * DnsAndNetworkChangeCoroutine reads notifyCore to decide whether a networkChanged event goes out.
 */
package app.vpn;

import runtime.NullChecks;

public final class BearerTransition {
    public final Long previousId;
    public final Long currentId;
    public final boolean identityChanged;
    public final boolean notifyCore;

    public BearerTransition(Long previousId, Long currentId, boolean identityChanged, boolean notifyCore) {
        this.previousId = previousId;
        this.currentId = currentId;
        this.identityChanged = identityChanged;
        this.notifyCore = notifyCore;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof BearerTransition) {
                BearerTransition bearerTransition = (BearerTransition) other;
                if (NullChecks.areEqual(this.previousId, bearerTransition.previousId) && NullChecks.areEqual(this.currentId, bearerTransition.currentId) && this.identityChanged == bearerTransition.identityChanged && this.notifyCore == bearerTransition.notifyCore) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Long previous = this.previousId;
        // Fields fold in declaration order with multiplier 31, and a null id counts as 0. Example:
        // previousId null, currentId 5 and both flags false give ((0*31+5)*31+1237)*31+1237 =
        // 44389.
        int iHashCode = (previous == null ? 0 : previous.hashCode()) * 31;
        Long current = this.currentId;
        return Boolean.hashCode(this.notifyCore) + ((Boolean.hashCode(this.identityChanged) + ((iHashCode + (current != null ? current.hashCode() : 0)) * 31)) * 31);
    }

    public final String toString() {
        return "BearerTransition(previousId=" + this.previousId + ", currentId=" + this.currentId + ", identityChanged=" + this.identityChanged + ", notifyCore=" + this.notifyCore + ")";
    }
}
