/*
 * Builds, in code, a dialog holding a custom round progress view and a text message, configured
 * through Builder. The constructor sizes everything from 48 density-independent pixels. It creates
 * the view, whose onDraw reads the progress field, and forwards every dismissal to the builder's
 * listener. setDialogProgress stores the value and invalidates the view, so the next draw shows
 * it.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a round progress indicator and a message beside it.
 */
public class MProgressDialog {

    public interface OnDialogDismissListener {
        void dismiss();
    }

    private Dialog dialog;
    private View progressView;
    private TextView tv_msg;
    /** Percentage, from 0 to 100. */
    private float progress;

    private MProgressDialog(final Builder builder) {
        Context context = builder.context;
        // This is 48dp in pixels, so at density 3 it is 144 px; the padding uses a third of it,
        // which is 16dp.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(builder.rimColor);
        // rimWidth counts in 48ths of size, so it equals rimWidth dp: a width of 2 at density 3
        // gives 6 px.
        paint.setStrokeWidth(builder.rimWidth * size / 48F);
        // The rim is drawn whole; the sector inside it grows with the progress.
        progressView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Insetting by the stroke width keeps the centred stroke inside the view's bounds.
                float inset = paint.getStrokeWidth();
                RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawOval(oval, paint);
                paint.setStyle(Paint.Style.FILL);
                // The arc starts at 12 o'clock and sweeps clockwise 3.6 degrees per percent, so 50
                // gives a half disc. The centre is included, so the arc fills as a sector.
                canvas.drawArc(oval, -90, progress * 3.6F, true, paint);
            }
        };
        tv_msg = new TextView(context);
        tv_msg.setPadding(size / 3, 0, 0, 0);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(size / 3, size / 3, size / 3, size / 3);
        layout.addView(progressView, new LinearLayout.LayoutParams(size, size));
        layout.addView(tv_msg);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // This runs on every dismissal, including a touch outside when that is allowed, so
                // the builder's listener must be set.
                builder.dismissListener.dismiss();
            }
        });
    }

    public void showWithProgress() {
        dialog.show();
    }

    /**
     * This touches views, so call it on the main thread; EpEditor's callbacks arrive on its worker
     * thread and must be posted to the main thread first.
     */
    public void setDialogProgress(float progress, String msg) {
        this.progress = progress;
        progressView.invalidate();
        tv_msg.setText(msg);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private Context context;
        private boolean canceledOnTouchOutside;
        private int rimColor;
        private int rimWidth;
        private OnDialogDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setProgressRimColor(int rimColor) {
            this.rimColor = rimColor;
            return this;
        }

        public Builder setProgressRimWidth(int rimWidth) {
            this.rimWidth = rimWidth;
            return this;
        }

        public Builder setOnDialogDismissListener(OnDialogDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public MProgressDialog build() {
            return new MProgressDialog(this);
        }
    }
}
