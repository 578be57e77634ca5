package com.velteza.routeoptimizer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velteza.routeoptimizer.R;

/**
 * A list whose rows can be dragged by their grabber view and dropped on another row. While a row
 * is dragged, a copy of it follows the finger and the DragListener hears each new row under it;
 * on release the DropListener gets the dragged row's position and the one it was dropped on.
 */
public class DragDropListView extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * The grabbers of the rows shown in these lists (team, stops, agenda). A press elsewhere in a
     * row, or on a hidden grabber, scrolls and clicks as in any list.
     */
    private static final int[] GRABBER_IDS = {R.id.user_list_item_grabber, R.id.textPosition,
            R.id.agendaAdapterGrabber};

    private static final int DRAGGED_ROW_ALPHA = 160;

    private DragListener dragListener;
    private DropListener dropListener;
    private boolean isDraggable = true;

    private int dragFromPosition = INVALID_POSITION;
    private int dragToPosition = INVALID_POSITION;
    private int dragX;
    private int dragY;
    private int touchOffsetInRow;
    private Bitmap draggedRowBitmap;
    private final Paint draggedRowPaint = new Paint();

    public DragDropListView(Context context) {
        super(context);
    }

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragDropListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setDraggable(boolean isDraggable) {
        this.isDraggable = isDraggable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isDraggable
                && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFromPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDrag((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveDrag((int) ev.getY());
                endDrag(dragToPosition);
                break;
            case MotionEvent.ACTION_CANCEL:
                // An interrupted drag puts the row back where it was.
                endDrag(dragFromPosition);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || !isOnGrabber(row, x - row.getLeft(), y - row.getTop())) {
            return false;
        }
        dragFromPosition = position;
        dragToPosition = position;
        dragX = x;
        dragY = y;
        touchOffsetInRow = y - row.getTop();
        draggedRowBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(draggedRowBitmap));
        draggedRowPaint.setAlpha(DRAGGED_ROW_ALPHA);
        // Parents such as a SwipeRefreshLayout must not take the gesture over while dragging.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragListener != null) {
            dragListener.drag(dragFromPosition, dragToPosition);
        }
        invalidate();
        return true;
    }

    private boolean isOnGrabber(View row, int xInRow, int yInRow) {
        if (!(row instanceof ViewGroup)) {
            return false;
        }
        Rect grabberRect = new Rect();
        for (int grabberId : GRABBER_IDS) {
            View grabber = row.findViewById(grabberId);
            if (grabber != null && grabber.isShown()) {
                grabber.getDrawingRect(grabberRect);
                ((ViewGroup) row).offsetDescendantRectToMyCoords(grabber, grabberRect);
                if (grabberRect.contains(xInRow, yInRow)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Follows the finger; near the top or bottom edge the list scrolls so that rows out of sight
     * can be reached. Above or below every row the last row under the finger stays the target.
     */
    private void moveDrag(int y) {
        dragY = y;
        int edge = getHeight() / 6;
        if (y < edge) {
            scrollListBy(y - edge);
        } else if (y > getHeight() - edge) {
            scrollListBy(y - getHeight() + edge);
        }
        int position = pointToPosition(dragX, y);
        if (position != INVALID_POSITION && position != dragToPosition) {
            dragToPosition = position;
            if (dragListener != null) {
                dragListener.drag(dragFromPosition, dragToPosition);
            }
        }
        invalidate();
    }

    private void endDrag(int to) {
        int from = dragFromPosition;
        dragFromPosition = INVALID_POSITION;
        dragToPosition = INVALID_POSITION;
        draggedRowBitmap = null;
        invalidate();
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (draggedRowBitmap != null) {
            canvas.drawBitmap(draggedRowBitmap, 0, dragY - touchOffsetInRow, draggedRowPaint);
        }
    }
}
