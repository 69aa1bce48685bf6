/*
 * Abstract base: each stored element takes a per-list display order and reports getLibsynId.
 */
package tv.wizzard.podcastapp.DB;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

public abstract class BaseDBElem {

    public abstract void setDisplayOrder(int order, LibsynListDescriptor desc);
    public abstract long getLibsynId();
}
