/*
 * A form where the user picks one of three data choices with radio buttons: the standard dataset,
 * a single variable given by a numeric index, or an additional dataset chosen from a spinner. Each
 * change is turned into an enum value or a short and passed to the host activity through
 * EnterNfcDashboardCallback. When one of the last two choices is active, two more spinners are
 * shown for sender/receiver and cascade type. setupViews registers the listeners, checks the
 * standard choice and fills every spinner with enum constant names, so each handler can turn the
 * selected text back into an enum with valueOf. The callback is set only in onAttach, and every
 * handler uses it.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.dashboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.domain.datasets.additional.AdditionalDatasetType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcDashboardCallback;

/**
 * The fragment is itself the radio group listener and the text watcher, so setupViews registers it
 * with "this".
 */
public class EnterNfcDashboardFragmentView extends MvpFragment<EnterNfcDashboardPresenter> implements EnterNfcDashboardView, RadioGroup.OnCheckedChangeListener, TextWatcher {
    private static final Logger LOG = LoggerFactory.getLogger(EnterNfcDashboardFragmentView.class);

    @BindView(R.id.enter_nfc_radioGroup)
    RadioGroup radioGroup;

    @BindView(R.id.enter_nfc_radioStandardDataset)
    RadioButton radioStandardDataset;

    @BindView(R.id.enter_nfc_linearSopasIndex)
    LinearLayout linearSopasIndex;

    @BindView(R.id.enter_nfc_radioSingleVariable)
    RadioButton radioSingleVariable;

    @BindView(R.id.enter_nfc_radio_single_variable_editSopasIndex)
    EditText editSopasIndex;

    @BindView(R.id.enter_nfc_radioAdditionalDataset)
    RadioButton radioAdditionalDataset;

    @BindView(R.id.enter_nfc_radio_additional_dataset_spinnerAdditionalDatasetType)
    Spinner spinnerAdditionalDatasetType;

    @BindView(R.id.enter_nfc_radio_spinnerSenderReceiverType)
    Spinner spinnerSenderReceiverType;

    @BindView(R.id.enter_nfc_radio_spinnerCascadeType)
    Spinner spinnerCascadeType;

    @BindView(R.id.enter_nfc_linearDeviceType)
    LinearLayout linearDeviceType;

    /**
     * Set in onAttach only when the host activity implements EnterNfcDashboardCallback; otherwise
     * it stays null.
     */
    private EnterNfcDashboardCallback listener;

    public static EnterNfcDashboardFragmentView newInstance() {
        return new EnterNfcDashboardFragmentView();
    }


    /**
     * Reads the selected spinner text and turns it back into an AdditionalDatasetType with
     * valueOf. This works only because setupViews fills the spinner with the enum's own names. A
     * null selection means nothing is chosen, and then nothing is sent.
     */
    private void handleAdditionalDatasetSelected() {

        String spinnerAdditionalDatasetTypeValue = (String) spinnerAdditionalDatasetType.getSelectedItem();
        if (spinnerAdditionalDatasetTypeValue != null) {
            AdditionalDatasetType additionalDatasetType = AdditionalDatasetType.valueOf(spinnerAdditionalDatasetTypeValue);
            // Only this handler checks the application debug flag before it logs.
            if (SafetyAssistantApplication.isDebugLogging()) {
                LOG.debug("Choose additional dataset - index: " + additionalDatasetType);
            }
            listener.selectAdditionalDataset(additionalDatasetType);
        }
    }

    /**
     * Same pattern as the dataset handler: the spinner text is a CascadeType name, for example
     * "guest1" becomes CascadeType.guest1.
     */
    private void handleCascadeTypeSelected() {
        String spinnerCascadeTypeValue = (String) spinnerCascadeType.getSelectedItem();
        if (spinnerCascadeTypeValue != null) {
            CascadeType cascadeType = CascadeType.valueOf(spinnerCascadeTypeValue);
            LOG.debug("Choose cascadeType: " + cascadeType);
            listener.selectCascadeType(cascadeType);
        }
    }

    /**
     * Same pattern for SenderReceiverType, whose spinner offers "receiver" and "sender".
     */
    private void handleSenderReceiverSelected() {
        String spinnerSenderReceiverTypeValue = (String) spinnerSenderReceiverType.getSelectedItem();
        if (spinnerSenderReceiverTypeValue != null) {
            SenderReceiverType senderReceiverType = SenderReceiverType.valueOf(spinnerSenderReceiverTypeValue);
            LOG.debug("Choose senderReceiverType: " + senderReceiverType);
            listener.selectSenderReceiverType(senderReceiverType);
        }
    }

    /**
     * Runs after every edit of the index field and again when the single variable button gets
     * checked. Examples: "12" sends 12, and "-5" sends -5, because Short.valueOf accepts a sign.
     */
    private void handleSopasIndexChanged() {
        String sopasIndexString = editSopasIndex.getText().toString();
        // Empty text counts as index 0. Text outside the short range, e.g. "40000", makes
        // Short.valueOf throw NumberFormatException, and such text sends nothing.
        short sopasIndex;
        try {
            sopasIndex = sopasIndexString.isEmpty() ? 0 : Short.valueOf(sopasIndexString);
        } catch (NumberFormatException e) {
            LOG.debug("Ignoring invalid single variable index: " + sopasIndexString);
            return;
        }
        listener.selectSingleVariable(sopasIndex);
        LOG.debug("Choose single variable - index: " + sopasIndex);
    }


