/*
 * Checks the two mail actions of the Help screen by reading the intents MainTabActivity starts.
 * Support mail goes out directly as a SENDTO intent. An invitation first asks for an address in a
 * dialog, then starts a chooser that wraps the SENDTO intent. Both tests rely on openHelp emptying
 * the queue of started activities first.
 */
package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_HELP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.host.AndroidHost;

/**
 * Help (drawer 16): e-mail support and inviting others start their mail intents.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    private MainTabActivity main;

    @Before
    public void openHelp() {
        // Runs before each test, so every test starts signed in as the owner on the Help screen.
        main = AppFlow.signInOwner();
        assertTrue(AppFlow.openDrawerPosition(main, TAB_TYPE_HELP) instanceof HelpFragment);
        // What the screens started before Help (the team map's permission request) is done with.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void emailSupportWritesToSupportWithTheHelpSubject() {
        main.findViewById(R.id.email_support_layout).performClick();

        // openHelp drained the queue, so the next started activity is the one this click started.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@company.example", mail.getDataString());
        assertEquals(main.getString(R.string.help_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void inviteOthersMailsTheInvitationToTheAddressTyped() {
        main.findViewById(R.id.invite_others_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("friend@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.settle();

        // Confirming the dialog starts a chooser; the mail intent sits inside it under
        // EXTRA_INTENT, addressed to the typed text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:friend@example.com", mail.getDataString());
    }
}
