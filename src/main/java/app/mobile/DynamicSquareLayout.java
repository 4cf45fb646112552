/*
 * Forces a LinearLayout to be square, with its height taken from its width.
 */
package app.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class DynamicSquareLayout extends LinearLayout {
    public DynamicSquareLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec measures the children against the width. For
        // example, a 300 px width also gives a height of 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int s = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(s, s);
    }
}
