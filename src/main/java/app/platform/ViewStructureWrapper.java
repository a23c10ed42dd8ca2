/*
 * Shared singleton that forwards each call unchanged to the matching ViewStructure method, so
 * callers can build a child structure tree through one instance.
 */
package app.platform;

import android.view.ViewStructure;

public final class ViewStructureWrapper {
    public static final ViewStructureWrapper instance = new ViewStructureWrapper();

    public final int addChildCount(ViewStructure structure, int count) {
        // The returned value is the index of the first added child, which is the index to pass to
        // newChild.
        int addChildCount = structure.addChildCount(count);
        return addChildCount;
    }

    public final ViewStructure newChild(ViewStructure structure, int index) {
        ViewStructure newChild = structure.newChild(index);
        return newChild;
    }

    public final void setDimens(ViewStructure structure, int x, int y, int scrollX, int scrollY, int width, int height) {
        structure.setDimens(x, y, scrollX, scrollY, width, height);
    }

    public final void setId(ViewStructure structure, int id, String packageName, String typeName, String entryName) {
        structure.setId(id, packageName, typeName, entryName);
    }
}
