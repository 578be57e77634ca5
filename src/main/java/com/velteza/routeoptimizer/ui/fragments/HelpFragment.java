/*
 * Builds the help screen: five menu rows, each filled with an uppercase label and an icon, plus
 * the app version. Tapping a row opens the knowledge base in a browser, starts the live chat
 * activity with the member's email and first name, opens a mail app addressed to support, shows
 * the rating dialog, or asks the parent MainTabActivity to show the invite dialog. The browser,
 * chat and mail actions each record a usage statistics event after starting. A shared touch
 * listener dims each row while it is pressed.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppRater;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.AppUtils;

public class HelpFragment extends MainFragment {

    /**
     * Knowledge base page that openFAQUrl opens in an external browser.
     */
    private static final String FAQ_URL = "http://support.company.example/planning-help.php?id=manual6";

    private LinearLayout faqLinearLayout;
    private LinearLayout liveChatLinearLayout;
    private LinearLayout emailSupportLinearLayout;
    private LinearLayout rateAppLinearLayout;
    private LinearLayout inviteOtherLinearLayout;
    private TextView appVersionTextView;
    /**
     * Group id and licence number are passed as extras to the chat activity in
     * openChatWindowActivity.
     */
    private static final String LIVE_CHAT_GROUP_ID = "3";
    private static final String LIVE_CHAT_LICENSE_NUMBER = "YOUR_LIVECHAT_LICENSE_NUMBER";
    private static final int MENU_PRESS_ALPHA_EFFECT_DURATION_IN_MS = 150;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the view is attached by the fragment manager after it is
        // returned.
        View contentView = inflater.inflate(R.layout.help_fragment, null);
        initViews(contentView);
        trackScreen();
        return contentView;
    }

    @Override
    public void initViews(View view) {
        faqLinearLayout = (LinearLayout) view.findViewById(R.id.faq_layout);
        liveChatLinearLayout = (LinearLayout) view.findViewById(R.id.live_chat_layout);
        emailSupportLinearLayout = (LinearLayout) view.findViewById(R.id.email_support_layout);
        rateAppLinearLayout = (LinearLayout) view.findViewById(R.id.rate_velteza_layout);
        inviteOtherLinearLayout = (LinearLayout) view.findViewById(R.id.invite_others_layout);
        appVersionTextView = (TextView) view.findViewById(R.id.app_version_text_view);

        populateMenuItemsWithTextAndIcon(faqLinearLayout, R.string.knowledge_base, R.drawable.icon_knowledge_base);
        populateMenuItemsWithTextAndIcon(liveChatLinearLayout, R.string.live_chat, R.drawable.icon_live_chat_black_big);
        populateMenuItemsWithTextAndIcon(emailSupportLinearLayout, R.string.ksOptionsItemContactSupport, R.drawable.icon_help);
        populateMenuItemsWithTextAndIcon(rateAppLinearLayout, R.string.ksOptionsItemRateTheApp, R.drawable.icon_rate_black);
        populateMenuItemsWithTextAndIcon(inviteOtherLinearLayout, R.string.invite_others_to_velteza, R.drawable.icon_member_created_black);
        setAppVersion();
        setMenuItemClickListeners();
    }

    /**
     * Looks up the icon and label inside one row, so every row layout needs both help_menu view
     * ids. The label is uppercased using the default locale.
     */
    private void populateMenuItemsWithTextAndIcon(LinearLayout menuItemLinearLayout, int textStringResourceId, int iconDrawableResourceId) {
        ImageView menuIconImageView = (ImageView) menuItemLinearLayout.findViewById(R.id.help_menu_icon_image_view);
        TextView menuDescriptionTextView =  (TextView) menuItemLinearLayout.findViewById(R.id.help_menu_description_text_view);

        menuDescriptionTextView.setText(getString(textStringResourceId).toUpperCase());
        menuIconImageView.setImageResource(iconDrawableResourceId);
    }

    private void setMenuItemClickListeners() {
        faqLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFAQUrl();
            }
        });

        liveChatLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChatWindowActivity();
            }
        });

        emailSupportLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmailChooser();
            }
        });

        rateAppLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.showRateDialogNew(getContext(), null);
            }
        });

        inviteOtherLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires this fragment to be hosted by MainTabActivity. mParentActivity
                // is set in onAttach.
                MainTabActivity mainTabActivity = (MainTabActivity) mParentActivity;
                mainTabActivity.showSendInvitationDialog();
            }
        });

        // Dims a row to half opacity on press and restores it on release or cancel, so the row
        // does not stay dimmed when a scroll takes over the gesture. Returning false lets the
        // click listener still receive the touch.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        };

        faqLinearLayout.setOnTouchListener(onTouchListener);
        liveChatLinearLayout.setOnTouchListener(onTouchListener);
        emailSupportLinearLayout.setOnTouchListener(onTouchListener);
        rateAppLinearLayout.setOnTouchListener(onTouchListener);
        inviteOtherLinearLayout.setOnTouchListener(onTouchListener);
    }

    /**
     * Left empty because nothing in this fragment sends server work.
     */
    @Override
    public void onOkResponseResult(ServerResponse response) {

    }

    /**
     * Create an email intent addressed to support, and start an activity with that intent
     */
    private void showEmailChooser() {
        String recepientEmail = "support@company.example";
        // ACTION_SENDTO with a mailto URI limits the choice to email apps. The address travels in
        // the URI and the subject in an extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_email_subject));
        intent.setData(Uri.parse("mailto:" + recepientEmail));
        startActivity(intent);
        AppUsageStatisticsUtils.recordEvent("Email Support Opened");
    }

    /**
     * Open Frequently Asked Questions url in browser
     */
    private void openFAQUrl() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FAQ_URL));
        startActivity(browserIntent);
        AppUsageStatisticsUtils.recordEvent("FAQ Opened");
    }

    /**
     * Open Live Chat activity
     */
    private void openChatWindowActivity() {
        // Launches the chat activity through the context with extras for the group, the licence
        // and the visitor's email and first name, so the chat opens with the member already
        // identified.
        Intent intent = new Intent(getContext(), ChatWindowActivity.class);
        intent.putExtra("KEY_GROUP_ID", LIVE_CHAT_GROUP_ID);
        intent.putExtra("KEY_LICENCE_NUMBER", LIVE_CHAT_LICENSE_NUMBER);
        intent.putExtra("KEY_VISITOR_EMAIL", AccountUtils.getMemberEmail());
        intent.putExtra("KEY_VISITOR_NAME", AccountUtils.getMemberFirstName());
        getContext().startActivity(intent);
        AppUsageStatisticsUtils.recordEvent("Live Chat Opened");
    }

    private void setAppVersion() {
        final String appVersion = AppUtils.getApplicationVersion(getContext());
        // A null version leaves the text empty instead of filling the formatted string.
        appVersionTextView.setText(appVersion != null ? getString(R.string.app_version, appVersion) : "");
    }

}
