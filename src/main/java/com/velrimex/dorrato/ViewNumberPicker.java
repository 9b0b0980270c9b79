/*
 * A compact numeric input: a hint label, a minus button, a number-only text field and a plus
 * button in one row. The constructor wires the text field to a NumberPickerTextWatcher and the two
 * buttons to touch listeners, each given this picker so they can reach its shared fields such as
 * currentValue, stepValue, pressState, pending, the timers and the main-looper handler. The field
 * starts at 0, and the constructor tries to keep the soft keyboard hidden.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dorrato.support.NumberPickerListener;

import java.util.Timer;

public class ViewNumberPicker extends ViewGroup
{
    Button decrementButton;
    Button incrementButton;
    TextView labelView;
    ViewEditText valueEditor;
    NumberPickerListener listener;
    /**
     * The constructor creates the main-looper handler but not these timers.
     */
    Timer incrementTimer;
    Timer decrementTimer;
    Handler mainHandler;
    int pressState;
    boolean pending;
    int currentValue = 0;
    int stepValue = 0;

    public ViewNumberPicker(Context context)
    {
        super(context);
        // LinearLayout params with wrap-content size and centred gravity, for placing the picker
        // inside a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.setLayoutParams(params);

        this.decrementButton = new Button(context);
        this.incrementButton = new Button(context);
        this.valueEditor = new ViewEditText(context);
        this.labelView = new TextView(context);

        this.decrementButton.setText("-");
        this.incrementButton.setText("+");
        this.decrementButton.setBackgroundResource(R.drawable.background_button);
        this.incrementButton.setBackgroundResource(R.drawable.background_button);
        this.decrementButton.setTextColor(0xFFFFFFFF);
        this.incrementButton.setTextColor(0xFFFFFFFF);

        this.labelView.setText(context.getString(R.string.number_picker_hint));
        this.labelView.setTextColor(0xFFFFFFFF);
        // Restricting input to TYPE_CLASS_NUMBER brings up a numeric soft keyboard.
        this.valueEditor.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.labelView.setPadding(0, 0, 0, 0);
        this.labelView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        this.valueEditor.setTextDeferred("0");

        this.valueEditor.setTextSize(8.0F);
        this.labelView.setTextSize(8.0F);

        this.addView(decrementButton);
        this.addView(incrementButton);
        this.addView(valueEditor);
        this.addView(labelView);

        this.pressState = 0;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.setBackgroundResource(R.drawable.background_number_picker);
        this.pending = false;

        // Each listener receives this picker rather than its own copies of the state.
        this.valueEditor.addTextChangedListener(new NumberPickerTextWatcher(this));
        this.decrementButton.setOnTouchListener(new DecrementTouchListener(this));
        this.incrementButton.setOnTouchListener(new IncrementTouchListener(this));

        // Hiding the keyboard is best-effort: any exception is swallowed so construction always
        // completes.
        this.valueEditor.setSelected(false);
        try
        {
            View view = this.valueEditor;
            if (view != null)
            {
                InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        catch (Exception exception) {}
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Unlike the other rows, layout is redone on every pass, whether or not the bounds
        // changed.
        int w = (r - l);
        int h = (b - t);
        // Width is cut into fifteenths: label 3, minus 3, field the rest, plus 3. For w = 300 the
        // part is 20, giving 0–60, 60–120, 120–240 and 240–300; any remainder of w / 15 goes to
        // the field because its right edge is measured from w.
        int partWidth = w / 15;
        this.labelView.layout(0, 0, partWidth * 3, h);
        this.decrementButton.layout(partWidth * 3, 0, partWidth * 6, h);
        this.valueEditor.layout(partWidth * 6, 0, w - (partWidth * 3), h);
        this.incrementButton.layout(w - (partWidth * 3), 0, w, h);
    }
}
