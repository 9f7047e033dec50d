/*
 * A dialog shows a heading and a list of strings, filters the list by prefix as the user types,
 * and passes the item the adapter reports to the subclass through sendData. onCreate copies the
 * caller's list into the adapter's backing list and attaches a text watcher. Each text change
 * refills that backing list from the original list and redraws the adapter. The original list is
 * only read, never modified.
 */
package com.zenlerix.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.zenlerix.Adapter.SingleSelectAdapter;
import com.zenlerix.checkin.R;

import java.util.ArrayList;
import java.util.Objects;

public abstract class SingleSelectDialog extends Dialog {
    private ArrayList<String> mainDataList;
    private ArrayList<String> adapterDataList;
    private ArrayList<String> searchDataList;
    private TextInputEditText searchText;

    private SingleSelectAdapter adapter;
    private String headingText;
    private Activity activity;
    private Context context;

    public SingleSelectDialog(@NonNull Context context, Activity activity, String headingText, ArrayList<String> mainDataList) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.headingText = headingText;
        this.mainDataList = mainDataList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_dialog);

        // Index 0 of the returned list is used as the height and index 1 as the width of the
        // dialog window.
        int height = GlobalMethods.INSTANCE.getScreenWidthHeight(activity).get(0);
        int width = GlobalMethods.INSTANCE.getScreenWidthHeight(activity).get(1);
        Objects.requireNonNull(getWindow()).setLayout(width, height);

        TextView headText = findViewById(R.id.head_text);
        headText.setText(headingText);
        LinearLayout buttonLayout =  findViewById(R.id.button_layout);
        buttonLayout.setVisibility(View.GONE);

        searchText = findViewById(R.id.search_text);
        RecyclerView options = findViewById(R.id.options);
        // The adapter holds this same list object, so filtering must clear and refill it in place;
        // a new list assigned here later would not reach the adapter.
        adapterDataList = new ArrayList<>(mainDataList);
        searchDataList = new ArrayList<>();

        adapter = new SingleSelectAdapter(context, activity, adapterDataList) {
            @Override
            public void updateList(String selectedItem) {
                // Forwards the adapter's selection to the subclass; the dialog does not dismiss
                // itself here.
                SingleSelectDialog.this.sendData(selectedItem);
            }
        };
        options.setAdapter(adapter);
        options.setLayoutManager(new LinearLayoutManager(context));

        TextWatcher searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String search = s.toString();
                searchData(search);
            }
        };
        searchText.addTextChangedListener(searchTextWatcher);
    }

    /**
     * Implemented by each concrete dialog to receive the chosen string, exactly as stored in the
     * original list.
     */
    public abstract void sendData(String sdata);

    /**
     * Non-empty text shows only the prefix matches. Empty text clears the matches, so
     * updateAdapter takes its empty branch and restores the full list.
     */
    private void searchData(String searchString) {
        if (!searchString.isEmpty()) {
            getSearchDataList(searchString);
            adapterDataList.clear();
            adapterDataList.addAll(searchDataList);
        } else {
            searchDataList.clear();
            updateAdapter();
        }
        adapter.notifyDataSetChanged();
    }

    // Collects the items whose trimmed text starts with the search string, ignoring case.
    private void getSearchDataList(String searchString) {
        searchDataList.clear();
        for (int i = 0; i < mainDataList.size(); i++) {
            // This length check keeps substring from throwing on short items; the query "abc"
            // against "ab" is skipped. The untrimmed item is added, so "  Apple " matches "ap" and
            // stays "  Apple ".
            if (searchString.length() <= mainDataList.get(i).trim().length()) {
                if (mainDataList.get(i).trim().substring(0, searchString.length()).equalsIgnoreCase(searchString)) {
                    searchDataList.add(mainDataList.get(i));
                }
            }
        }
    }

    private void updateAdapter() {
        adapterDataList.clear();
        // No matches are taken to mean no active filter, so every item is shown; otherwise the
        // matches are recomputed from the current search text.
        if (searchDataList.size() == 0) {
            adapterDataList.addAll(mainDataList);
        } else {
            getSearchDataList(Objects.requireNonNull(searchText.getText()).toString());
            adapterDataList.addAll(searchDataList);
        }
        adapter.notifyDataSetChanged();
    }
}
