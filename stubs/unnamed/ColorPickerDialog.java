// Stand-in for the colour picker dialog library: a working picker built from framework views, a preview
// swatch and one SeekBar per channel (R, G, B, and A when alpha is supported). OK hands the chosen colour
// to the listener; Cancel, back or a touch outside calls onCancel.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends AlertDialog {

    public interface ColorPickerListener {
        void onCancel(ColorPickerDialog dialog);
        void onColorSelected(ColorPickerDialog dialog, int color);
    }

    final View swatch;
    final SeekBar alphaBar, redBar, greenBar, blueBar;
    int color;

    public ColorPickerDialog(Context context, int color, ColorPickerListener listener) {
        this(context, color, false, listener);
    }

    public ColorPickerDialog(Context context, int color, boolean supportsAlpha, final ColorPickerListener listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        swatch = new View(context);
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        SeekBar.OnSeekBarChangeListener onChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                readBars();
            }
            @Override
            public void onStartTrackingTouch(SeekBar bar) { }
            @Override
            public void onStopTrackingTouch(SeekBar bar) { }
        };
        alphaBar = supportsAlpha ? addBar(layout, "A", onChange) : null;
        redBar = addBar(layout, "R", onChange);
        greenBar = addBar(layout, "G", onChange);
        blueBar = addBar(layout, "B", onChange);
        setView(layout);
        setColor(color);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onColorSelected(ColorPickerDialog.this, ColorPickerDialog.this.color);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onCancel(ColorPickerDialog.this);
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel(ColorPickerDialog.this);
            }
        });
    }

    SeekBar addBar(LinearLayout layout, String label, SeekBar.OnSeekBarChangeListener onChange) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView name = new TextView(getContext());
        name.setText(label);
        row.addView(name);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(255);
        bar.setOnSeekBarChangeListener(onChange);
        row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(row);
        return bar;
    }

    /** The colour from the bars; without an alpha bar the colour is opaque. */
    void readBars() {
        int alpha = alphaBar != null ? alphaBar.getProgress() : 255;
        color = Color.argb(alpha, redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
        swatch.setBackgroundColor(color);
    }

    /** Moves the bars to the given colour (its alpha is dropped when the picker has no alpha bar). */
    public void setColor(int color) {
        if (alphaBar != null) alphaBar.setProgress(Color.alpha(color));
        redBar.setProgress(Color.red(color));
        greenBar.setProgress(Color.green(color));
        blueBar.setProgress(Color.blue(color));
        readBars();
    }

    public int getColor() {
        return color;
    }
}
