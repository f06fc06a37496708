/*
 * Builds and shows a platform AlertDialog with a title, a message and two buttons. The positive
 * button calls onConfirm and the negative button calls onCancel, and either button also closes the
 * dialog.
 */
package com.teltelin.internal;

import android.app.AlertDialog;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Confirm/cancel dialog of a survey's redirect action.
 */
public final class DialogHelper {

    public static void showDialog(Context context, String title, String description, String confirm, String cancel,
                                  Function0<Unit> onConfirm, Function0<Unit> onCancel) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(confirm, (dialog, which) -> onConfirm.invoke())
                .setNegativeButton(cancel, (dialog, which) -> {
                    // onCancel may be null, and then the negative button only closes the dialog.
                    // onConfirm has no null check, so callers must always pass one.
                    if (onCancel != null) onCancel.invoke();
                })
                .show();
    }
}
