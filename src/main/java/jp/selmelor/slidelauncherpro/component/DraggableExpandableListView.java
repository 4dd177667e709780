/*
 * An ExpandableListView that, while favorite edit mode is on, lets a child row be dragged.
 * Pressing a child row snapshots it into a floating overlay window. Moving slides that overlay and
 * auto-scrolls near the edges. Lifting or cancelling removes the overlay and reports the pressed
 * and drop group/child pairs to the DropListener. Outside edit mode, and for presses on group
 * rows, touches get the stock list handling. dragStarted marks whether a drag is set up, and
 * dragView carries the overlay between onTouchEvent, moveDragView and endDrag.
 */
package jp.selmelor.slidelauncherpro.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import jp.selmelor.base.util.BitmapUtils;
import jp.selmelor.base.util.DensityUtils;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.interfaces.DropListener;
import jp.selmelor.slidelauncherpro.interfaces.ServiceMarker;
import jp.selmelor.slidelauncherpro.interfaces.ViewActionListener;

public final class DraggableExpandableListView extends ExpandableListView {
    /**
     * Overlay added to the WindowManager for the current drag; null when none is showing, which
     * moveDragView and endDrag check before touching it.
     */
    ImageView dragView;

    /**
     * Amount subtracted from the touch y to get the overlay's window y, so the grab point stays
     * under the finger.
     */
    int dragOffset;
    /**
     * Picks right or left gravity for the overlay and the side that gets its 5dp padding.
     */
    boolean dropRight;
    DropListener dropListener;
    ServiceMarker removeListener;
    ViewActionListener dragListener;
    private boolean dragStarted = false;
    private boolean autoScrolling = false;

    /**
     * Group and child of the pressed row, passed to the DropListener as the source.
     */
    int[] pressedPackedPos = new int[2];
    /**
     * Group and child under the finger at release. Child is -1 on a group row, and both are -1
     * when released outside any row, since the packed position is then PACKED_POSITION_VALUE_NULL.
     */
    int[] dropPackedPos = new int[2];
    /**
     * Pressed group and child as set at press time; reset to -1 when endDrag removes an overlay.
     */
    public int pressedGroup = -1;
    public int pressedChild = -1;
    /**
     * Flat position of the press, used at release to find the pressed row again relative to the
     * current first visible position.
     */
    int touchedPosition;
    /**
     * Scrolls 100px down over 400ms, then queues itself again through startScrollDown while
     * autoScrolling is true. The list keeps moving every 150ms until the finger leaves the edge
     * band or lifts.
     */
    private Runnable scrollDownTask = new Runnable() {
        public void run() {
            DraggableExpandableListView.this.smoothScrollBy(100, 400);
            if (DraggableExpandableListView.this.autoScrolling) {
                DraggableExpandableListView.this.startScrollDown();
            }
        }
    };
    /**
     * Mirror of scrollDownTask with -100px, scrolling up.
     */
    private Runnable scrollUpTask = new Runnable() {
        public void run() {
            DraggableExpandableListView.this.smoothScrollBy(-100, 400);
            if (DraggableExpandableListView.this.autoScrolling) {
                DraggableExpandableListView.this.startScrollUp();
            }
        }
    };

    public DraggableExpandableListView(Context context) {
        super(context);
    }

    public final void setDropRight(boolean dropRight) {
        this.dropRight = dropRight;
    }

    public final void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public final void setRemoveListener(ServiceMarker marker) {
        this.removeListener = marker;
    }

    public final void setDragListener(ViewActionListener listener) {
        this.dragListener = listener;
    }

    /**
     * Removes both pending tasks before queuing the down task in 150ms, so at most one scroll task
     * is pending at a time.
     */
    private void startScrollDown() {
        getHandler().removeCallbacks(this.scrollUpTask);
        getHandler().removeCallbacks(this.scrollDownTask);
        getHandler().postDelayed(this.scrollDownTask, 150L);
    }

