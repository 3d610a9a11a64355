/*
 * Shows the signal quality of a two-beam or four-beam setup as one image and one text per beam.
 * newInstance stores a DetemBeamStatusDescription in the fragment arguments. createPresenter reads
 * it back under the same key and passes it, together with this view, to DetemBeamStatusPresenter.
 * setupViews hides both beam groups, and showDescription then reveals one group, picked by the
 * size of the beam signal list, and fills that group's views through bindBeamSignal. The fourteen
 * view fields are assigned and cleared by DetemBeamStatusFragmentView_ViewBinding.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.detem;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BasePresenter;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.device.detem.model.status.beam.DetemBeamStatusDescription;
import com.galrivio.safetyassistant.entity.sensor.signal.BeamSignal;

import java.util.List;

public class DetemBeamStatusFragmentView extends MvpFragment<BasePresenter> implements DetemBeamStatusView
{
    /**
     * Each Group toggles the visibility of every view it references in the layout, so one
     * setVisibility call shows or hides a whole beam set.
     */
    @BindView(R.id.detem_beam_status_2beamGroup)
    Group beamGroup2;
    @BindView(R.id.detem_beam_status_4beamGroup)
    Group beamGroup4;

    /**
     * The two-beam views: the 1of2 pair gets list position 0 and the 2of2 pair gets position 1.
     */
    @BindView(R.id.detem_beam_status_imgBeam1of2)
    ImageView imgBeam1of2;
    @BindView(R.id.detem_beam_status_txtBeam1of2)
    TextView txtBeam1of2;
    @BindView(R.id.detem_beam_status_imgBeam2of2)
    ImageView imgBeam2of2;
    @BindView(R.id.detem_beam_status_txtBeam2of2)
    TextView txtBeam2of2;

    /**
     * The four-beam views: beam n of 4 gets list position n-1.
     */
    @BindView(R.id.detem_beam_status_imgBeam1of4)
    ImageView imgBeam1of4;
    @BindView(R.id.detem_beam_status_txtBeam1of4)
    TextView txtBeam1of4;
    @BindView(R.id.detem_beam_status_imgBeam2of4)
    ImageView imgBeam2of4;
    @BindView(R.id.detem_beam_status_txtBeam2of4)
    TextView txtBeam2of4;
    @BindView(R.id.detem_beam_status_imgBeam3of4)
    ImageView imgBeam3of4;
    @BindView(R.id.detem_beam_status_txtBeam3of4)
    TextView txtBeam3of4;
    @BindView(R.id.detem_beam_status_imgBeam4of4)
    ImageView imgBeam4of4;
    @BindView(R.id.detem_beam_status_txtBeam4of4)
    TextView txtBeam4of4;

    /**
     * @param description Knowledge about what to show (i.e. the beam count)
     * @return FragmentView to handle the presentation
     */
    public static DetemBeamStatusFragmentView newInstance(DetemBeamStatusDescription description)
    {
        DetemBeamStatusFragmentView view = new DetemBeamStatusFragmentView();

        // The description travels in the arguments Bundle, which the framework keeps when it
        // recreates the fragment. The key must match the one read in createPresenter.
        Bundle arguments = new Bundle();
        arguments.putSerializable("argument_description", description);
        view.setArguments(arguments);

        return view;
    }

    @Override
    public BasePresenter createPresenter()
    {
        // getArguments() returns null unless newInstance or setArguments ran first. The cast
        // relies on the stored value being a DetemBeamStatusDescription.
        DetemBeamStatusDescription descriptionFromArgument =
                (DetemBeamStatusDescription) getArguments().getSerializable("argument_description");
        return new DetemBeamStatusPresenter(this, descriptionFromArgument);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_detem_beam_status;
    }

    // both beam groups stay hidden until a description is shown
    @Override
    public void setupViews()
    {
        beamGroup2.setVisibility(View.GONE);
        beamGroup4.setVisibility(View.GONE);
    }

    /**
     * Set data and ui for each beam depending on the beam count.
     *
     * @param description Description to show
     */
    @Override
    public void showDescription(DetemBeamStatusDescription description)
    {
        List<BeamSignal> beamSignalList = description.getBeamSignals();
        // Any size other than 2 takes the four-beam branch, which reads positions 0 to 3. The list
        // must then hold at least four entries; a list of three throws IndexOutOfBoundsException
        // at get(3). Entries beyond the fourth are ignored.
        if (beamSignalList.size() == 2)
        {
            // Only the matching group is made visible. The other one keeps the GONE state set in
            // setupViews.
            beamGroup2.setVisibility(View.VISIBLE);
            bindBeamSignal(beamSignalList.get(0), txtBeam1of2, imgBeam1of2);
            bindBeamSignal(beamSignalList.get(1), txtBeam2of2, imgBeam2of2);
        }
        else
        {
            beamGroup4.setVisibility(View.VISIBLE);
            bindBeamSignal(beamSignalList.get(0), txtBeam1of4, imgBeam1of4);
            bindBeamSignal(beamSignalList.get(1), txtBeam2of4, imgBeam2of4);
            bindBeamSignal(beamSignalList.get(2), txtBeam3of4, imgBeam3of4);
            bindBeamSignal(beamSignalList.get(3), txtBeam4of4, imgBeam4of4);
        }
    }

    /**
     * A null signal gives the beam-off image. veryGood, good and weak each get their own image and
     * text. The switch throws NullPointerException if getSignalQuality() returns null, so a signal
     * object must always carry a quality.
     */
    private void bindBeamSignal(BeamSignal beamSignal, TextView txtBeamAtDetem,
                                ImageView imgBeamAtDetem)
    {
        if (beamSignal == null)
        {
            imgBeamAtDetem.setImageResource(R.drawable.detem_beamstatus_beam_off);
            txtBeamAtDetem.setText(R.string.sopas_beam_status_no_signal);
        }
        else
        {
            switch (beamSignal.getSignalQuality())
            {
                case veryGood:
                    imgBeamAtDetem.setImageResource(R.drawable.detem_beamstatus_beam_very_good);
                    txtBeamAtDetem.setText(R.string.sopas_beam_status_very_good_signal);
                    break;
                case good:
                    imgBeamAtDetem.setImageResource(R.drawable.detem_beamstatus_beam_good);
                    txtBeamAtDetem.setText(R.string.sopas_beam_status_good_signal);
                    break;
                case weak:
                    imgBeamAtDetem.setImageResource(R.drawable.detem_beamstatus_beam_weak);
                    txtBeamAtDetem.setText(R.string.sopas_beam_status_weak_signal);
                    break;
                // Every other quality shows the insufficient image but the same no-signal text as
                // a null signal, so only the image tells the two cases apart.
                default:
                    imgBeamAtDetem.setImageResource(R.drawable.detem_beamstatus_beam_insufficient);
                    txtBeamAtDetem.setText(R.string.sopas_beam_status_no_signal);
            }
        }
    }
}
