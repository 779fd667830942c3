/*
 * Collects a title, a subtitle and two button labels with their listeners in a Builder, and create
 * links that Builder to a new fragment. show adds the fragment to the builder's activity under the
 * tag custom_dialog. onCreateDialog then reads the stored values back to build a Material alert
 * dialog.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A dialog with a title, a subtitle and two buttons, built with its Builder and shown in the
 * builder's activity.
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Set only by Builder.create, and read in onCreateDialog, so the fragment has to come from
     * create.
     */
    private Builder builder;

    public static class Builder {
        private final Context context;
        private String title;
        private String subTitle;
        /**
         * Both label ids stay 0 until the matching setPositiveButton or setNegativeButton call
         * sets them.
         */
        private int positiveRes;
        private int negativeRes;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        /**
         * res is a string resource used as the button label. With a null listener a tap still
         * closes the dialog.
         */
        public Builder setPositiveButton(@StringRes int res, @Nullable DialogInterface.OnClickListener listener) {
            positiveRes = res;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int res, @Nullable DialogInterface.OnClickListener listener) {
            negativeRes = res;
            negativeListener = listener;
            return this;
        }

        public CustomDialogFragment create() {
            CustomDialogFragment fragment = new CustomDialogFragment();
            fragment.builder = this;
            return fragment;
        }
    }

    public void show() {
        // The Context given to the Builder must be a FragmentActivity, or this cast throws
        // ClassCastException.
        show(((FragmentActivity) builder.context).getSupportFragmentManager(), "custom_dialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Uses the fragment's own context; the builder's context is used only to find the fragment
        // manager in show.
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(builder.title)
                .setMessage(builder.subTitle)
                .setPositiveButton(builder.positiveRes, builder.positiveListener)
                .setNegativeButton(builder.negativeRes, builder.negativeListener)
                .create();
    }
}
