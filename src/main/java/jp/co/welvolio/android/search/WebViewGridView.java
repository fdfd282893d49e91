/*
 * Turns a short tap on a child view into this grid's item click, acting as that child's touch
 * listener. A tap is dropped once the finger moves more than 50 pixels vertically from where it
 * went down; horizontal movement is ignored.
 */
package jp.co.welvolio.android.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class WebViewGridView extends GridView implements View.OnTouchListener {

    public WebViewGridView(Context context) {
        super(context);
    }

    public WebViewGridView(Context context, AttributeSet att) {
        super(context, att);
    }

    /**
     * True from ACTION_DOWN until a move beyond the limit, a click, or any other action.
     */
    private boolean actionUpChecker = false;
    private float actionDownY = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                actionUpChecker = true;
                actionDownY = event.getY();
                break;

            // 押下位置から大きく動いた場合はタップとみなさない
            case MotionEvent.ACTION_MOVE:
                if (actionUpChecker) {
                    float y = event.getY();
                    // For example, a down at y=100 and a move to y=151 cancels the tap, while
                    // y=150 still counts.
                    if (Math.abs(actionDownY - y) > 50) {
                        actionUpChecker = false;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (actionUpChecker) {
                    // The child's tag must be an Integer item position; the view's id is passed as
                    // the item id.
                    performItemClick(v, (int) v.getTag(), v.getId());
                    actionUpChecker = false;
                }
                break;

            // Any other action, such as a cancel or an extra pointer, ends the pending tap.
            default:
                actionUpChecker = false;
                break;
        }

        // falseをかえすと、targetViewで即処理するということ。
        return false;
    }

}
