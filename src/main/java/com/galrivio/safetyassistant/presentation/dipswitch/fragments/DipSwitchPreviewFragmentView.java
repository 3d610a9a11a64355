/*
 * Shows one DIP switch setting inside a fragment. A presenter is built from the serialized
 * DipSwitchSetting in the arguments, and it calls back into showPreview, updateDipValues,
 * showErrors and refreshContent. Those calls fill one or two preview images, a RecyclerView of DIP
 * groups driven by DipGroupAdapter, a list of error stripes and a subtitle stripe. Clicks on
 * previews, tagged views and error stripes go to the host activity only when it implements the
 * matching callback interface; otherwise they are dropped. dipGroupAdapter exists only after
 * setupViews, and the previews exist only after showPreview, so values pushed before then reach
 * fewer receivers.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.fragments;

import static com.galrivio.safetyassistant.navigation.IntentExtras.INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.core.ui.dipswitch.BaseDipPreview;
import com.galrivio.safetyassistant.core.ui.dipswitch.ClassicDipPreview;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipPreview;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipPreviewFactory;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchDefinition;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipValueMap;
import com.galrivio.safetyassistant.core.ui.dipswitch.LargeDipPreview;
import com.galrivio.safetyassistant.domain.presentation.bluetriplestripe.SubtitleStripe;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripe;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripeModel;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.presentation.dip.adapter.DipGroupAdapter;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;
import com.galrivio.safetyassistant.presentation.infoblock.fragments.RecyclerClickListener;

import java.io.Serializable;
import java.util.Collection;

public class DipSwitchPreviewFragmentView
        extends MvpFragment<DipSwitchFragmentPresenter>
        implements DipSwitchPreviewFragmentContract, View.OnClickListener, ErrorStripe.OnErrorStripeClickListener
{

    private static final Logger LOG = LoggerFactory.getLogger(DipSwitchPreviewFragmentView.class.getSimpleName());
    //region - Instances
    private DipGroupAdapter dipGroupAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Assigned only for non-classic receivers in showPreview and null otherwise, which is why
     * updateDipValues checks it before each write.
     */
    private DipPreview largePreview;
    /**
     * Assigned by showPreview for both receiver types; until then it is null and value updates
     * skip it.
     */
    private DipPreview smallPreview;
    /**
     * Receives every value map in updateDipValues and turns an error stripe model into the row and
     * column used by onStripeClicked; a null from either lookup stops the navigation.
     */
    private final DipErrorLocator errorLocator = new DipErrorLocator();
    //endregion

    //region - Views
    @BindView(R.id.dipswitch_overview_classic_preview)
    ImageView classicOnlyPreviewImg;

    /**
     * Visible only for non-classic receivers, where it gets the systemplug drawable and backs the
     * LargeDipPreview.
     */
    @BindView(R.id.dipswitch_overview_preview)
    ImageView largePreviewImg;

    /**
     * Backs a ClassicDipPreview for both receiver types; this class never changes its visibility.
     */
    @BindView(R.id.dipswitch_overview_preview2)
    ImageView smallPreviewImg;

    @BindView(R.id.dipswitch_overview_rclrMenu)
    RecyclerView rclrContent;

    /**
     * Emptied and refilled on each showErrors call, and hidden when there is nothing to show.
     */
    @BindView(R.id.dipswitch_overview_llErrorContainer)
    LinearLayout llErrorContainer;

    /**
     * addSubtitleStripe appends to this container without clearing it, so each showPreview call
     * adds one more stripe.
     */
    @BindView(R.id.dipswitch_overview_llSubtitleStripeContainer)
    LinearLayout llSubtitleStripeContainer;
    //endregion


    private int getSubtitleCaptionRes(DipDeviceType deviceType, ReceiverType receiverType) {
        // Picks the caption string: deTem and deTec split on classic versus extended receiver,
        // smartBoxDetection ignores the receiver, and any other pair falls back to
        // general_not_available; for example deTec with extended yields the detec4 SP2 caption.
        switch (deviceType)
        {
            case deTem:
            {
                switch (receiverType)
                {
                    case classic:
                        return R.string.subtitle_caption_dip_switch_device_detem_SP1;
                    case extended:
                        return R.string.subtitle_caption_dip_switch_device_detem_SP2;
                    default:
                        return R.string.general_not_available;
                }
            }
            // Every path in the deTem block returns, so control never falls through into this
            // case.
            case deTec:
            {
                switch (receiverType)
                {
                    case classic:
                        return R.string.subtitle_caption_dip_switch_device_detec4_SP1;
                    case extended:
                        return R.string.subtitle_caption_dip_switch_device_detec4_SP2;
                    default:
                        return R.string.general_not_available;
                }
            }
            case smartBoxDetection:
                return R.string.subtitle_caption_dip_switch_device_detec_smart_box_detection;
            default:
                // Unlisted device types break out and reach the shared fallback below.
                break;
        }
        return R.string.general_not_available;

    }

    /**
     * Makes the container visible and appends a stripe with the default DIP icon and the caption
     * chosen for this device and receiver pair.
     */
    private void addSubtitleStripe(DipDeviceType deviceType, ReceiverType receiverType) {
        llSubtitleStripeContainer.setVisibility(View.VISIBLE);
        SubtitleStripe stripe = new SubtitleStripe(getContext());
        stripe.setIcon(R.drawable.ic_dip_default);
        stripe.setLabelText(getSubtitleCaptionRes(deviceType,receiverType));
        llSubtitleStripeContainer.addView(stripe);
    }

    /**
     * Stores the setting as a Serializable under INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING;
     * createPresenter reads it back from the same key, so the two must stay in step.
     */
    public static DipSwitchPreviewFragmentView newInstance(DipSwitchSetting dipSwitchSetting)
    {
        DipSwitchPreviewFragmentView dipSwitchFragment = new DipSwitchPreviewFragmentView();

        Bundle args = new Bundle();
        args.putSerializable(INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING,dipSwitchSetting);
        dipSwitchFragment.setArguments(args);
        return dipSwitchFragment;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_systemplug;
    }

    //region - Override MvpFragment
    @Override
    public DipSwitchFragmentPresenterImpl createPresenter()
    {
        // A missing bundle and a value of the wrong type end the same way: finishActivity runs and
        // no presenter is returned; both cases log the same message.
        Bundle args = getArguments();
        if(args == null)
        {
            LOG.warn("Wrong data type given for key INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING, finishing");
            finishActivity();
            return null;
        }
        Serializable ser = args.getSerializable(INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING);

        // This also rejects a missing key, because getSerializable then yields null and null fails
        // instanceof.
        if(!(ser instanceof DipSwitchSetting))
        {
            LOG.warn("Wrong data type given for key INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING, finishing");
            finishActivity();
            return null;
        }
        // The presenter is handed this view as its contract, so its callbacks arrive in the
        // methods below.
        return new DipSwitchFragmentPresenterImpl(this, (DipSwitchSetting) ser );
    }

    //endregion


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement DipSwitchPreviewFragmentHost or attaching fails; the navigation
        // callbacks used elsewhere are only optional.
        if(!(context instanceof DipSwitchPreviewFragmentHost))
        {
            throw new IllegalArgumentException("Activity does not implement IDipSwitchPreviewFragmentHostActivity");
        }
    }

    @Override
    public void setupViews()
    {
        // One listener serves all three preview images; onClick tells them apart by identity.
        largePreviewImg.setOnClickListener(this);
        smallPreviewImg.setOnClickListener(this);
        classicOnlyPreviewImg.setOnClickListener(this);
        dipGroupAdapter = new DipGroupAdapter();
        FragmentActivity activity = getActivity();
        // The group navigation callback is optional: without it the adapter gets no callback and
        // only a debug line is logged.
        if (activity instanceof DipGroupNavigationCallback) {
            dipGroupAdapter.setNavigationCallback( (DipGroupNavigationCallback) activity );
        } else {
            LOG.debug("activity {} does not provide navigation callback for clicking on DIP groups", activity);
        }

        // The layout manager is built on the application context, while the touch listener below
        // uses the fragment's context.
        layoutManager = new LinearLayoutManager(SafetyAssistantApplication.getAppContext());
        rclrContent.setLayoutManager(layoutManager);
        rclrContent.setAdapter(dipGroupAdapter);
        // RecyclerClickListener is given the adapter so touches on items can be routed through it.
        rclrContent.addOnItemTouchListener(new RecyclerClickListener(getContext(), rclrContent, dipGroupAdapter));
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();

        // Preview images open the preview; other clicked views carry their DIP switch key as tag
        if (v == smallPreviewImg || v == largePreviewImg || v == classicOnlyPreviewImg){
            // Without a PreviewNavigationCallback host, a click on a preview does nothing.
            if (activity instanceof PreviewNavigationCallback) {
                PreviewNavigationCallback callback = (PreviewNavigationCallback) activity;
                callback.onPreviewClicked();
            }
        } else {
            // A view without a tag yields null and is ignored below; a tag of another type would
            // fail this cast with ClassCastException.
            DipSwitchKey dipSwitchKey = (DipSwitchKey) v.getTag();
            if (activity instanceof DipGroupNavigationCallback && dipSwitchKey != null) {
                ((DipGroupNavigationCallback) activity).onDipGroupClicked(dipSwitchKey);
            }
        }


    }

    /**
     * Leaves through onBackPressed; when getActivity returns null nothing happens.
     */
    public void finishActivity() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void showErrors(Collection<ErrorStripeModel> models) {
        // Old stripes go first so repeated calls replace the list instead of adding to it.
        llErrorContainer.removeAllViews();

        if (models.isEmpty()) {
            llErrorContainer.setVisibility(View.GONE);
        }
        else {
            llErrorContainer.setVisibility(View.VISIBLE);
            for (ErrorStripeModel model : models) {
                // Each stripe reports its clicks to onStripeClicked on this fragment.
                ErrorStripe stripe = new ErrorStripe(getContext()).bind(model).setListener(this);
                llErrorContainer.addView(stripe);
            }
        }
    }

    @Override
    public void refreshContent() {
        // Depends on setupViews having created the adapter.
        dipGroupAdapter.refresh();
    }


    @Override
    public void updateDipValues(DipValueMap dipValues)
    {
        // The adapter, both previews and the error locator get the same map; a preview that
        // showPreview has not yet created is skipped for every key.
        dipGroupAdapter.setDipValues(dipValues);

        for(DipSwitchKey key : dipValues.keySet()) {
            if (largePreview != null) {
                largePreview.setDipValue(key, dipValues.getDipValue(key));
            }

            if (smallPreview != null) {
                smallPreview.setDipValue(key, dipValues.getDipValue(key));
            }
        }

        errorLocator.setDipValues( dipValues );
    }

    @Override
    public void onStripeClicked(ErrorStripeModel model)
    {
        FragmentActivity activity = getActivity();
        // Navigation needs both coordinates to resolve and the host to implement
        // ErrorNavigationCallback; otherwise the click is dropped.
        Integer row = errorLocator.getRow(model);
        Integer column = errorLocator.getColumn(model);
        if (activity instanceof ErrorNavigationCallback && row != null && column != null) {
            ((ErrorNavigationCallback) activity).showErrorAt(row, column);
        }
    }

    @Override
    public void showPreview(ReceiverType receiverType, DipDeviceType dipDeviceType, DipSwitchDefinition dipSwitchDefinition) {
        // Classic receivers get only the small ClassicDipPreview. Other receivers get a
        // non-interactive LargeDipPreview on the systemplug drawable and a ClassicDipPreview, both
        // built from one factory.
        boolean isClassicReceiver = ReceiverType.classic == receiverType;

        if (isClassicReceiver) {
            smallPreview = new ClassicDipPreview(smallPreviewImg, DipPreviewFactory.forDeviceType(dipDeviceType), dipSwitchDefinition);
        } else {
            largePreviewImg.setImageResource(R.drawable.systemplug);
            DipPreviewFactory previewFactory = DipPreviewFactory.forDeviceType(dipDeviceType);
            BaseDipPreview largeDipPreview = new LargeDipPreview(largePreviewImg, previewFactory, dipSwitchDefinition);
            largeDipPreview.setInteractive(false);
            largePreview = largeDipPreview;
            smallPreview = new ClassicDipPreview(smallPreviewImg, previewFactory, dipSwitchDefinition);
        }

        // Exactly one of the two images is shown: an extended receiver, for example, hides
        // classicOnlyPreviewImg and shows largePreviewImg.
        classicOnlyPreviewImg.setVisibility(isClassicReceiver ? View.VISIBLE : View.GONE);
        largePreviewImg.setVisibility(isClassicReceiver ? View.GONE : View.VISIBLE);
        // Each call adds another stripe, because the container is not cleared first.
        addSubtitleStripe(dipDeviceType, receiverType);
    }

}
