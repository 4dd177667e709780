package jp.selmelor.base.util2;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class ViewFinder {

    /**
     * Adds to found every view under root (root included) whose class name equals className.
     */
    public static void findViews(final View root, final String className, final List<View> found) {
        if (root.getClass().getName().equals(className))
            found.add(root);
        if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                findViews(group.getChildAt(i), className, found);
        }
    }

}
