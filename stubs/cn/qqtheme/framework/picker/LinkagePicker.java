// Replacement for LinkagePicker (cn.qqtheme.framework.picker): a bottom dialog with a
// cancel/title/submit bar over two or three linked wheels (android.widget.NumberPicker). Choosing
// in a wheel refills the wheels to its right from the DataProvider; submit reports the picked
// strings (the third is null when the provider says isOnlyTwo).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public class LinkagePicker {

    public interface DataProvider {
        boolean isOnlyTwo();

        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        List<String> provideThirdData(int firstIndex, int secondIndex);
    }

    public interface OnStringPickListener {
        void onPicked(String first, String second, String third);
    }

    private final Activity activity;
    private final DataProvider provider;
    private CharSequence titleText = "";
    private boolean canceledOnTouchOutside = true;
    private int cancelTextColor = 0xFF666666;
    private int submitTextColor = 0xFF333333;
    private int topLineColor = 0xFFDDDDDD;
    private int textColor = 0xFF333333;
    private int textSize = 16;
    private int paddingLeftRight;
    private int paddingTopBottom;
    private int selectedFirst;
    private int selectedSecond;
    private boolean cycleDisable;
    private boolean dividerVisible = true;
    private OnStringPickListener listener;

    private List<String> firstData;
    private List<String> secondData;
    private List<String> thirdData;
    private NumberPicker firstWheel;
    private NumberPicker secondWheel;
    private NumberPicker thirdWheel;

    public LinkagePicker(Activity activity, DataProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    /** NumberPicker draws its selection lines in the theme's colour; this one is not applied. */
    public void setLineColor(int color) {
    }

    /** The wheels' text: the first colour is used, NumberPicker fades the other rows itself. */
    public void setTextColor(int focusColor, int normalColor) {
        textColor = focusColor;
    }

    /** In sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** In dp, around the wheels. */
    public void setContentPadding(int leftRight, int topBottom) {
        paddingLeftRight = leftRight;
        paddingTopBottom = topBottom;
    }

    public void setSelectedIndex(int firstIndex, int secondIndex) {
        selectedFirst = firstIndex;
        selectedSecond = secondIndex;
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }

    /** NumberPicker keeps its own row spacing; this one is not applied. */
    public void setLineSpaceMultiplier(float multiplier) {
    }

    public void setOnStringPickListener(OnStringPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barButton("取消", cancelTextColor, density);
        TextView title = new TextView(activity);
        title.setText(titleText);
        title.setGravity(Gravity.CENTER);
        TextView submit = barButton("确定", submitTextColor, density);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setPadding((int) (paddingLeftRight * density), (int) (paddingTopBottom * density),
                (int) (paddingLeftRight * density), (int) (paddingTopBottom * density));
        firstWheel = addWheel(wheels);
        secondWheel = addWheel(wheels);
        if (!provider.isOnlyTwo()) {
            thirdWheel = addWheel(wheels);
        }
        root.addView(wheels);

        firstData = provider.provideFirstData();
        fill(firstWheel, firstData, selectedFirst);
        fillSecond(selectedSecond);
        firstWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond(0);
            }
        });
        secondWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillThird();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    String third = thirdWheel == null ? null : item(thirdData, thirdWheel.getValue());
                    listener.onPicked(item(firstData, firstWheel.getValue()),
                            item(secondData, secondWheel.getValue()), third);
                }
            }
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView barButton(String text, int color, float density) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    private NumberPicker addWheel(LinearLayout wheels) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The text colour, text size and divider settings reach the wheels only from Android 10,
        // because NumberPicker's setters for them need API 29; below that the wheels keep
        // NumberPicker's own look, whereas the library's own wheel view applies these settings on
        // any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(textColor);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
            if (!dividerVisible) {
                wheel.setSelectionDividerHeight(0);
            }
        }
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void fillSecond(int index) {
        secondData = provider.provideSecondData(firstWheel.getValue());
        fill(secondWheel, secondData, index);
        fillThird();
    }

    private void fillThird() {
        if (thirdWheel != null) {
            thirdData = provider.provideThirdData(firstWheel.getValue(), secondWheel.getValue());
            fill(thirdWheel, thirdData, 0);
        }
    }

    private void fill(NumberPicker wheel, List<String> data, int index) {
        String[] values = data.isEmpty() ? new String[]{""} : data.toArray(new String[0]);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(Math.min(index, values.length - 1));
        wheel.setWrapSelectorWheel(!cycleDisable);
    }

    private static String item(List<String> data, int index) {
        return index < data.size() ? data.get(index) : "";
    }
}
