/*
 * Shows a device's current configuration next to an optional cloned one, the outcome of comparing
 * them and the application run state, and forwards every tap to the presenter. The presenter is
 * built in createPresenter from the intent extras and calls back through the view contract methods
 * to fill the widgets, update the start/stop button and open other screens. The widgets are the
 * BindView fields that the matching binding class assigns, and the show and update methods use
 * them directly. Credentials are asked for through a dialog fragment, and the result comes back
 * through applyAuthenticationResult to the presenter.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationcheck;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.google.android.material.button.MaterialButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.usecase.communication.UseCaseParameters;
import com.galrivio.safetyassistant.domain.application.state.ApplicationState;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.domain.model.device.DeviceDescriptor;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.wirelessconfig.configurationcheck.state.StartStopState;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.SopasUserAuthenticationDialogFragment;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.CredentialsModel;

public class ConfigurationCheckDashboardView extends BaseView<ConfigurationCheckPresenter>
    implements
    ConfigurationCheckViewContract {

  /**
   * Assigned by id from the inflated layout by the binding class, which sets them to null again on
   * unbind, so they are only usable between those two points.
   */
  @BindView(R.id.start_application_btnStartStop)
  MaterialButton btnStartStopApplication;
  @BindView(R.id.start_application_btnCancel)
  MaterialButton btnCancel;

  @BindView(R.id.start_application_clCurrentConfiguration)
  ConstraintLayout lCurrentConfig;
  @BindView(R.id.start_application_clClonedConfiguration)
  ConstraintLayout lClonedConfig;

  @BindView(R.id.start_application_txtClonedConfig)
  TextView txtIntendedConfigurationHeader;
  @BindView(R.id.start_application_txtInfo)
  TextView txtConfigurationsMatchInfo;

  @BindView(R.id.start_application_txtApplicationStateLabel)
  TextView txtApplicationState;
  @BindView(R.id.app_toolbar)
  Toolbar toolbar;

  /**
   * Click handlers ignore the clicked view and only tell the presenter what was selected; the
   * presenter decides what happens next.
   */
  private void onCurrentConfigClicked(View v) {
    this.presenter.onCurrentConfigSelected();
  }

  private void onClonedConfigClicked(View v) {
    this.presenter.onClonedConfigSelected();
  }

  private void onStartStopClicked(View v) {
    this.presenter.onStartStopSelected();
  }

  private void onCancelClicked(View v) {
    this.presenter.onCancelSelected();
  }

  @Override
  public void showApplicationState(ApplicationState applicationState) {
    // Each listed state sets both the label text and its start-side icon; any other value reaches
    // default and leaves the previous text and icon unchanged, and a null state makes the switch
    // throw a NullPointerException.
    switch (applicationState) {

      case STOPPED:
        this.txtApplicationState.setText(R.string.start_application_application_state_stopped);
        // The relative variant puts the drawable at the start edge, so it moves to the right in
        // right-to-left layouts; the zeros mean no top, end or bottom drawable.
        this.txtApplicationState.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_stop_red, 0, 0, 0);
        break;

      case RUNNING:
        this.txtApplicationState.setText(R.string.start_application_application_state_running);
        this.txtApplicationState.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_play_green, 0, 0, 0);
        break;

      case DEBUG_MODE:
        this.txtApplicationState.setText(R.string.start_application_application_state_debug);
        this.txtApplicationState.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_play_yellow, 0, 0, 0);
        break;

      case UNKNOWN:
        this.txtApplicationState.setText(R.string.start_application_application_state_unknown);
        this.txtApplicationState.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_question_grey, 0, 0, 0);
        break;

      default:
        break;
    }
  }

  @Override
  public void showCurrentConfig(ConfigurationItem item) {

    // The children are looked up inside this container on every call because the current and
    // cloned cards reuse the same list-item ids, and a lookup from the activity would return only
    // the first match.
    TextView txtName = this.lCurrentConfig.findViewById(R.id.cloning_dashboard_listitem_txtName);
    TextView txtTypeKey =
        this.lCurrentConfig.findViewById(R.id.cloning_dashboard_listitem_txtTypeKey);
    TextView txtCreatedAt =
        this.lCurrentConfig.findViewById(R.id.cloning_dashboard_listitem_txtCreatedAt);
    TextView txtSafetyChecksum =
        this.lCurrentConfig.findViewById(R.id.cloning_dashboard_listitem_txtSafetyChecksum);
    View viewDivider =
        this.lCurrentConfig.findViewById(R.id.cloning_dashboard_listitem_viewDivider);
    ImageView imgChevron =
        this.lCurrentConfig.findViewById(R.id.cloning_dashboard_listitem_imgChevron);

    txtName.setText(item.getName());
    txtTypeKey.setText(item.getTypeKey());
    txtCreatedAt.setText(item.getCreatedAt());
    txtSafetyChecksum.setText(item.getSafetyChecksum());

    // The shared list-item layout has a chevron and a divider; this card shows the chevron and
    // hides the divider.
    imgChevron.setVisibility(View.VISIBLE);
    viewDivider.setVisibility(View.GONE);
  }

  @Override
  public void showClonedConfig(ConfigurationItem item) {

    // A null cloned item hides both the card and its header, so only the current configuration
    // stays visible.
    if (item == null) {
      this.lClonedConfig.setVisibility(View.GONE);
      this.txtIntendedConfigurationHeader.setVisibility(View.GONE);
    } else {
      this.lClonedConfig.setVisibility(View.VISIBLE);
      this.txtIntendedConfigurationHeader.setVisibility(View.VISIBLE);

      TextView txtName = this.lClonedConfig.findViewById(R.id.cloning_dashboard_listitem_txtName);
      TextView txtTypeKey =
          this.lClonedConfig.findViewById(R.id.cloning_dashboard_listitem_txtTypeKey);
      TextView txtCreatedAt =
          this.lClonedConfig.findViewById(R.id.cloning_dashboard_listitem_txtCreatedAt);
      TextView txtSafetyChecksum =
          this.lClonedConfig.findViewById(R.id.cloning_dashboard_listitem_txtSafetyChecksum);
      View viewDivider =
          this.lClonedConfig.findViewById(R.id.cloning_dashboard_listitem_viewDivider);
      ImageView imgChevron =
          this.lClonedConfig.findViewById(R.id.cloning_dashboard_listitem_imgChevron);

      txtName.setText(item.getName());
      txtTypeKey.setText(item.getTypeKey());
      txtCreatedAt.setText(item.getCreatedAt());
      txtSafetyChecksum.setText(item.getSafetyChecksum());

      // Visibility is set the same way as for the current card.
      viewDivider.setVisibility(View.GONE);
      imgChevron.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void updateStartStopButton(StartStopState state) {
    Context context = getApplicationContext();
    if (context != null) {
      // Every state starts out enabled with white text; DISABLED then leaves the switch with break
      // and is overwritten by the lines after it.
      btnStartStopApplication.setEnabled(true);
      btnStartStopApplication.setTextColor(ContextCompat.getColor(context, R.color.colorWhite85));
      switch (state) {
        // START returns early with the green start look.
        case START:
          btnStartStopApplication.setIcon(
              ContextCompat.getDrawable(context, R.drawable.ic_start_white));
          btnStartStopApplication.setBackgroundColor(
              ContextCompat.getColor(context, R.color.material_button_background_green));
          btnStartStopApplication.setText(R.string.start_application_start_application);
          return;
        case DISABLED:
          // falls through to the disabled look below
          btnStartStopApplication.setIcon(
              ContextCompat.getDrawable(context, R.drawable.ic_start_white));
          btnStartStopApplication.setText(R.string.start_application_start_application);
          break;
        // Every state other than START and DISABLED shows the red stop icon, background and label.
        default:
          btnStartStopApplication.setIcon(
              ContextCompat.getDrawable(context, R.drawable.ic_stop_white));
          btnStartStopApplication.setBackgroundColor(
              ContextCompat.getColor(context, R.color.material_button_background_red));
          btnStartStopApplication.setText(R.string.start_application_stop_application);
          return;
      }
    }
    // Reached for DISABLED, and also when no application context is available.
    btnStartStopApplication.setEnabled(false);
    btnStartStopApplication.setTextColor(
        ContextCompat.getColor(context, R.color.colorGreyBtnTextDisabled));
  }

  @Override
  public void showConfigurationMatch(ConfigurationCheckPresenterImpl.CheckResult result) {

    // Same pattern as showApplicationState: the default case sets generic error text but no icon,
    // so the icon from the previous call stays.
    switch (result) {
      case different:
        this.txtConfigurationsMatchInfo.setText(R.string.start_application_checksum_comparison_failed);
        this.txtConfigurationsMatchInfo.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_status_error_red, 0, 0, 0);
        break;
      case equal:
        this.txtConfigurationsMatchInfo.setText(R.string.start_application_checksum_comparison_successful);
        this.txtConfigurationsMatchInfo.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_status_ok_green, 0, 0, 0);
        break;
      case onlyCurrent:
        this.txtConfigurationsMatchInfo.setText(R.string.start_application_checksum_comparison_no_desired_config);
        this.txtConfigurationsMatchInfo.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_info_blue, 0, 0, 0);
        break;
      default:
        this.txtConfigurationsMatchInfo.setText(R.string.general_error);
        break;
    }
  }

  @Override
  public void openConfigurationFile(String docId) {
    // Copies the device UUID from this screen's own intent onto the new intent, so the
    // configuration-file screen gets the same device; it is started without a request code, unlike
    // the selection screen.
    startActivity(new ErrorIntentFactory().createConfigurationFileIntent(this, docId)
        .putExtra(IntentExtras.EXTRA_DEVICE_UUID, getIntent().getStringExtra(IntentExtras.EXTRA_DEVICE_UUID)));
  }

  @Override
  public void openDeviceInfo(String cloudUUID) {
    startActivity(new ErrorIntentFactory().createDocumentIntent(this, cloudUUID));
  }

  @Override
  public void openDeviceDetails(DeviceDescriptor dd) {
    // Uses the same document intent as openDeviceInfo, keyed by the descriptor's doc id.
    startActivity(new ErrorIntentFactory().createDocumentIntent(this, dd.getDocId()));
  }

  @Override
  public void openConfigEditor(UseCaseParameters parameters) {
    startActivity(new ErrorIntentFactory().createConfigEditorIntent(this, parameters));
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_verify_config_start_application;
  }

  @Override
  public ConfigurationCheckPresenter createPresenter() {

    String deviceUUID = getIntent().getStringExtra(IntentExtras.EXTRA_DEVICE_UUID);
    // The cloned configuration UUID is optional and passed on as null when the extra is missing.
    String clonedConfigUUID =
        getIntent().getStringExtra(IntentExtras.EXTRA_CLONED_CONFIGURATION_UUID);

    // Only the device UUID is required; without it the screen fails at presenter creation instead
    // of later in the presenter.
    if (deviceUUID != null) {
      return new ConfigurationCheckPresenterImpl(this, deviceUUID, clonedConfigUUID);
    } else {
      throw new IllegalStateException(
          "Can not create start/stop application presenter without current device information intent");
    }
  }

  @Override
  public void showAuthenticationDialog(CredentialsModel model) {
    FragmentManager fm = getSupportFragmentManager();
    // Every call creates a new dialog fragment, which is shown under a fixed tag.
    SopasUserAuthenticationDialogFragment dlg = SopasUserAuthenticationDialogFragment.newInstance(model);

    dlg.show(fm, "sopas_authentication_dialog_fragment");
  }

  @Override
  public void applyAuthenticationResult(LoginRequest payload) {
    // The login request from the dialog is passed to the presenter unchanged.
    this.presenter.submitLoginRequest(payload);
  }

  @Override
  public void setupViews() {
    applyToolbarConfig(new ToolbarTitle(R.string.check_configuration_dashboard_toolbar_label));

    // The lambdas only wrap the private handlers above; the cancel button is wired the same way as
    // the configuration cards.
    lCurrentConfig.setOnClickListener(v -> this.onCurrentConfigClicked(v));
    lClonedConfig.setOnClickListener(v -> this.onClonedConfigClicked(v));

    btnStartStopApplication.setOnClickListener(v -> this.onStartStopClicked(v));
    btnCancel.setOnClickListener(v -> this.onCancelClicked(v));
  }
}
