/*
 * One info block page: a list of block items in a RecyclerView plus a container of extra stripes.
 * The description arrives as a fragment argument, is handed to the presenter in createPresenter,
 * and comes back through bindDescription, which fills the adapter and records the block label.
 * Link clicks and edit-text requests from the adapter are passed up to the host activity through
 * callback interfaces, and are only logged if the activity is missing or does not implement them.
 * The list scroll position is saved in onPause and restored when the views are set up again.
 */
package com.galrivio.safetyassistant.presentation.infoblock.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockDescription;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockEditTextCallback;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLink;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLinkCallback;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeContainer;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.presentation.infoblock.adapter.InfoBlockAdapter;
import com.galrivio.safetyassistant.presentation.infoblock.adapter.InfoBlockAdapterListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class InfoBlockFragmentView
        extends MvpFragment<InfoBlockFragmentPresenter>
        implements InfoBlockFragmentContract,
                   InfoBlockAdapterListener
{
    private static final Logger LOG = LoggerFactory.getLogger(InfoBlockFragmentView.class.getSimpleName());
    /**
     * Created anew in each setupViews call; bindDescription needs it to exist, so views must be
     * set up before data is bound.
     */
    private InfoBlockAdapter adapter;

    @BindView(R.id.listitem_infoblock_fragment_rclrContent)
    RecyclerView rclrContent;

    @BindView(R.id.listitem_infoblock_fragment_llExtraContainer)
    DeviceExtraStripeContainer deviceExtraStripeContainer;

    private LinearLayoutManager layoutManager;
    /**
     * Scroll state of this fragment's list, kept per instance across view recreation.
     */
    private Parcelable savedLayoutManagerState;
    /**
     * Stays null until bindDescription runs, so a link followed before that carries a null label.
     */
    private String blockLabel;

    /**
     * The key used here must match the one read back in createPresenter.
     */
    public static InfoBlockFragmentView newInstance(InfoBlockDescription data)
    {
        InfoBlockFragmentView fragment = new InfoBlockFragmentView();
        Bundle arguments = new Bundle();
        arguments.putSerializable("argument_description", data);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Passes a link to the parent activity, which has to implement the InfoBlockLinkCallback interface.
     *
     * @param link Link to follow
     * @see InfoBlockLinkCallback#onInfoBlockLink(InfoBlockLink, String)
     */
    public void requestLinkNavigation(InfoBlockLink link)
    {
        try
        {
            // If the activity does not implement the interface, the cast throws ClassCastException
            // and the catch below handles it.
            InfoBlockLinkCallback topActivityCallback = (InfoBlockLinkCallback) getActivity();
            if (topActivityCallback == null)
            {
                // Throwing here sends a detached fragment into the same catch and log path as a
                // wrong activity type.
                throw new NullPointerException("Parent activity is null");
            }
            topActivityCallback.onInfoBlockLink(link, blockLabel);
        }
        catch (NullPointerException | ClassCastException e)
        {
            LOG.error("Activity of InfoBlockFragment does not implemnt interface IInfoBlockLinkCallback -> cannot follow link with label " + link.toString(), e);
        }
    }

    /**
     * Asks the parent activity, which has to implement the InfoBlockEditTextCallback interface, to edit a text.
     *
     * @param labelId string resource id of the label of the text
     * @see InfoBlockEditTextCallback#onEditTextCallback(int)
     */
    public void requestEditText(int labelId)
    {
        try
        {
            InfoBlockEditTextCallback topActivityCallback = (InfoBlockEditTextCallback) getActivity();
            if (topActivityCallback == null)
            {
                throw new NullPointerException("Parent activity is null");
            }
            topActivityCallback.onEditTextCallback(labelId);
        }
        catch (NullPointerException | ClassCastException e)
        {
            // The label resource is resolved through the application context only to make the log
            // message readable.
            String labelForLogging = SafetyAssistantApplication.getAppContext().getString(labelId);
            LOG.error("Activity of InfoBlockFragment does not implemnt interface IInfoBlockEditTextCallback -> cannot edit text with label " + labelForLogging, e);
        }
    }

    @Override
    public void onEditTextCallback(int labelId)
    {
        // Requests from the adapter are not handled here but forwarded to the host activity.
        requestEditText(labelId);
    }

    /**
     * Returning an empty Bundle lets createPresenter read the argument without a null check; the
     * description itself is then null.
     */
    private Bundle getArgumentsOrEmpty()
    {
        Bundle arguments = getArguments();
        if (arguments == null)
        {
            arguments = new Bundle();
        }
        return arguments;
    }

    @Override
    public void setExtraStripes(List<DeviceExtraStripeItem> itemList)
    {
        deviceExtraStripeContainer.setDeviceExtraStripeDescriptionList(itemList);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_infoblock;
    }

    @Override
    public void onLinkClicked(InfoBlockLink link)
    {
        requestLinkNavigation(link);
    }

    @Override
    public void onPause()
    {
        // Saved on pause rather than when the view is destroyed, so the scroll position survives
        // page changes in the pager while the fragment instance lives.
        savedLayoutManagerState = rclrContent.getLayoutManager().onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void setupViews()
    {
        adapter = new InfoBlockAdapter();
        adapter.setListener(this);

        // The application context is used for the layout manager, which does not keep a reference
        // to the activity.
        layoutManager = new LinearLayoutManager(SafetyAssistantApplication.getAppContext());
        rclrContent.setLayoutManager(layoutManager);
        rclrContent.setAdapter(adapter);

        // Item touches go through RecyclerClickListener with the adapter as its target, in
        // addition to the adapter's own listener.
        rclrContent.addOnItemTouchListener(new RecyclerClickListener(getContext(), rclrContent, adapter));

        // The layout manager has to be attached before the restore; on the first setup there is no
        // saved state and the list starts at the top.
        if (savedLayoutManagerState != null)
        {
            rclrContent.getLayoutManager().onRestoreInstanceState(savedLayoutManagerState);
        }
    }

    @Override
    public void bindDescription(InfoBlockDescription data)
    {
        blockLabel = data.getLabel();
        adapter.setItems(data.getItems());
    }

    @Override
    public InfoBlockFragmentPresenter createPresenter()
    {
        Bundle arguments = getArgumentsOrEmpty();
        // A missing argument yields null here, and the presenter is built with it.
        InfoBlockDescription data = (InfoBlockDescription) arguments.getSerializable("argument_description");

        return new InfoBlockFragmentPresenterImpl(this, data);
    }
}
