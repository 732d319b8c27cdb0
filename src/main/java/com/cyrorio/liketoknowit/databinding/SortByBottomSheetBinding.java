/*
 * Binds the sort_by_bottom_sheet layout: cancel and drag-handle images, the most_recent and
 * most_relevant texts, a show-results text, a title and a nested toolbar ConstraintLayout. Either
 * inflate overload creates the view tree and passes it to bind. bind resolves all seven children
 * by id in a fixed order, then casts the root and builds the immutable binding. The first child
 * not found ends the lookup with a NullPointerException naming its id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class SortByBottomSheetBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView cancel;

    @NonNull
    public final ImageView dragHandle;

    @NonNull
    public final TextView mostRecent;

    @NonNull
    public final TextView mostRelevant;

    @NonNull
    public final TextView showResults;

    @NonNull
    public final TextView title;

    @NonNull
    public final ConstraintLayout toolbar;

    private SortByBottomSheetBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cancel,
            @NonNull ImageView dragHandle, @NonNull TextView mostRecent,
            @NonNull TextView mostRelevant, @NonNull TextView showResults, @NonNull TextView title,
            @NonNull ConstraintLayout toolbar) {
        this.rootView = rootView;
        this.cancel = cancel;
        this.dragHandle = dragHandle;
        this.mostRecent = mostRecent;
        this.mostRelevant = mostRelevant;
        this.showResults = showResults;
        this.title = title;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SortByBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the caller must add getRoot() to a
        // container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SortByBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the inflated root rather than parent, which is
        // what bind needs. Attaching happens afterwards through addView.
        View root = inflater.inflate(R.layout.sort_by_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SortByBottomSheetBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // A null result breaks out of the labeled block to the throw, leaving id at the first
        // missing view. For example, if title is absent, cancel through show_results were found
        // and toolbar is never searched.
        missingId: {
            id = R.id.cancel;
            ImageView cancel = ViewBindings.findChildViewById(rootView, id);
            if (cancel == null) {
                break missingId;
            }

            id = R.id.drag_handle;
            ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
            if (dragHandle == null) {
                break missingId;
            }

            id = R.id.most_recent;
            TextView mostRecent = ViewBindings.findChildViewById(rootView, id);
            if (mostRecent == null) {
                break missingId;
            }

            id = R.id.most_relevant;
            TextView mostRelevant = ViewBindings.findChildViewById(rootView, id);
            if (mostRelevant == null) {
                break missingId;
            }

            id = R.id.show_results;
            TextView showResults = ViewBindings.findChildViewById(rootView, id);
            if (showResults == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // toolbar is a nested ConstraintLayout found by id. It is separate from the root,
            // which is also a ConstraintLayout.
            id = R.id.toolbar;
            ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast runs only after all seven lookups succeed, so a wrong root type surfaces as
            // ClassCastException rather than as a missing-view error.
            return new SortByBottomSheetBinding((ConstraintLayout) rootView, cancel, dragHandle,
                    mostRecent, mostRelevant, showResults, title, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
