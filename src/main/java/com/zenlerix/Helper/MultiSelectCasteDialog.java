/*
 * Shows the caste list in a RecyclerView through CasteAdapter. The adapter reports every change of
 * selection through updateList, and the dialog keeps the latest selected list. Done hands a copy
 * of that list to the subclass's sendCasteList. The dialog sizes itself to the screen using
 * GlobalMethods and hides the search row of the shared select_dialog layout. Done does not dismiss
 * the dialog; Cancel dismisses it without calling sendCasteList.
 */
package com.zenlerix.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlerix.Adapter.CasteAdapter;
import com.zenlerix.checkin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Checkbox list of castes. Done hands the ticked castes to sendCasteList; maxSelect 1 allows
 * one choice, any other value any number.
 */
public abstract class MultiSelectCasteDialog extends Dialog {
    private final Activity activity;
    private final int maxSelect;
    private final ArrayList<String> casteList;
    /**
     * Starts empty, so pressing Done before any tick sends an empty list. Each adapter update
     * replaces this list rather than adding to it.
     */
    private ArrayList<String> selectedCaste = new ArrayList<>();

    public MultiSelectCasteDialog(@NonNull Context context, Activity activity, int maxSelect, ArrayList<String> casteList) {
        super(context);
        this.activity = activity;
        this.maxSelect = maxSelect;
        this.casteList = casteList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call has
        // to precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_dialog);
        // Index 0 is the height and index 1 the width, as in SingleSelectDialog.
        List<Integer> heightWidth = GlobalMethods.INSTANCE.getScreenWidthHeight(activity);
        // setLayout takes the width first, so index 1 goes before index 0.
        Objects.requireNonNull(getWindow()).setLayout(heightWidth.get(1), heightWidth.get(0));

        ((TextView) findViewById(R.id.head_text)).setText("Select Caste");
        findViewById(R.id.search_layout).setVisibility(View.GONE);
        RecyclerView options = findViewById(R.id.options);
        options.setLayoutManager(new LinearLayoutManager(getContext()));
        options.setAdapter(new CasteAdapter(getContext(), activity, maxSelect, casteList) {
            @Override
            public void updateList(@NonNull ArrayList<String> selected, @NonNull ArrayList<String> unselected) {
                selectedCaste = selected;
            }
        });
        // A new list is handed out, so the subclass receives a list separate from the one the
        // adapter last passed in.
        findViewById(R.id.btnDone).setOnClickListener(v -> sendCasteList(new ArrayList<>(selectedCaste)));
        findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
    }

    public abstract void sendCasteList(ArrayList<String> casteList);
}
