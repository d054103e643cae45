/*
 * Collects changes to a ConstraintLayout's child constraints in a ConstraintSet snapshot and
 * applies them in one step. Each begin() clones the layout's constraints as they are at that
 * moment. The connect, size, margin and ratio calls then change only that snapshot and return the
 * same builder, and the layout sees nothing until commit() writes the set back.
 */
package com.lgUtil;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

/**
 * Edits the constraints of a ConstraintLayout's children in code:
 * begin(), then calls on the returned ConstraintBegin, then commit(). The builder stays usable
 * after commit(), so more edits can follow and be committed again.
 */
public class ConstraintUtil {
    private static final String TAG = "ConstraintUtil";
    /**
     * Shared by every builder this instance creates: each one clones from it and applies to it.
     */
    private final ConstraintLayout mLayout;

    public ConstraintUtil(ConstraintLayout layout) {
        mLayout = layout;
    }

    /** Starts from the layout's current constraints. */
    public ConstraintBegin begin() {
        return new ConstraintBegin();
    }

    public class ConstraintBegin {
        /**
         * Owned by one builder, so two begin() builders don't see each other's edits, and where
         * both set a constraint the later commit wins.
         */
        private final ConstraintSet mSet = new ConstraintSet();

        ConstraintBegin() {
            mSet.clone(mLayout);
        }

        /** Removes every constraint of the view. */
        public ConstraintBegin clear(int viewId) {
            mSet.clear(viewId);
            return this;
        }

        public ConstraintBegin Top_toTopOf(int viewId, int targetId) {
            // A new connection on a side replaces the view's earlier one on that side, so calling
            // Top_toBottomOf after Top_toTopOf leaves only the link to the target's bottom.
            mSet.connect(viewId, ConstraintSet.TOP, targetId, ConstraintSet.TOP);
            return this;
        }

        public ConstraintBegin Top_toBottomOf(int viewId, int targetId) {
            mSet.connect(viewId, ConstraintSet.TOP, targetId, ConstraintSet.BOTTOM);
            return this;
        }

        public ConstraintBegin Bottom_toBottomOf(int viewId, int targetId) {
            mSet.connect(viewId, ConstraintSet.BOTTOM, targetId, ConstraintSet.BOTTOM);
            return this;
        }

        public ConstraintBegin Start_toStartOf(int viewId, int targetId) {
            mSet.connect(viewId, ConstraintSet.START, targetId, ConstraintSet.START);
            return this;
        }

        public ConstraintBegin End_toEndOf(int viewId, int targetId) {
            mSet.connect(viewId, ConstraintSet.END, targetId, ConstraintSet.END);
            return this;
        }

        public ConstraintBegin Left_toLeftOf(int viewId, int targetId) {
            mSet.connect(viewId, ConstraintSet.LEFT, targetId, ConstraintSet.LEFT);
            return this;
        }

        public ConstraintBegin Right_toRightOf(int viewId, int targetId) {
            mSet.connect(viewId, ConstraintSet.RIGHT, targetId, ConstraintSet.RIGHT);
            return this;
        }

        public ConstraintBegin setWidth(int viewId, int width) {
            // Width 0 is ConstraintSet.MATCH_CONSTRAINT, which stretches the view between its
            // start and end constraints.
            mSet.constrainWidth(viewId, width);
            return this;
        }

        public ConstraintBegin setHeight(int viewId, int height) {
            mSet.constrainHeight(viewId, height);
            return this;
        }

        public ConstraintBegin setMarginLeft(int viewId, int px) {
            // Margins are in pixels and only take effect on a side that has a constraint.
            mSet.setMargin(viewId, ConstraintSet.LEFT, px);
            return this;
        }

        public ConstraintBegin setMarginRight(int viewId, int px) {
            mSet.setMargin(viewId, ConstraintSet.RIGHT, px);
            return this;
        }

        public ConstraintBegin setMarginTop(int viewId, int px) {
            mSet.setMargin(viewId, ConstraintSet.TOP, px);
            return this;
        }

        /** ratio as in app:layout_constraintDimensionRatio, e.g. "h,16:10". */
        public ConstraintBegin setDimensionRatio(int viewId, String ratio) {
            mSet.setDimensionRatio(viewId, ratio);
            return this;
        }

        public void commit() {
            // The set is kept after applying, so later edits build on it and can be committed
            // again.
            mSet.applyTo(mLayout);
        }
    }
}
