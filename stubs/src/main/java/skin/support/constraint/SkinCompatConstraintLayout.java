// Stand-in for the skin library's SkinCompatConstraintLayout (the forked skin.support is served by
// no registry). With no skin loaded it is a plain ConstraintLayout.
package skin.support.constraint;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class SkinCompatConstraintLayout extends ConstraintLayout {
    public SkinCompatConstraintLayout(Context context) {
        super(context);
    }

    public SkinCompatConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCompatConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