    /**
     * clearCheck first fires onCheckedChanged with -1, which reaches the default branch and does
     * nothing. setChecked then fires it again with the button's id, so only one selection is sent.
     */
    private void checkExclusively(final RadioButton checkedRadioButton) {
        radioGroup.clearCheck();
        checkedRadioButton.setChecked(true);
    }

    @Override
    public EnterNfcDashboardPresenter createPresenter() {
        // The presenter gets this view as its view.
        return new EnterNfcDashboardPresenterImpl(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EnterNfcDashboardCallback) {
            listener = (EnterNfcDashboardCallback) context;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Forwards the index whatever radio button is checked, so typing in the field sends
        // selectSingleVariable even while another choice is active.
        handleSopasIndexChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enter_nfc_dashboard;
    }

    /**
     * Single variable and additional dataset both show the device type panel and break out of the
     * switch, so the current sender/receiver and cascade values are sent after the main choice.
     * The standard dataset hides all extra panels and returns before those two handlers run.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.enter_nfc_radioSingleVariable:
                linearSopasIndex.setVisibility(View.VISIBLE);
                linearDeviceType.setVisibility(View.VISIBLE);
                spinnerAdditionalDatasetType.setVisibility(View.GONE);
                handleSopasIndexChanged();
                break;
            case R.id.enter_nfc_radioAdditionalDataset:
                linearSopasIndex.setVisibility(View.GONE);
                linearDeviceType.setVisibility(View.VISIBLE);
                spinnerAdditionalDatasetType.setVisibility(View.VISIBLE);
                handleAdditionalDatasetSelected();
                break;
            case R.id.enter_nfc_radioStandardDataset:
                LOG.debug("Choose standardset");
                linearSopasIndex.setVisibility(View.GONE);
                spinnerAdditionalDatasetType.setVisibility(View.GONE);
                linearDeviceType.setVisibility(View.GONE);
                // The standard dataset is passed on as an additional dataset selection of null.
                listener.selectAdditionalDataset(null);
                return;
            // Also catches the -1 that clearCheck reports when no button is checked.
            default:
                return;
        }

        // Sender/receiver goes out first, then cascade type, each read from its spinner's current
        // selection.
        handleSenderReceiverSelected();
        handleCascadeTypeSelected();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void setupViews() {
        // Listeners are registered before the initial check, so checking the standard dataset
        // button already calls selectAdditionalDataset(null).
        radioGroup.setOnCheckedChangeListener(this);

        editSopasIndex.addTextChangedListener(this);

        checkExclusively(radioStandardDataset);
        linearSopasIndex.setVisibility(View.GONE);
        spinnerAdditionalDatasetType.setVisibility(View.GONE);

        linearDeviceType.setVisibility(View.GONE);

        // The entries must be exact enum names, because handleAdditionalDatasetSelected parses
        // them with valueOf. A new constant that should be offered has to be listed here.
        String[] additionalDatasetSpinnerArray = new String[]{
                AdditionalDatasetType.dataset_1_host.name(),
                AdditionalDatasetType.dataset_2_guest1.name(),
                AdditionalDatasetType.dataset_3_guest2.name()
        };

        // Only this first adapter checks for a missing activity. The later adapters call
        // getActivity() again without a check.
        FragmentActivity context = getActivity();
        if (context == null) {
            throw new RuntimeException("Cannot create EnterNfcDashboardFragmentView, activity is null");
        }

        ArrayAdapter<String> arrayAdapterAdditionalDatasetType = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, additionalDatasetSpinnerArray);
        arrayAdapterAdditionalDatasetType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdditionalDatasetType.setAdapter(arrayAdapterAdditionalDatasetType);
        // Starts on the first entry, dataset_1_host. The item listener is attached only after this
        // call.
        spinnerAdditionalDatasetType.setSelection(0);
        spinnerAdditionalDatasetType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                handleAdditionalDatasetSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { /* do nothing */ }
        });

        // Index 0, "host", is the first cascade type shown.
        String[] cascadeTypeSpinnerArray = new String[]{
                CascadeType.host.name(),
                CascadeType.guest1.name(),
                CascadeType.guest2.name(),
        };
        ArrayAdapter<String> arrayAdapterCascadeType = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, cascadeTypeSpinnerArray);
        arrayAdapterCascadeType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCascadeType.setAdapter(arrayAdapterCascadeType);
        spinnerCascadeType.setSelection(0);
        spinnerCascadeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                handleCascadeTypeSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { /* do nothing */ }
        });

        // Receiver is listed first, so it is the first sender/receiver value shown.
        String[] senderReceiverTypeSpinnerArray = new String[]{
                SenderReceiverType.receiver.name(),
                SenderReceiverType.sender.name(),
        };
        ArrayAdapter<String> arrayAdapterSenderReceiverType = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, senderReceiverTypeSpinnerArray);
        arrayAdapterSenderReceiverType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSenderReceiverType.setAdapter(arrayAdapterSenderReceiverType);
        spinnerSenderReceiverType.setSelection(0);
        spinnerSenderReceiverType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                handleSenderReceiverSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { /* do nothing */ }
        });
    }
}
