package com.galrivio.safetyassistant.presentation.main.sort;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.common.ui.model.SortOrder;
import com.galrivio.safetyassistant.common.ui.model.SortType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sort-choice dialog. Whatever type and order it holds when it closes is reported to the host
 * activity, if that activity implements OnSortChangedListener.
 */
public class DialogFragmentSort extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger(DialogFragmentSort.class);

    @BindView(R.id.dialog_sort_imgDateAscending)
    ImageView imgDateAscending;
    @BindView(R.id.dialog_sort_imgDateDescending)
    ImageView imgDateDescending;
    @BindView(R.id.dialog_sort_imgNameAscending)
    ImageView imgNameAscending;
    @BindView(R.id.dialog_sort_imgNameDescending)
    ImageView imgNameDescending;
    @BindView(R.id.dialog_sort_layoutDateAscending)
    LinearLayout layoutDateAscending;
    @BindView(R.id.dialog_sort_layoutDateDescending)
    LinearLayout layoutDateDescending;
    @BindView(R.id.dialog_sort_layoutNameAscending)
    LinearLayout layoutNameAscending;
    @BindView(R.id.dialog_sort_layoutNameDescending)
    LinearLayout layoutNameDescending;
    /**
     * These defaults apply only when the fragment has no arguments. Arguments passed to
     * newInstance replace them in onCreateView.
     */
    private SortType sortType = SortType.date;
    private SortOrder sortOrder = SortOrder.ascending;

    /**
     * Create a new instance of the {@link DialogFragmentSort} and set the SortOrder
     *
     * @param sortType  The currently selected {@link SortType}
     * @param sortOrder The currently selected {@link SortOrder}
     * @return The created Fragment
     */
    public static DialogFragmentSort newInstance(SortType sortType, SortOrder sortOrder) {
        // The selection travels in the arguments bundle rather than in fields, so it is still
        // there when the framework recreates the fragment.
        DialogFragmentSort dialog = new DialogFragmentSort();

        Bundle arguments = new Bundle();
        // These keys must match the ones read back in onCreateView.
        arguments.putSerializable("sort_type", sortType);
        arguments.putSerializable("sort_order", sortOrder);
        dialog.setArguments(arguments);

        logger.debug("createInstance: SortOrder: " + sortOrder + " SortType: " + sortType);

        return dialog;
    }

    // onClick listener for the layouts where the sort order and type are determined.
    private void onDateAscendingClicked(View view) {
        // Set the state before dismiss(): onDismiss reads these fields to report the choice.
        sortType = SortType.date;
        sortOrder = SortOrder.ascending;
        updateSortIcons();
        dismiss();
    }

    // onClick listener for the layouts where the sort order and type are determined.
    private void onDateDescendingClicked(View view) {
        sortType = SortType.date;
        sortOrder = SortOrder.descending;
        updateSortIcons();
        dismiss();
    }

    // onClick listener for the layouts where the sort order and type are determined.
    private void onNameAscendingClicked(View view) {
        sortType = SortType.name;
        sortOrder = SortOrder.ascending;
        updateSortIcons();
        dismiss();
    }

    // onClick listener for the layouts where the sort order and type are determined.
    private void onNameDescendingClicked(View view) {
        sortType = SortType.name;
        sortOrder = SortOrder.descending;
        updateSortIcons();
        dismiss();
    }

    /**
     * INVISIBLE keeps the icon's space in the layout, so the rows do not shift when the check mark
     * moves.
     */
    private void setIconVisible(ImageView image, boolean visible) {
        image.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * At most one of the four icons is visible: the one matching the current type and order.
     * sortType and sortOrder must be non-null here, because equals is called on them.
     */
    private void updateSortIcons() {
        setIconVisible(imgDateAscending, sortType.equals(SortType.date) && sortOrder.equals(SortOrder.ascending));
        setIconVisible(imgDateDescending, sortType.equals(SortType.date) && sortOrder.equals(SortOrder.descending));
        setIconVisible(imgNameAscending, sortType.equals(SortType.name) && sortOrder.equals(SortOrder.ascending));
        setIconVisible(imgNameDescending, sortType.equals(SortType.name) && sortOrder.equals(SortOrder.descending));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_sort, container, false);
        // Binding must happen before any of the bound fields below are used.
        ButterKnife.bind(this, view);

        // place the dialog at the top of the screen
        if (getDialog().getWindow() != null) {
            // Gravity TOP makes params.y an offset from the top edge. In this case it is 30 pixels
            // below it.
            getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.y = 30;
            getDialog().getWindow().setAttributes(params);
        }

        // check with which parameters we were called and set the sort order and type accordingly
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Arguments override the field defaults. A key missing from the bundle yields null
            // here.
            sortOrder = (SortOrder) arguments.get("sort_order");
            sortType = (SortType) getArguments().get("sort_type");
            logger.debug("Dialog received SortOrder: " + sortOrder + " SortType: " + sortType);
        } else {
            logger.warn("Empty arguments - use default values for sortOrder (" + sortOrder +
                    ") and sortType (" + sortType + ")");
        }

        // Each row picks one type/order pair and closes the dialog right away.
        layoutDateAscending.setOnClickListener(this::onDateAscendingClicked);
        layoutDateDescending.setOnClickListener(this::onDateDescendingClicked);
        layoutNameAscending.setOnClickListener(this::onNameAscendingClicked);
        layoutNameDescending.setOnClickListener(this::onNameDescendingClicked);

        // Run after the arguments are read, so the initial icon reflects the passed selection
        // rather than the defaults.
        updateSortIcons();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface di) {
        // Closing the dialog without tapping a row, for example with back, still reports the
        // current values, which are then the initial ones. A host that does not implement the
        // listener gets no callback.
        super.onDismiss(di);
        FragmentActivity parent = getActivity();

        // when the dialog is dismissed it gives back the new parameters through onSortChanged
        if (parent instanceof OnSortChangedListener) {
            ((OnSortChangedListener) parent).onSortChanged(sortType, sortOrder);
        }
    }

    /**
     * Callback interface for the dialog
     */
    public interface OnSortChangedListener {

        /**
         * Reacts on the selected sort order
         *
         * @param sortType  The new selected {@link SortType}
         * @param sortOrder The new selected {@link SortOrder}
         */
        void onSortChanged(SortType sortType, SortOrder sortOrder);
    }
}
