/*
 * Shows a six-box passcode keypad whose digit keys are relabelled in a shuffled order. Each key
 * press writes that key's current label into the next empty box, and filling the sixth box submits
 * at once. The confirm key also submits, at most once per two seconds. Codes shorter than four
 * digits only raise a toast. With no "open_passcode" extra, the code is returned as the result.
 * With "open", it is sent to DoublePasscodeActivity under request code 41, whose answer is either
 * passed back to the caller or causes a reset with a fresh shuffle. A static counter lets only one
 * instance run at a time.
 */
package ak.im.ui.activity.settings;

import ak.im.ui.activity.OldActivity;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.LocalizedStringUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.res.ViewIds;
import app.res.LayoutRes2;
import app.res.StringIds;

import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * Implementing CancelAdapt opts this screen out of the autosize library's screen adaptation.
 */
public class PasscodeActivity extends OldActivity implements View.OnClickListener, CancelAdapt {
    private TextView errorText;

    private EditText[] inputBoxes;
    private Button num0Button;
    private Button num1Button;
    private Button num2Button;
    private Button num3Button;
    private Button num4Button;
    private Button num5Button;
    private Button num6Button;
    private Button num7Button;
    private Button num8Button;
    private Button num9Button;

    private Context context;
    private String openPasscode = null;
    /**
     * Time of the last confirm-key submit, used to ignore confirm taps within 2000 ms of it.
     */
    private long lastConfirmTime = 0;
    private String title = null;
    /**
     * Static, so it counts instances across the whole process.
     */
    private static int instanceCount = 0;
    private Intent intent;
    /**
     * Index of the last filled box: -1 when all boxes are empty, 5 when all six are filled.
     */
    private int inputIndex = -1;
    /**
     * Digit labels in shuffled order; refreshKeypadLabels reads entries 0 to 9, so the list must
     * hold at least ten.
     */
    private List<String> randomDigits;

    /**
     * Box order follows this array, so digits fill edittext1 through edittext6 left to right.
     */
    private static int[] editTextIds = new int[]{
            ViewIds.edittext1,
            ViewIds.edittext2,
            ViewIds.edittext3,
            ViewIds.edittext4,
            ViewIds.edittext5,
            ViewIds.edittext6
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = PasscodeActivity.this;
        intent = getIntent();
        randomDigits = StringUtils2.randomArr();
        if (intent != null) {
            // Only type 1 picks the alternate prompt; any other value, including a missing extra,
            // leaves the default prompt to be set below.
            int type = intent.getIntExtra("verify_type_key", 256);
            if (type == 1)
                title = LocalizedStringUtil.getString(context, StringIds.please_input_passcode_2);
            if ((intent).getStringExtra("open_passcode") != null) {
                openPasscode = intent.getStringExtra("open_passcode");
            }
        }
        // Falls back to the standard prompt when no other title was chosen or it resolved to an
        // empty string.
        if (title == null || "".equals(title)) {
            title = LocalizedStringUtil.getString(context, StringIds.please_input_passcode);
        }
        setContentView(LayoutRes2.passcode_input);
        // A second instance finishes itself before wiring any views. Example: the first instance
        // makes the count 1, a second makes it 2 and finishes, and its onDestroy brings it back to
        // 1.
        instanceCount++;
        if (instanceCount > 1) {
            finish();
            return;
        }
        ((TextView) findViewById(ViewIds.text2)).setText(title);
        findViewById(ViewIds.confirm).setOnClickListener(this);
        errorText = (TextView) findViewById(ViewIds.text_error);
        findViewById(ViewIds.backnum).setOnClickListener(this);
        inputBoxes = new EditText[6];
        // The loop fills exactly as many boxes as editTextIds has ids, six here.
        for (int i = 0; i < editTextIds.length; i++) {
            inputBoxes[i] = (EditText) findViewById(editTextIds[i]);
        }
        num0Button = (Button) findViewById(ViewIds.num0);
        num0Button.setOnClickListener(this);
        num1Button = (Button) findViewById(ViewIds.num1);
        num1Button.setOnClickListener(this);
        num2Button = (Button) findViewById(ViewIds.num2);
        num2Button.setOnClickListener(this);
        num3Button = (Button) findViewById(ViewIds.num3);
        num3Button.setOnClickListener(this);
        num4Button = (Button) findViewById(ViewIds.num4);
        num4Button.setOnClickListener(this);
        num5Button = (Button) findViewById(ViewIds.num5);
        num5Button.setOnClickListener(this);
        num6Button = (Button) findViewById(ViewIds.num6);
        num6Button.setOnClickListener(this);
        num7Button = (Button) findViewById(ViewIds.num7);
        num7Button.setOnClickListener(this);
        num8Button = (Button) findViewById(ViewIds.num8);
        num8Button.setOnClickListener(this);
        num9Button = (Button) findViewById(ViewIds.num9);
        num9Button.setOnClickListener(this);
        // Labels must be set after all ten buttons are found, because refreshKeypadLabels writes
        // to each of them.
        refreshKeypadLabels();

    }

