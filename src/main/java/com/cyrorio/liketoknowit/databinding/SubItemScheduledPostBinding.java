/*
 * Binds the sub_item_scheduled_post layout, a LinearLayout root holding one scheduledDate text
 * view. inflate creates the view tree, and bind resolves that single child by id, throwing a
 * NullPointerException that names it if it is absent.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class SubItemScheduledPostBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView scheduledDate;

    private SubItemScheduledPostBinding(@NonNull LinearLayout rootView,
            @NonNull TextView scheduledDate) {
        this.rootView = rootView;
        this.scheduledDate = scheduledDate;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SubItemScheduledPostBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, nothing is attached and the root's layout parameters are not resolved
        // against a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SubItemScheduledPostBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the inflated root is returned. The addView below does
        // the attaching when asked.
        View root = inflater.inflate(R.layout.sub_item_scheduled_post, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SubItemScheduledPostBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.scheduled_date;
            // A null result means no view below rootView has scheduled_date. The result is cast to
            // TextView at assignment.
            TextView scheduledDate = ViewBindings.findChildViewById(rootView, id);
            if (scheduledDate == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new SubItemScheduledPostBinding((LinearLayout) rootView, scheduledDate);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