    /**
     * Same as startScrollDown, but queues the upward task.
     */
    private void startScrollUp() {
        getHandler().removeCallbacks(this.scrollUpTask);
        getHandler().removeCallbacks(this.scrollDownTask);
        getHandler().postDelayed(this.scrollUpTask, 150L);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();
        int touchPosition = pointToPosition(x, y);

        long pos = getExpandableListPosition(touchPosition);

        if (!AppSettings.isFavoriteEditMode()) {
            return super.onTouchEvent(event);
        }

        if (!this.dragStarted) {
            // A child of -1 means a group header or no row, so no drag starts and the event gets
            // default handling. dragStarted stays false, so the next event checks again.
            if (getPackedPositionChild(pos) == -1) {
                return super.onTouchEvent(event);
            }

            this.pressedGroup = getPackedPositionGroup(pos);
            this.pressedChild = getPackedPositionChild(pos);
            this.touchedPosition = touchPosition;
            this.pressedPackedPos[0] = getPackedPositionGroup(pos);
            this.pressedPackedPos[1] = getPackedPositionChild(pos);
            if (pos != PACKED_POSITION_VALUE_NULL) {
                // Index among attached child views, which begin at the first visible position.
                int whichChild = touchPosition - getFirstVisiblePosition();

                // Window y = y - dragOffset = rowTop + (rawY - y), the row's top in screen terms.
                // Example: list 200px down the screen and touch at y 130 on a row whose top is 100
                // give dragOffset 30 - 200 = -170 and window y 300; later moves keep the same
                // offset.
                this.dragOffset = (y - getChildAt(whichChild).getTop());
                this.dragOffset = (this.dragOffset - ((int) event
                        .getRawY() - y));

                // Removes an overlay left from an earlier drag, if any, before a new one is made.
                endDrag(whichChild);

                View dragChild = getChildAt(whichChild);
                if (dragChild != null) {
                    // Turning the cache off and on again discards any old snapshot, so the overlay
                    // shows the row as it is now.
                    dragChild.setDrawingCacheEnabled(false);
                    dragChild.setDrawingCacheEnabled(true);
                    // Called before the snapshot is taken.
                    if (dragListener != null) {
                        dragListener.onViewClick(dragChild);
                    }
                    Bitmap drawingCacheBmp = BitmapUtils
                            .getViewDrawingCache(dragChild);
                    if (drawingCacheBmp != null) {
                        // Floating overlay window that shows a snapshot of the dragged row
                        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();

                        // Anchored to the chosen side and the top, which is why moveDragView can
                        // leave x at 0.
                        mWindowParams.gravity = ((this.dropRight ? Gravity.RIGHT
                                : Gravity.LEFT) | Gravity.TOP);
                        mWindowParams.y = (y - this.dragOffset);
                        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        // The window type follows the slideForeground setting.
                        mWindowParams.type = AppSettings.getSettings().slideForeground ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        // With FLAG_NOT_TOUCHABLE the overlay receives no touches; they pass to
                        // the windows beneath it.
                        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                        mWindowParams.format = PixelFormat.TRANSLUCENT;
                        mWindowParams.windowAnimations = 0;

                        Context context = getContext();

                        ImageView mDragView = new ImageView(context);
                        mDragView.setImageBitmap(drawingCacheBmp);

                        int padding = DensityUtils.dpToPx(context, 5);
                        if (this.dropRight) {
                            mDragView.setPadding(0, 0, padding, 0);
                        } else {
                            mDragView.setPadding(padding, 0, 0, 0);
                        }
                        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(
                                mDragView, mWindowParams);

                        this.dragView = mDragView;
                    }
                }
                // Places the overlay at the finger at once; with no snapshot there is no overlay
                // and this does nothing.
                moveDragView(y);
            }

            // Set even when no overlay was created, so the rest of the gesture goes through the
            // switch below.
            this.dragStarted = true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                moveDragView(y);
                // Auto-scroll while the finger is near the top or bottom edge
                if (getHeight() * 0.9D < event.getY()) {
                    if (!this.autoScrolling) {
                        this.autoScrolling = true;
                        startScrollDown();
                    }
                } else if (getHeight() * 0.1D > event.getY()) {
                    if (!this.autoScrolling) {
                        this.autoScrolling = true;
                        startScrollUp();
                    }
                } else {
                    this.autoScrolling = false;
                }
                break;
            // default falls through into CANCEL and UP, so any other action ends the drag the same
            // way.
            default:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                this.autoScrolling = false;
                this.dragStarted = false;
                // Type 0 is PACKED_POSITION_TYPE_GROUP, so a drop on a group header records child
                // -1.
                if (getPackedPositionType(pos) == 0) {
                    this.dropPackedPos[0] = getPackedPositionGroup(pos);
                    this.dropPackedPos[1] = -1;
                } else {
                    this.dropPackedPos[0] = getPackedPositionGroup(pos);
                    this.dropPackedPos[1] = getPackedPositionChild(pos);
                }
                // Uses the press position, not the drop position. If scrolling has moved that row
                // off screen, the index has no child view: endDrag skips the long-click call but
                // still removes the overlay.
                endDrag(this.touchedPosition - getFirstVisiblePosition());
                if (this.dropListener != null) {
                    // The last argument says whether the finger was over any row at release.
                    this.dropListener.onItemDrop(this, this.pressedPackedPos, this.dropPackedPos,
                            pos != PACKED_POSITION_VALUE_NULL);
                }
                break;
        }
        // In edit mode, once a child press has started the drag, every event is consumed.
        return true;
    }

    /**
     * Only the vertical position changes: y minus dragOffset keeps the grab point under the
     * finger, and gravity decides the side.
     */
    private void moveDragView(int y) {
        if (this.dragView != null) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.dragView.getLayoutParams();

            layoutParams.x = 0;
            layoutParams.y = (y - this.dragOffset);
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(this.dragView, layoutParams);
        }
    }

    /**
     * Resets pressedGroup and pressedChild and gives the row at the given child index a long-click
     * callback when that row exists. Then it hides the overlay, removes it from the window manager
     * and drops its bitmap. Without an overlay it does nothing, so a second call has no effect.
     */
    private void endDrag(int touchedPosition) {
        if (this.dragView != null) {
            this.pressedGroup = -1;
            this.pressedChild = -1;
            if ((this.dragListener != null) &&
                    (touchedPosition >= 0) && (getChildAt(touchedPosition) != null)) {
                this.dragListener.onViewLongClick(getChildAt(touchedPosition));
            }

            this.dragView.setVisibility(View.GONE);
            WindowManager wm = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this.dragView);
            this.dragView.setImageDrawable(null);
            this.dragView = null;
        }
    }
}
