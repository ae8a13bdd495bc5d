/*
 * Base screen for switching on a single monitor. It reads a MonitorKey from the "monitor_id_arg"
 * argument, looks up that monitor's state in MonitorStateManager, and fills the header, glyph, two
 * detail texts and button label from MonitorViewProvider by state name. The submit button calls
 * onSubmit, which is empty here; subclasses override it. They use the protected monitorId and
 * monitorState and switch between showProgress and showContent around their asynchronous work.
 */
package com.quataza.websecurity.logdogui.monitorsetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.monitors.MonitorViewProvider;
import com.quataza.websecurity.logdogui.views.CustomFontTextView;

public class EnableMonitorFragment extends BaseFragment {

    private TextView headerTitle;
    private View headerBack;

    private CustomFontTextView enableIcon;
    private TextView enableTitle;
    private TextView enableText;
    private TextView submitButton;

    private RelativeLayout progressLayout;
    private View mainContent;
    private View rootView;

    /**
     * Both fields are set in onCreateView, so they are ready before the submit button can be
     * tapped.
     */
    protected MonitorKey monitorId;
    protected IMonitorState monitorState;

    public EnableMonitorFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.monitor_enable_service_layout, container, false);
        progressLayout = (RelativeLayout) rootView.findViewById(AppResources.Id.progress_bar_layout);
        ((TextView)progressLayout.findViewById(AppResources.Id.progress_bar_text)).setText(getContext().getResources().getString(AppResources.StringIds.loading));
        progressLayout.setVisibility(View.GONE);

        headerTitle = (TextView) rootView.findViewById(AppResources.Id.header_title);
        headerBack = rootView.findViewById(AppResources.Id.header_back);
        enableIcon = (CustomFontTextView) rootView.findViewById(AppResources.Id.enable_monitor_icon);
        enableTitle = (TextView) rootView.findViewById(AppResources.Id.enable_monitor_title);
        enableText = (TextView) rootView.findViewById(AppResources.Id.enable_monitor_text);
        submitButton = (TextView) rootView.findViewById(AppResources.Id.enable_monitor_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        mainContent = rootView.findViewById(AppResources.Id.enable_monitor_main_content);
        // The arguments must carry a MonitorKey under this exact name. The subclasses' newInstance
        // factories store it there.
        monitorId = (MonitorKey) getArguments().getSerializable("monitor_id_arg");
        monitorState = MonitorStateManager.getInstance().getMonitorState(monitorId);

        // The provider maps one state name to five texts. Title, glyph and details one to three go
        // to the header, icon, title, body and button, in that order.
        MonitorViewProvider monitorViewProvider = UiContext.getInstance().getResources();
        String stateName = monitorState.getMonitorStateName();

        headerTitle.setText(monitorViewProvider.getTitle(stateName));
        enableIcon.setText(monitorViewProvider.getMonitorGlyph(stateName));
        enableTitle.setText(monitorViewProvider.getDetailOne(stateName));
        enableText.setText(monitorViewProvider.getDetailTwo(stateName));
        submitButton.setText(monitorViewProvider.getDetailThree(stateName));

        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });
        // The screen starts with the content visible and the progress layout hidden.
        showContent();
        return rootView;
    }

    protected void onSubmit(){

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * showProgress and showContent are exact opposites. After either call, exactly one of the main
     * content and the progress layout is visible.
     */
    protected void showProgress() {
        mainContent.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    protected void showContent() {
        mainContent.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Pops unconditionally and reports the back as handled. There is no listener notification
     * here, unlike the feedback screen.
     */
    @Override
    public boolean canPop() {
        popFragment();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
