// Stand-in for lapism SearchView (com.lapism.searchview), not served by Maven: a search bar with
// one text field, opened from a menu item and closed after a search.
package com.lapism.searchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SearchView extends FrameLayout {
    /** setVersion value of a bar that stays hidden until open() (the callers' 1002). */
    private static final int VERSION_MENU_ITEM = 1002;

    private final EditText mEditText;
    private OnQueryTextListener mListener;
    private int mVersion;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean submit = actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN);
                if (submit && mListener != null) {
                    mListener.onQueryTextSubmit(mEditText.getText().toString());
                }
                return true;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** 1002: shown only between open() and close(). */
    public void setVersion(int version) {
        mVersion = version;
        setVisibility(version == VERSION_MENU_ITEM ? View.GONE : View.VISIBLE);
    }

    /** Margin style of the bar: kept as is in this stand-in. */
    public void setVersionMargins(int versionMargins) {
    }

    public void setTextSize(int size) {
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    /** No divider or suggestion list is drawn in this stand-in. */
    public void setDivider(boolean divider) {
    }

    /** Voice search is not offered in this stand-in. */
    public void setVoice(boolean voice) {
    }

    public void setVoiceText(String text) {
    }

    /** Opening and closing are not animated in this stand-in. */
    public void setAnimationDuration(int duration) {
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mListener = listener;
    }

    /** Shows the bar with an empty field and the keyboard. */
    public void open(boolean animate, MenuItem menuItem) {
        setVisibility(View.VISIBLE);
        mEditText.setText("");
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, 0);
        }
    }

    /** Hides the keyboard, and the bar itself for the menu-item version. */
    public void close(boolean animate) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        mEditText.clearFocus();
        if (mVersion == VERSION_MENU_ITEM) {
            setVisibility(View.GONE);
        }
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
