package by.melnefen.wace;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

/**
 * The warp that the list snaps to becomes the current one, and its background is marked.
 */
public class MyLinearSnapHelper extends LinearSnapHelper {
    private ImageView ivLast;

    // The current warp lives in MainActivity's statics, so the activity itself isn't kept
    public MyLinearSnapHelper(MainActivity activity) {
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View view = super.findSnapView(layoutManager);
        if (view != null) {
            // w0..w25 sit at positions 1..26
            MainActivity.thisWarp = layoutManager.getPosition(view);
            MainActivity.SetFilterId(MainActivity.thisWarp - 1);

            ivLast = view.findViewById(R.id.ivBg);
            ivLast.setAlpha(128);
        }
        return view;
    }

    public ImageView getIvLast() {
        return ivLast;
    }
}
