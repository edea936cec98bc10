/*
 * A bottom-anchored dialog for typing a six-digit hex colour with its own keypad instead of the
 * system keyboard. The keypad handler edits the color string at the field's caret or selection,
 * and setColorText writes it back into the EditText. The TextWatcher re-checks every change,
 * whether from the keypad or typed, and rolls back anything too long or not hex. Whenever the text
 * reaches six digits, the preview panel is repainted and the listener gets onColorPicked. Cancel
 * reports the colour given at construction; Done reports the current colour only if it is
 * complete.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.ToastUtil;

import java.lang.reflect.Method;

/**
 * A dialog to handle input of hex for color picker.
 */
public class ColorPickerHexInputDialog extends BaseDialog {

    @BindView(R.id.color_message)
    EditText etHex;
    @BindView(R.id.tv0)
    TextView tv0;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.tv4)
    TextView tv4;
    @BindView(R.id.tv5)
    TextView tv5;
    @BindView(R.id.tv6)
    TextView tv6;
    @BindView(R.id.tv7)
    TextView tv7;
    @BindView(R.id.tv8)
    TextView tv8;
    @BindView(R.id.tv9)
    TextView tv9;
    @BindView(R.id.tvA)
    TextView tvA;
    @BindView(R.id.tvB)
    TextView tvB;
    @BindView(R.id.tvC)
    TextView tvC;
    @BindView(R.id.tvDelete)
    TextView tvDelete;
    @BindView(R.id.tvDone)
    ImageView tvDone;
    @BindView(R.id.tvD)
    TextView tvD;
    @BindView(R.id.tvE)
    TextView tvE;
    @BindView(R.id.tvF)
    TextView tvF;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.rl_abcdrf)
    RelativeLayout rlabcdef;
    @BindView(R.id.bt_dye)
    ImageView btnDye;
    @BindView(R.id.color_view)
    View newColorPanel;
    @BindView(R.id.blank_space)
    View blankSpace;

    /**
     * Set by the caller after construction; every use is null-checked, so the dialog also works
     * without one.
     */
    public OnColorPickedListener mListener;

    /**
     * Working hex string without '#', mirrored into etHex; it may hold 0 to 6 characters while
     * editing.
     */
    private String color;

    /**
     * The constructor argument as given, even if it is not six characters, handed back by
     * onColorCancel.
     */
    private String preColor;
    /**
     * Last text of at most six characters seen before a change, used as the rollback value.
     */
    private String preText = "";

    public ColorPickerHexInputDialog(final Context context, String color) {
        super(context, R.style.CommonDialog);

        preColor = color;

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.bottom_anim_style);
        }
        this.color = color;
        // Any starting value that is not six characters becomes white, so setUp can always parse
        // and preview it.
        if (this.color.length() != 6) {
            this.color = "ffffff";
        }
        setUp();

        disableShowInput(etHex);
        etHex.setSelectAllOnFocus(true);
        etHex.setOnClickListener(v -> etHex.selectAll());
        etHex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // When the field already holds more than six characters, the previous short text
                // is kept rather than overwritten; this lets a rollback restore the last valid
                // entry.
                if (s.toString().length() > 6) {
                    if (preText.length() > 6) {
                        preText = "";
                    }
                } else {
                    preText = s.toString();
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!etHex.hasFocus()) {
                    etHex.requestFocus();
                }

                boolean isLegal = isLegalString(s.toString());
                ColorPickerHexInputDialog.this.color = s.toString();
                // A change that pushes the text past six characters is reverted. The setText call
                // runs this watcher again, but preText is at most six characters, so the nested
                // pass accepts the restored text.
                if (s.length() > 6 && preText.length() < 7) {
                    etHex.setText(preText);
                    ToastUtil.showMessageShort("Invalid character");
                    return;
                }

                if (!isLegal) {
                    etHex.setText(preText);
                    return;
                }
                // Red marks an incomplete colour; only exactly six hex digits are parsed and
                // reported.
                if (ColorPickerHexInputDialog.this.color.length() != 6) {
                    etHex.setTextColor(Color.RED);
                }
                if (ColorPickerHexInputDialog.this.color.length() == 6) {
                    etHex.setTextColor(Color.BLACK);
                    newColorPanel.setBackgroundColor(Color.parseColor("#" + ColorPickerHexInputDialog.this.color));
                    if (mListener != null) {
                        mListener.onColorPicked(ColorPickerHexInputDialog.this.color);
                    }
                }

            }
        });
        etHex.requestFocus();
        etHex.selectAll();
    }


    @OnClick({R.id.tvDelete, R.id.tvDone, R.id.tvCancel, R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tvA, R.id.tvB, R.id.tvC, R.id.tvD, R.id.tvE, R.id.tvF, R.id.bt_dye, R.id.blank_space})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tvCancel) {
            //取消
            if (mListener != null) {
                mListener.onColorCancel(preColor);
            }

            dismiss();
            return;
        }
        // Tapping outside the field drops focus, so later digits are appended at the end instead
        // of at the caret.
        if (view.getId() == R.id.blank_space) {
            etHex.clearFocus();
            return;
        }


        if (view.getId() == R.id.tvDelete) {
            if (color.length() == 0) return;
            if (etHex != null) {
                // Without focus the caret is forced to the end, so Delete acts as a backspace on
                // the last digit.
                if (!etHex.hasFocus()) {
                    etHex.setSelection(color.length(), color.length());
                }

                int start = etHex.getSelectionStart();
                int end = etHex.getSelectionEnd();
                if (start == 0 && end - start == 0) {
                    return;
                }

                // With a bare caret, the digit before it is removed: for "12AB" with the caret at
                // 2, the result is "1AB" with the caret at 1. The selection is read before
                // setText, so it still has the old position.
                if (end - start == 0) {
                    color = color.substring(0, start - 1) + color.substring(start, color.length());
                    setColorText(etHex.getSelectionStart() - 1);
                } else if (end - start != 0) {
                    // With a range selected, the whole range is removed and the caret goes to its
                    // start.
                    color = color.substring(0, start) + color.substring(end, color.length());
                    setColorText(etHex.getSelectionStart());
                }

            } else {
                color = color.substring(0, color.length() - 1);
                setColorText(etHex.getSelectionStart() - 1);
            }
            return;
        }
        if (view.getId() == R.id.tvDone) {
            //完成
            if (color.length() != 6) {
                dismiss();
            } else {
                if (mListener != null) {
                    mListener.onColorPicked(color);
                }
                dismiss();
            }
            return;
        }

        if (view.getId() == R.id.bt_dye) {
            if (mListener != null) {
                mListener.onClickDty();
            }
            dismiss();
            return;
        }
        // A full six-digit colour accepts a digit key only when a range is selected to replace; a
        // bare caret would make a seventh digit.
        if (color.length() == 6 && etHex != null && etHex.getSelectionStart() == etHex.getSelectionEnd())
            return;

        String digit = "";
        switch (view.getId()) {
            case R.id.tv0:
                digit = "0";
                break;
            case R.id.tv1:
                digit = "1";
                break;
            case R.id.tv2:
                digit = "2";
                break;
            case R.id.tv3:
                digit = "3";
                break;
            case R.id.tv4:
                digit = "4";
                break;
            case R.id.tv5:
                digit = "5";
                break;
            case R.id.tv6:
                digit = "6";
                break;
            case R.id.tv7:
                digit = "7";
                break;
            case R.id.tv8:
                digit = "8";
                break;
            case R.id.tv9:
                digit = "9";
                break;
            case R.id.tvA:
                digit = "A";
                break;
            case R.id.tvB:
                digit = "B";
                break;
            case R.id.tvC:
                digit = "C";
                break;
            case R.id.tvD:
                digit = "D";
                break;
            case R.id.tvE:
                digit = "E";
                break;
            case R.id.tvF:
                digit = "F";
                break;
        }

        if (etHex.hasFocus()) {
            int start = etHex.getSelectionStart();
            int end = etHex.getSelectionEnd();
            if (end - start == 0) {
                // The digit is inserted at the caret: "12AB" with the caret at 2 and F pressed
                // gives "12FAB", caret 3. Replacing the selection 1..3 of "12AB" with 0 gives
                // "10B", caret 2.
                color = color.substring(0, start) + digit + color.substring(start, color.length());
                setColorText(etHex.getSelectionStart() + 1);
            } else {

                color = color.substring(0, start) + digit + color.substring(end, color.length());
                setColorText(etHex.getSelectionStart() + 1);
            }
        } else {
            color = color + digit;
            setColorText(color.length());
        }
    }

    /**
     * Clears the whole colour; returning true consumes the long press.
     */
    @OnLongClick(R.id.tvDelete)
    public boolean onDeleteLongClick() {
        color = "";
        setColorText(0);
        return true;
    }

    /**
     * An empty string counts as legal, so clearing the field is allowed; a non-hex string also
     * shows a toast.
     */
    public boolean isLegalString(String str) {
        if (str.length() == 0) {
            return true;
        }
        String regex1 = "^[A-Fa-f0-9]+$";
        if (str.matches(regex1)) {
            return true;
        } else {
            ToastUtil.showMessageShort("Invalid character");
            return false;
        }
    }

    /**
     * Positions past the end skip the update entirely. setText also fires the TextWatcher, which
     * re-validates the same string.
     */
    private void setColorText(int pos) {
        if (pos > color.length()) {
            return;
        }
        etHex.setText(color);
        try {
            // Failures such as a negative position are swallowed, leaving the caret wherever
            // setText put it.
            etHex.setSelection(pos);
        } catch (Exception e) {

        }
        if (color.length() != 6) {
            etHex.setTextColor(Color.RED);
        }
        if (color.length() == 6) {
            etHex.setTextColor(Color.BLACK);
            newColorPanel.setBackgroundColor(Color.parseColor("#" + color));
            if (mListener != null) {
                mListener.onColorPicked(color);
            }
        }
        // Runs after the red branch so an empty field, which shows the hint, is black rather than
        // red.
        if (color.length() == 0) {
            etHex.setTextColor(Color.BLACK);
        }


    }


    /**
     * Must run before anything touches the bound views, because ButterKnife.bind fills them from
     * the inflated layout.
     */
    private void setUp() {
        View content = getLayoutInflater().inflate(R.layout.dialog_color_hex_input, null);
        setContentView(content);
        ButterKnife.bind(this);

        // Shows the starting colour, which is always six characters here, with the caret at the
        // end; the watcher is not attached yet.
        setColorText(color.length());
        addline();
        etHex.setHint("input");
    }

    /**
     * Draws five 1dp by 15dp grey dividers at each sixth of the screen width in the letter-key
     * row. On a 1080px-wide screen the left margins are 180, 360, 540, 720 and 900.
     */
    private void addline() {
        for (int i = 1; i < 6; i++) {
            int width = (int) (MeasureUtil.screenWidth() / 6f * i);
            View view = new View(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MeasureUtil.dp2px(1f), MeasureUtil.dp2px(15));
            lp.setMargins(width, 0, 0, 0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            view.setBackgroundColor(Color.parseColor("#8C8C8C"));
            view.setLayoutParams(lp);
            rlabcdef.addView(view);
        }

    }

    /**
     * Calls setShowSoftInputOnFocus(false) through reflection so focusing the field does not open
     * the system keyboard. Any failure is ignored, and the keyboard may then appear.
     */
    public void disableShowInput(EditText editText) {
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, false);
        } catch (Exception e) {
        }

    }

    /**
     * Callbacks from the dialog. onColorPicked receives six hex digits without '#', and may fire
     * repeatedly while editing as well as on Done. onColorCancel receives the untouched
     * constructor value, and onClickDty fires when the dye button closes the dialog.
     */
    public interface OnColorPickedListener {
        void onColorPicked(String color);

        void onColorCancel(String preColor);

        void onClickDty();
    }

}
