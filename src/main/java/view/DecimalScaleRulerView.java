/*
 * A plain View without an AttributeSet constructor, so XML cannot inflate it.
 */
package view;

import android.content.Context;
import android.view.View;

public class DecimalScaleRulerView extends View {

    public DecimalScaleRulerView(Context context) {
        super(context);
    }
}
