/*
 * Holds an alert's five strings. They are set once in the constructor, never changed and read only
 * through the getters. No value is checked, so whatever the caller passes, null included, is
 * handed back as it is.
 */
package com.velteza.routeoptimizer.ui.dialogs.storage;

/**
 * What AlertDialogFragment.showAlert shows: texts of the alert and the tag its clicks report.
 */
public class AlertParamsStorage {

    private final String title;
    private final String message;
    /**
     * The labels are kept as text, not resource ids, so the caller resolves strings before
     * building this.
     */
    private final String positiveButton;
    private final String negativeButton;
    private final String tag;

    public AlertParamsStorage(String title, String message, String positiveButton,
                              String negativeButton, String tag) {
        this.title = title;
        this.message = message;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveButton() {
        return positiveButton;
    }

    public String getNegativeButton() {
        return negativeButton;
    }

    public String getTag() {
        return tag;
    }
}
