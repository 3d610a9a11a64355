/*
 * Draws the header picture of a light-grid device on the scan dashboard from a DetemHeaderData
 * snapshot: the receiver or active stick, the sender stick, muting arms, up to four coloured
 * beams, a top indicator and two status icons. The constructor inflates the layout into this view
 * and binds the ImageView fields, so setContent works only after construction has finished.
 * setContent then walks the data once, choosing drawables, sizes and margins. A short stick
 * shrinks each stick height and several top margins by the same pixel offset, and the private
 * helpers pick beam and status images and apply left and top margins where the layout allows them.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.graphics.detem;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.common.view.color.BeamColor;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.base.ScanDashboardHeaderGraphics;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.lightgrid.detem.DetemHeaderData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetemScanDashboardHeaderGraphics extends ScanDashboardHeaderGraphics {
    private static final Logger logger = LoggerFactory.getLogger(DetemScanDashboardHeaderGraphics.class.getSimpleName());

    /**
     * Each of these fields is filled by ButterKnife from the inflated layout during setupView and
     * stays null until then.
     */
    @BindView(R.id.scan_dashboard_header_detecm_imgTopIndicatorColor)
    ImageView imgTopIndicator;
    @BindView(R.id.scan_dashboard_header_detecm_imgReceiver)
    ImageView imgReceiver;
    @BindView(R.id.scan_dashboard_header_detem_imgActive)
    ImageView imgActive;
    /**
     * Beam 1 is bound to the view with the light-grid id, and it is the only beam whose width and
     * height setContent sets.
     */
    @BindView(R.id.scan_dashboard_header_detecm_imgLightGrid)
    ImageView imgLightBeam1;
    @BindView(R.id.scan_dashboard_header_detem_imgLightBeam2)
    ImageView imgLightBeam2;
    @BindView(R.id.scan_dashboard_header_detem_imgLightBeam3)
    ImageView imgLightBeam3;
    @BindView(R.id.scan_dashboard_header_detem_imgLightBeam4)
    ImageView imgLightBeam4;
    @BindView(R.id.scan_dashboard_header_detecm_imgSender)
    ImageView imgSender;
    @BindView(R.id.scan_dashboard_header_detecm_imgReceiverStatusIcon)
    ImageView imgReceiverStatus;
    @BindView(R.id.scan_dashboard_header_detecm_imgSenderStatusIcon)
    ImageView imgSenderStatus;
    @BindView(R.id.scan_dashboard_header_detecm_imgMutingArmsActive)
    ImageView imgMutingArmsActive;
    @BindView(R.id.scan_dashboard_header_detecm_imgMutingArmsPassive)
    ImageView imgMutingArmsPassive;

    public DetemScanDashboardHeaderGraphics(Context context) {
        super(context);
        // Inflating and binding here means every bound field exists before any setContent call
        // dereferences it.
        setupView(context);
    }

    public DetemScanDashboardHeaderGraphics setContent(DetemHeaderData data) {
        // The offset is subtracted from stick heights and top margins for a short stick and is 0
        // otherwise. For example, with a 200 px default stick height and a 40 px difference, a
        // short receiver and sender become 160 px tall.
        int shorterDistance = data.isShortStick() ? getResources().getDimensionPixelOffset(R.dimen.stick_size_difference) : 0;
        logger.debug("Set DetecmScanDashboardHeaderGraphics content");
        // ImgReceiver
        imgReceiver.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.default_stick_height) - shorterDistance;
        // The variant picks the receiver image. Core uses its own drawable, and lt_muting hides
        // the receiver and shows the active muting stick in its place. Every other variant chooses
        // extended or classic by receiver type and by stick length.
        switch (data.getDeviceVariant()) {
            case core:
                imgReceiver.setImageResource(data.isShortStick() ? R.drawable.receiver_core_short : R.drawable.receiver_core);
                break;
            case lt_muting:
                imgReceiver.setVisibility(View.GONE);
                imgActive.setVisibility(View.VISIBLE);
                // The active stick has its own base height but shrinks by the same short-stick
                // offset as the other sticks.
                imgActive.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.detem_muting_active_stick_height) - shorterDistance;
                if (data.isShortStick()) {
                    imgActive.setImageResource(R.drawable.active_muting_two_beams);
                } else {
                    imgActive.setImageResource(R.drawable.active_muting_four_beams);
                }
                break;
            default:
                if (data.isShortStick()) {
                    imgReceiver.setImageResource(data.getReceiverType() == ReceiverType.extended ? R.drawable.receiver_extended_short : R.drawable.receiver_classic_short);
                } else {
                    imgReceiver.setImageResource(data.getReceiverType() == ReceiverType.extended ? R.drawable.receiver_extended : R.drawable.receiver_classic);
                }
                break;
        }
        if (data.isReceiverDimmed()) {
            // Alpha 127 of 255 draws the image at about half opacity. Both receiver-side views are
            // dimmed because either of them may be the visible one.
            imgReceiver.setImageAlpha(127);
            imgActive.setImageAlpha(127);
        }

        // imgTopIndicator
        setTopIndicator(imgTopIndicator, data.getTopIndicatorColor(), data.getTopIndicatorMode());

        // imgSender/Transmitter
        imgSender.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.default_stick_height) - shorterDistance;
        // Short sticks get two-beam images and long sticks four-beam images, each with a muting
        // variant chosen by hasMuting.
        if (data.isShortStick()) {
            imgSender.setImageResource(data.hasMuting() ? R.drawable.passive_muting_two_beams : R.drawable.passive_two_beams);
        } else {
            imgSender.setImageResource(data.hasMuting() ? R.drawable.passive_muting_four_beams : R.drawable.passive_four_beams);
        }
        if (data.isSenderDimmed()) {
            imgSender.setImageAlpha(127);
        }

        // imgMutingArms
        if (data.hasLeftMutingArm()) {
            // Arm images follow which arms are present: both arms, the left arm only, or, in the
            // branch below, the right arm only.
            if (data.hasRightMutingArm()) {
                imgMutingArmsActive.setImageResource(R.drawable.muting_arm_active_both);
                imgMutingArmsPassive.setImageResource(R.drawable.muting_arm_passive_both);
            } else {
                imgMutingArmsActive.setImageResource(R.drawable.muting_arm_active_left);
                imgMutingArmsPassive.setImageResource(R.drawable.muting_arm_passive_left);
            }
        } else {
            if (data.hasRightMutingArm()) {
                imgMutingArmsActive.setImageResource(R.drawable.muting_arm_active_right);
                imgMutingArmsPassive.setImageResource(R.drawable.muting_arm_passive_right);
            } else {
                // With neither arms nor muting, both arm views are hidden. With muting but no
                // arms, the "none" drawables are shown instead.
                if (!data.hasMuting()) {
                    imgMutingArmsActive.setVisibility(View.GONE);
                    imgMutingArmsPassive.setVisibility(View.GONE);
                } else {
                    imgMutingArmsActive.setImageResource(R.drawable.muting_arm_active_none);
                    imgMutingArmsPassive.setImageResource(R.drawable.muting_arm_passive_none);
                }
            }
        }

        // imgLightBeams
        ViewGroup.LayoutParams lightBeamLayoutParams = imgLightBeam1.getLayoutParams();
        // Only beam 1's layout params receive the fixed beam size here; the other beams keep
        // whatever size the layout gives them.
        lightBeamLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.detem_beam_height);
        lightBeamLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.detem_beam_width);
        // A short stick places beams 1 and 2 at their own top margins and raises both muting-arm
        // views by shorterDistance. A long stick repositions only beam 1.
        if (data.isShortStick()) {
            setMarginsFromDimens(imgLightBeam1, R.dimen.detem_beam_margin_left, R.dimen.detem_short_stick_first_beam_margin_top);
            setMarginsFromDimens(imgLightBeam2, R.dimen.detem_beam_margin_left, R.dimen.detem_short_stick_second_beam_margin_top);
            setMargins(imgMutingArmsActive,
                    getResources().getDimensionPixelSize(R.dimen.detem_muting_active_arm_margin_left),
                    getResources().getDimensionPixelSize(R.dimen.detem_muting_active_arm_margin_top) - shorterDistance);
            setMargins(imgMutingArmsPassive,
                    getResources().getDimensionPixelSize(R.dimen.detem_muting_passive_arm_margin_left),
                    getResources().getDimensionPixelSize(R.dimen.detem_muting_passive_arm_margin_top) - shorterDistance);
        } else {
            setMarginsFromDimens(imgLightBeam1, R.dimen.detem_beam_margin_left, R.dimen.detem_long_stick_first_beam_margin_top);
        }
        // Each beam colour must be non-null, because setBeamColor switches on it.
        setBeamColor(imgLightBeam1, data.getBeam1Color());
        setBeamColor(imgLightBeam2, data.getBeam2Color());
        setBeamColor(imgLightBeam3, data.getBeam3Color());
        setBeamColor(imgLightBeam4, data.getBeam4Color());

        // imgReceiverStatus/Transmitter
        setStatusIcon(imgReceiverStatus, data.getReceiverStatus());
        setStatusIcon(imgSenderStatus, data.getSenderStatus());
        // Only the receiver status icon is repositioned. Its top margin follows the stick offset,
        // and with muting its left margin comes from the muting-arm dimension instead of the
        // default.
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.default_receiver_status_icon_margin_left);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.default_receiver_status_icon_margin_top) - shorterDistance;
        if (data.hasMuting())
            marginLeft = getResources().getDimensionPixelSize(R.dimen.detem_muting_arm_receiver_status_icon_margin_left);
        setMargins(imgReceiverStatus, marginLeft, marginTop);
        // Returning this lets callers chain calls on the configured view.
        return this;
    }

    /**
     * Maps the four known colours to beam drawables and hides the view for any other value. A null
     * colour makes the enum switch throw NullPointerException.
     */
    private void setBeamColor(ImageView img, BeamColor color) {
        switch (color) {
            case green:
                img.setImageResource(R.drawable.light_beam_green);
                break;
            case yellow:
                img.setImageResource(R.drawable.light_beam_yellow);
                break;
            case red:
                img.setImageResource(R.drawable.light_beam_red);
                break;
            case grey:
                img.setImageResource(R.drawable.light_beam_grey);
                break;
            default:
                img.setVisibility(View.GONE);
        }
    }

    /**
     * Only error and warning get an icon. Any other level, including null, hides the icon, since
     * the comparisons are by reference and never dereference level.
     */
    private void setStatusIcon(ImageView icon, StatusLevel level) {
        if (level == StatusLevel.error) {
            icon.setImageResource(R.drawable.ic_status_error_red);
        } else if (level == StatusLevel.warning) {
            icon.setImageResource(R.drawable.ic_status_warning_yellow);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    private void setMarginsFromDimens(View view, int leftResId, int topResId) {
        // Both dimensions are resolved through the application context's resources rather than
        // this view's, and then passed to setMargins.
        Resources res = SafetyAssistantApplication.getAppContext().getResources();
        setMargins(view, res.getDimensionPixelSize(leftResId), res.getDimensionPixelSize(topResId));
    }

    /**
     * Set view margins to view (if possible) and request view layout after changes
     *
     * @param view    to set margins to
     * @param leftPx  left margin
     * @param topPx   top margin
     */
    private void setMargins(View view, int leftPx, int topPx) {
        // Views whose parent uses plain LayoutParams are left unchanged. Otherwise the right and
        // bottom margins are reset to 0, and requestLayout makes the new margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginParams.setMargins(leftPx, topPx, 0, 0);
            view.requestLayout();
        }
    }

    private void setupView(Context context) {
        // With attachToRoot set to true, the inflated layout becomes children of this view, so the
        // bind call below finds the ids inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_scan_dashboard_header_graphics_detecm, this, true);
        // This fills every @BindView field; a missing or mistyped view fails here rather than
        // later in setContent.
        ButterKnife.bind(this, view);
    }
}
