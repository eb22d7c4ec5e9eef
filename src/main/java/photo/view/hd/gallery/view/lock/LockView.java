package photo.view.hd.gallery.view.lock;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gallery.touch.Observer;
import app.gallery.touch.ResultCallback;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.SetSecurityActivtiy;
import photo.view.hd.gallery.tool.AppSettings;

/**
 * Sets the private album's password: a pattern (lock style 0) or a 4-digit number (lock style 1).
 * The password is entered twice; when both entries match it is stored, the lock style is set to
 * the style it was entered in, and the listener's onDetach is called.
 */
public class LockView extends LinearLayout implements ResultCallback, View.OnClickListener {

    public static final int STYLE_PATTERN = 0;
    public static final int STYLE_NUMBER = 1;
    private static final int PIN_LENGTH = 4;
    private static final long CLEAR_DELAY = 1000;
    private static final int[] KEY_IDS = {R.id.lock_key_0, R.id.lock_key_1, R.id.lock_key_2,
            R.id.lock_key_3, R.id.lock_key_4, R.id.lock_key_5, R.id.lock_key_6, R.id.lock_key_7,
            R.id.lock_key_8, R.id.lock_key_9};

    private final TextView messageText;
    private final PatternLockView patternView;
    private final View numberPad;
    private final TextView pinText;
    private final TextView changeStyleText;
    private final TextView forgetText;

    private Observer listener;
    private int style;
    private boolean changeStyleHidden;
    /** The first entry, waiting for its confirmation; null while nothing was entered. */
    private String firstInput;
    private final StringBuilder pinInput = new StringBuilder();

    private final Runnable clearPattern = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_lock_view, this, true);
        messageText = findViewById(R.id.lock_message);
        patternView = findViewById(R.id.lock_pattern_view);
        numberPad = findViewById(R.id.lock_number_pad);
        pinText = findViewById(R.id.lock_pin_text);
        changeStyleText = findViewById(R.id.lock_change_style);
        forgetText = findViewById(R.id.lock_forget_password);
        patternView.setOnCompleteListener(this);
        for (int id : KEY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.lock_key_delete).setOnClickListener(this);
        changeStyleText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        // Forgetting needs a security question to answer.
        if (TextUtils.isEmpty(AppSettings.getInstance().getSecurityQuestion())) {
            forgetText.setVisibility(GONE);
        }
        reload();
    }

    /**
     * onAttach is called each time a pad is shown, onDetach once the password has been saved.
     */
    public void setOnVerifyCompleteListener(Observer listener) {
        this.listener = listener;
    }

    public void hideChangeStyle() {
        changeStyleHidden = true;
        changeStyleText.setVisibility(GONE);
    }

    public void hideForgetPassword() {
        forgetText.setVisibility(GONE);
    }

    public int getStyle() {
        return style;
    }

    /**
     * Starts over in the stored lock style. When that style already has a password and the other
     * style has none (and the style may be changed), the other style is the one to set.
     */
    public void reload() {
        style = AppSettings.getInstance().getLockStyle() == STYLE_NUMBER ? STYLE_NUMBER : STYLE_PATTERN;
        if (!changeStyleHidden && hasPassword(style) && !hasPassword(1 - style)) {
            style = 1 - style;
        }
        showStyle();
    }

    private static boolean hasPassword(int style) {
        return !TextUtils.isEmpty(style == STYLE_NUMBER ? AppSettings.getInstance().getSafePassword()
                : AppSettings.getInstance().getPatternSafePassword());
    }

    private void showStyle() {
        firstInput = null;
        pinInput.setLength(0);
        removeCallbacks(clearPattern);
        patternView.clearPattern();
        boolean pattern = style == STYLE_PATTERN;
        patternView.setVisibility(pattern ? VISIBLE : GONE);
        numberPad.setVisibility(pattern ? GONE : VISIBLE);
        changeStyleText.setText(pattern ? R.string.number_lock_style : R.string.pattern_lock_style);
        messageText.setText(pattern ? R.string.lock_check_pattern : R.string.lock_set_password);
        updatePinText();
        if (listener != null) {
            listener.onAttach();
        }
    }

    private void updatePinText() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots.append(i < pinInput.length() ? '\u25CF' : '\u25CB');
        }
        pinText.setText(dots);
    }

    /**
     * Handles one complete entry in either style: the first is kept, the second must match it.
     */
    private void onInput(String input) {
        if (firstInput == null) {
            firstInput = input;
            messageText.setText(style == STYLE_PATTERN ? R.string.lock_confirm_pattern : R.string.lock_confirm_password);
            return;
        }
        if (!firstInput.equals(input)) {
            firstInput = null;
            messageText.setText(style == STYLE_PATTERN ? R.string.pattern_not_match : R.string.password_not_match);
            return;
        }
        if (style == STYLE_PATTERN) {
            AppSettings.getInstance().setPatternSafePassword(input);
        } else {
            AppSettings.getInstance().setSafePassword(input);
        }
        AppSettings.getInstance().setLockStyle(style);
        if (listener != null) {
            listener.onDetach();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock_change_style) {
            style = 1 - style;
            showStyle();
        } else if (id == R.id.lock_forget_password) {
            SetSecurityActivtiy.startCheck(getContext());
        } else if (id == R.id.lock_key_delete) {
            if (pinInput.length() > 0) {
                pinInput.setLength(pinInput.length() - 1);
                updatePinText();
            }
        } else {
            for (int i = 0; i < KEY_IDS.length; i++) {
                if (KEY_IDS[i] == id && pinInput.length() < PIN_LENGTH) {
                    pinInput.append(i);
                    updatePinText();
                    if (pinInput.length() == PIN_LENGTH) {
                        String pin = pinInput.toString();
                        pinInput.setLength(0);
                        updatePinText();
                        onInput(pin);
                    }
                    break;
                }
            }
        }
    }

    /** A pattern too short to use: its cell count. */
    @Override
    public void onItemSelected(int count) {
        messageText.setText(R.string.least_draw_four_point);
        patternView.showError();
        postDelayed(clearPattern, CLEAR_DELAY);
    }

    /** A complete pattern: the cell indices in the order they were drawn. */
    @Override
    public void onTitleChanged(String pattern) {
        onInput(pattern);
        if (firstInput == null) {
            patternView.showError();
        }
        postDelayed(clearPattern, CLEAR_DELAY);
    }

    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public void onCleared() {
        removeCallbacks(clearPattern);
    }
}
