/*
 * Search box view that inflates its own layout, shows a clear button only while the input holds
 * text, and reports every edit to an optional listener as trimmed text. The clear button empties
 * the field, which goes through the same watcher.
 */
package com.config.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.config.R;

public class SearchView extends LinearLayout implements View.OnClickListener {

    private EditText etInput;
    private ImageView ivDelete;
    private ImageView ivSearch;
    private onSearchViewListener mListener;

    public void setSearchViewListener(onSearchViewListener listener) {
        this.mListener = listener;
    }

    public String getQueryText() {
        // Returns the raw text, without the trimming applied in listener callbacks.
        return etInput.getText().toString();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout before initViews looks up its
        // children, which findViewById could not find otherwise.
        LayoutInflater.from(context).inflate(R.layout.layout_view_search, this);
        initViews();
    }

    private void initViews() {
        etInput = findViewById(R.id.et_search);
        ivDelete = findViewById(R.id.iv_search_clear);
        ivSearch = findViewById(R.id.iv_search);
        ivDelete.setOnClickListener(this);
        etInput.addTextChangedListener(new EditChangedListener());
        etInput.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Clears the input, which notifies the listener with an empty query through the watcher,
        // and hides the clear button.
        if (view.getId() == R.id.iv_search_clear) {
            etInput.setText("");
            ivDelete.setVisibility(View.GONE);
        }
    }


    public interface onSearchViewListener {
        void onQueryTextChange(String newText);
    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Visibility follows the untrimmed text, so input of only spaces shows the clear
            // button while the listener receives an empty string.
            if (!"".equals(s.toString())) {
                ivDelete.setVisibility(VISIBLE);
            } else {
                ivDelete.setVisibility(GONE);
            }
            if (mListener != null) {
                mListener.onQueryTextChange(s.toString().trim());
            }
        }

    }

}
