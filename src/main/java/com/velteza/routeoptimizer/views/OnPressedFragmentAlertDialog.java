package com.velteza.routeoptimizer.views;

/**
 * Button listener of MyAlertDialogFragment; the same contract as UniversalDialog's
 * UniversalChooserDialog.OnPressedDialog, so one listener serves both dialogs.
 */
public interface OnPressedFragmentAlertDialog extends UniversalChooserDialog.OnPressedDialog {
}
