package me.calrivik.chat.lock;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import app.lock.FocusRunnable;
import app.lock.LockAwareActivity;
import app.lock.LockManager;

import common.util.AppUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import me.calrivik.chat.R;

/**
 * Passcode screen of the app lock. Extra "type": 0 sets a passcode (entered twice), 1 releases it,
 * 2 changes it (old one first), 3 unlocks the app. Extra "message" is the first prompt. The passcode
 * (4 digits) is kept as a SHA-256 hash under "passcode82" in the lock's preferences.
 */
public class AppLockActivity extends LockAwareActivity {

    public static final String KEY = "passcode82";
    public static final int LENGTH = 4;

    /** 0 set, 1 release, 2 change, 3 unlock. */
    public int type;

    /** The passcode field. */
    public EditText inputView;

    public TextView messageView;

    /** The first of the two entries of a new passcode, null while none is held. */
    public String firstEntry;

    /** True once the old passcode of a change has been checked. */
    public boolean oldChecked;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 3);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock);

        messageView = (TextView) findViewById(R.id.txtLockMessage);
        final String message = getIntent().getStringExtra("message");
        messageView.setText(message != null ? message : getString(R.string.lock_enter));

        inputView = (EditText) findViewById(R.id.edtPasscode);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == LENGTH) {
                    onPasscode(s.toString());
                }
            }
        });
        inputView.post(new FocusRunnable(this));
    }

    /** Handles one complete passcode entry. */
    public void onPasscode(final String code) {
        inputView.setText("");
        final boolean needOld = type == 1 || type == 3 || (type == 2 && !oldChecked);
        if (needOld) {
            if (!hash(code).equals(LockManager.getInstance().appLock.prefs.getString(KEY, ""))) {
                AppUtil.showToast(this, getString(R.string.lock_wrong));
                return;
            }
            if (type == 1) {
                LockManager.getInstance().appLock.prefs.edit().remove(KEY).apply();
                done();
            } else if (type == 3) {
                done();
            } else {
                oldChecked = true;
                messageView.setText(R.string.lock_new);
            }
            return;
        }
        if (firstEntry == null) {
            firstEntry = code;
            messageView.setText(R.string.lock_again);
        } else if (firstEntry.equals(code)) {
            LockManager.getInstance().appLock.prefs.edit().putString(KEY, hash(code)).apply();
            done();
        } else {
            firstEntry = null;
            AppUtil.showToast(this, getString(R.string.lock_mismatch));
            messageView.setText(R.string.lock_new);
        }
    }

    public void done() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The unlock screen cannot be left without the passcode: Back only hides the app.
        if (type == 3) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    public static String hash(final String code) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(code.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return code;
        }
    }
}
