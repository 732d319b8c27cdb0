/*
 * Binds a list item layout that consists of a single TextView, exposing it both as the root and as
 * titleField.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class TryTheseSearchesHeaderListItemBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    /**
     * Same object as rootView; the layout has no children to look up.
     */
    @NonNull
    public final TextView titleField;

    private TryTheseSearchesHeaderListItemBinding(@NonNull TextView rootView,
            @NonNull TextView titleField) {
        this.rootView = rootView;
        this.titleField = titleField;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static TryTheseSearchesHeaderListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TryTheseSearchesHeaderListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here; the addView below attaches when asked and needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.try_these_searches_header_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TryTheseSearchesHeaderListItemBinding bind(@NonNull View rootView) {
        // With no child ids to look up, the only failure reported by name is a null root; a root
        // that is not a TextView throws ClassCastException on the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        TextView titleField = (TextView) rootView;

        return new TryTheseSearchesHeaderListItemBinding((TextView) rootView, titleField);
    }
}
