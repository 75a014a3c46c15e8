package landator.green.homes;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces the cells of a thumbnail grid: every cell gets half the gap on each side, so that
 * neighbouring cells stand one whole gap apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private static final float SPACING_DP = 2;

    private final int halfSpacing;

    public GridSpacingDecoration(Context context) {
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPACING_DP,
                context.getResources().getDisplayMetrics());
        halfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
