/*
 * Binds the toast_layout_default layout, whose root is itself a TextView exposed both as getRoot()
 * and as textField. bind needs no id lookup, so it can never report a missing view.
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

public final class ToastLayoutDefaultBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView textField;

    private ToastLayoutDefaultBinding(@NonNull TextView rootView, @NonNull TextView textField) {
        this.rootView = rootView;
        this.textField = textField;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ToastLayoutDefaultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToastLayoutDefaultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached so that the TextView root is returned instead of parent.
        // addView attaches it when asked.
        View root = inflater.inflate(R.layout.toast_layout_default, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToastLayoutDefaultBinding bind(@NonNull View rootView) {
        // Without this check, a null root would pass the cast below and yield a binding with null
        // fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type throws ClassCastException here.
        TextView textField = (TextView) rootView;
        return new ToastLayoutDefaultBinding(textField, textField);
    }
}