    @Override
    protected void onDestroy() {
        // Decremented for every instance, including a duplicate that finished early, which keeps
        // the count balanced with onCreate.
        instanceCount--;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Request 41 is the confirmation screen; its passcode is passed back to this
                // screen's caller as the result.
                if (requestCode == 41) {
                    String passcode = data.getStringExtra("passcode");
                    // Without a passcode in the reply, this screen stays open.
                    if (passcode == null) return;
                    Intent intent = new Intent();
                    intent.putExtra("passcode", passcode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }

                break;
            case Activity.RESULT_FIRST_USER:
                if (requestCode == 41) {
                    // A mismatch from the confirmation screen clears every box, resets the index
                    // to empty and reshuffles the keys before the user types again.
                    errorText.setText(LocalizedStringUtil.getString(context, StringIds.please_input_passcode_error));
                    errorText.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 6; i++) {
                        inputBoxes[i].setText("");
                    }
                    inputIndex = -1;
                    randomDigits = StringUtils2.randomArr();
                    refreshKeypadLabels();
                    return;
                }

                break;
            // Any other result code, such as a cancel from the confirmation screen, closes this
            // screen as well.
            default:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports a cancelled result with an empty intent.
        setResult(Activity.RESULT_CANCELED, new Intent());
        Log.i("PasscodeActivity", "passcode input cancel");
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.confirm) {
            // Submits only when more than 2000 ms have passed since the last confirm submit, so
            // rapid taps on confirm submit once.
            if (System.currentTimeMillis() - lastConfirmTime > 2000) {
                submitPasscode();
                lastConfirmTime = System.currentTimeMillis();
            }
        } else if (id == ViewIds.num0) {
            // With all six boxes filled, further key presses are ignored.
            if (isInputFull()) return;
            inputIndex++;
            if (inputIndex <= 5) {
                EditText editText = inputBoxes[inputIndex];
                // The key's shown label, not its id, is the digit entered, so the shuffled layout
                // decides which digit each key types.
                editText.setText(num0Button.getText());
                // Filling the last box submits immediately, without the confirm key's two-second
                // check.
                if (inputIndex == 5)
                    submitPasscode();
            } else
                inputIndex = 5;
        } else if (id == ViewIds.num1) {
            if (isInputFull()) return;
            inputIndex++;
            if (inputIndex <= 5) {
                EditText editText = inputBoxes[inputIndex];
                editText.setText(num1Button.getText());
                if (inputIndex == 5)
                    submitPasscode();
            } else
                inputIndex = 5;
        } else if (id == ViewIds.num2) {
            if (isInputFull()) return;
            inputIndex++;
            if (inputIndex <= 5) {
                EditText editText = inputBoxes[inputIndex];
                editText.setText(num2Button.getText());
                if (inputIndex == 5)
                    submitPasscode();
            } else
                inputIndex = 5;
        } else if (id == ViewIds.num3) {
            if (isInputFull()) return;
            inputIndex++;
            if (inputIndex <= 5) {
                EditText editText = inputBoxes[inputIndex];
                editText.setText(num3Button.getText());
                if (inputIndex == 5)
                    submitPasscode();
            } else
                inputIndex = 5;
        } else if (id == ViewIds.num4) {
            if (isInputFull()) return;
            inputIndex++;
            if (inputIndex <= 5) {
                EditText editText = inputBoxes[inputIndex];
                editText.setText(num4Button.getText());
                if (inputIndex == 5)
                    submitPasscode();
            } else
                inputIndex = 5;
        } else if (id == ViewIds.num5) {
            if (isInputFull()) return;
            inputIndex++;
            if (inputIndex <= 5) {
                EditText editText = inputBoxes[inputIndex];
                editText.setText(num5Button.getText());
                if (inputIndex == 5)
                    submitPasscode();
            } else
                inputIndex = 5;
        } else if (id == ViewIds.num6) {
            if (isInputFull()) return;
            inputIndex++;
            if (inputIndex <= 5) {
                EditText editText = inputBoxes[inputIndex];
                editText.setText(num6Button.getText());
                if (inputIndex == 5)
                    submitPasscode();
            } else
                inputIndex = 5;
        } else if (id == ViewIds.num7) {
            if (isInputFull()) return;
            inputIndex++;
            if (inputIndex <= 5) {
                EditText editText = inputBoxes[inputIndex];
                editText.setText(num7Button.getText());
                if (inputIndex == 5)
                    submitPasscode();
            } else
                inputIndex = 5;
        } else if (id == ViewIds.num8) {
            if (isInputFull()) return;
            inputIndex++;
            if (inputIndex <= 5) {
                EditText editText = inputBoxes[inputIndex];
                editText.setText(num8Button.getText());
                if (inputIndex == 5)
                    submitPasscode();
            } else
                inputIndex = 5;
        } else if (id == ViewIds.num9) {
            if (isInputFull()) return;
            inputIndex++;
            if (inputIndex <= 5) {
                EditText editText = inputBoxes[inputIndex];
                editText.setText(num9Button.getText());
                if (inputIndex == 5)
                    submitPasscode();
            } else
                inputIndex = 5;
        } else if (id == ViewIds.backnum) {
            // Clears the last filled box and steps back one; with nothing entered it does nothing.
            if (inputIndex >= 0) {
                inputBoxes[inputIndex].setText("");
                inputIndex--;
            }
        }
    }

    private void submitPasscode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Empty boxes are skipped, so the code is the filled digits in box order; for example
            // four digits give a four-character code.
            if (!"".equals(inputBoxes[i].getText().toString())) {
                sb.append(inputBoxes[i].getText().toString());
            }
        }
        boolean isOpen = "open".equals(openPasscode);
        String code = sb.toString();
        // Four digits is the minimum, so a three-digit entry only shows a toast and keeps the
        // input.
        if (code.length() < 4) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.passcode_too_short));
        } else {
            // Without the extra, the code goes straight back to the caller.
            if (openPasscode == null) {
                Intent intent = new Intent();
                intent.putExtra("passcode", code);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (isOpen) {
                Intent intent = new Intent(PasscodeActivity.this, DoublePasscodeActivity.class);
                intent.putExtra("passcode", code);
                startActivityForResult(intent, 41);
            }
        }
    }

    private boolean isInputFull() {
        // Full when the index points at the last box: with six boxes, inputIndex 5 gives 6 <= 6.
        return inputBoxes.length <= inputIndex + 1;
    }

    private void refreshKeypadLabels() {
        // Button numN shows entry N of the shuffled list, and that label is what the button
        // enters.
        num0Button.setText(randomDigits.get(0));
        num1Button.setText(randomDigits.get(1));
        num2Button.setText(randomDigits.get(2));
        num3Button.setText(randomDigits.get(3));
        num4Button.setText(randomDigits.get(4));
        num5Button.setText(randomDigits.get(5));
        num6Button.setText(randomDigits.get(6));
        num7Button.setText(randomDigits.get(7));
        num8Button.setText(randomDigits.get(8));
        num9Button.setText(randomDigits.get(9));
    }
}
