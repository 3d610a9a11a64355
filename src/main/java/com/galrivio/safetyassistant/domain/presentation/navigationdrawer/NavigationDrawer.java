/*
 * Drives the side navigation menu: it inflates its layout, shows the app version, wires each menu
 * entry to an intent from the injected ErrorIntentFactory, and highlights the entry for the
 * current screen. After construction, callers set the active state, the visibility of the
 * configuration and develop-tools groups, and the DrawerLayout, and each setter redraws at once
 * from the fields. A click goes through navigateTo, which starts the activity and closes the
 * drawer. navigateTo never changes activeState itself, so the hosting screen must call
 * setActiveState for the highlight to move.
 */
package com.galrivio.safetyassistant.domain.presentation.navigationdrawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigationDrawer extends LinearLayout {
    private static final Logger logger = LoggerFactory.getLogger(NavigationDrawer.class.getSimpleName());

    @BindView(R.id.navigation_drawer_txtVersionName)
    TextView txtVersionName;

    @BindView(R.id.navigation_drawer_txtDipSwitch)
    TextView txtDipSwitch;

    @BindView(com.galrivio.dataexmachina.R.id.navigation_drawer_txtDipSwitchDetem)
    TextView txtDipSwitchDetem;

    @BindView(com.galrivio.dataexmachina.R.id.navigation_drawer_separatorViewConfigurationCloning)
    View separatorViewConfigurationCloning;
    @BindView(R.id.navigation_drawer_txtConfiguration) TextView txtConfiguration;

    @BindView(com.galrivio.dataexmachina.R.id.navigation_drawer_txtPasswordStore)
    TextView txtPasswordStore;

    @BindView(R.id.navigation_drawer_txtLegalInformation) TextView txtLegalInformation;

    @BindView(R.id.navigation_drawer_txtPrivacyPolicy)
    TextView txtPrivacyPolicy;

    @BindView(R.id.navigation_drawer_txtDevelopTools) TextView txtDevelopTools;
    @BindView(R.id.navigation_drawer_separatorViewDevelopTools) View separatorViewDevelopTools;

    @BindView(R.id.navigation_drawer_txtHomepage) TextView txtHomepage;

    /**
     * Filled by the AppComponent injection in the constructor; every click handler builds its
     * intent from it.
     */
    @Inject
    protected ErrorIntentFactory intentFactory;

    /**
     * Starts as none and is replaced only through setActiveState, which maps null to none.
     */
    private NavigationActiveState activeState = NavigationActiveState.none;
    private boolean developToolsVisible = false;
    private boolean configurationVisible = false;
    /**
     * Stays null until setDrawerLayout is called; while null, navigateTo skips closing the drawer.
     */
    private DrawerLayout drawerLayout = null;

    public NavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection runs before the layout is inflated, and it runs even in edit mode, unlike the
        // binding inside setupView.
        AppComponent.getInstance().inject(this);

        setupView(context);
    }

    /**
     * Gives the entry for activeState the active icon and color, and every other managed entry the
     * inactive ones. Example: passwordStore marks the lock entry active and the four others
     * inactive, then leaves the switch so develop tools is reset too. The privacy policy and
     * homepage entries are never touched here, so privacyPolicy, dashboard and none all land in
     * default with nothing highlighted.
     */
    private void updateActiveState() {

        switch (activeState) {
            case dipSwitch:
                setActiveIcon(txtDipSwitch, R.drawable.ic_dip_active);
                setInactiveIcon(txtDipSwitchDetem, R.drawable.ic_dip_default);
                setInactiveIcon(txtConfiguration, R.drawable.ic_plus_circle_multiple_outline_default);
                setInactiveIcon(txtPasswordStore, R.drawable.ic_lock_default);
                setInactiveIcon(txtLegalInformation, R.drawable.ic_legal_default);
                break;

            case dipSwitchDetem:
                setInactiveIcon(txtDipSwitch, R.drawable.ic_dip_default);
                setActiveIcon(txtDipSwitchDetem, R.drawable.ic_dip_active);
                setInactiveIcon(txtConfiguration, R.drawable.ic_plus_circle_multiple_outline_default);
                setInactiveIcon(txtPasswordStore, R.drawable.ic_lock_default);
                setInactiveIcon(txtLegalInformation, R.drawable.ic_legal_default);
                break;

            case wirelessConfiguration:
                setInactiveIcon(txtDipSwitch, R.drawable.ic_dip_default);
                setInactiveIcon(txtDipSwitchDetem, R.drawable.ic_dip_default);
                setActiveIcon(txtConfiguration, R.drawable.ic_plus_circle_multiple_outline_active);
                setInactiveIcon(txtPasswordStore, R.drawable.ic_lock_default);
                setInactiveIcon(txtLegalInformation, R.drawable.ic_legal_default);
                break;

            case passwordStore:
                setInactiveIcon(txtDipSwitch, R.drawable.ic_dip_default);
                setInactiveIcon(txtDipSwitchDetem, R.drawable.ic_dip_default);
                setInactiveIcon(txtConfiguration, R.drawable.ic_plus_circle_multiple_outline_default);
                setActiveIcon(txtPasswordStore, R.drawable.ic_lock_active);
                setInactiveIcon(txtLegalInformation, R.drawable.ic_legal_default);
                break;

            case legalInformation:
                setInactiveIcon(txtDipSwitch, R.drawable.ic_dip_default);
                setInactiveIcon(txtDipSwitchDetem, R.drawable.ic_dip_default);
                setInactiveIcon(txtConfiguration, R.drawable.ic_plus_circle_multiple_outline_default);
                setInactiveIcon(txtPasswordStore, R.drawable.ic_lock_default);
                setActiveIcon(txtLegalInformation, R.drawable.ic_legal_active);
                break;

            case developTools:
                setInactiveIcon(txtDipSwitch, R.drawable.ic_dip_default);
                setInactiveIcon(txtDipSwitchDetem, R.drawable.ic_dip_default);
                setInactiveIcon(txtConfiguration, R.drawable.ic_plus_circle_multiple_outline_default);
                setInactiveIcon(txtPasswordStore, R.drawable.ic_lock_default);
                setInactiveIcon(txtLegalInformation, R.drawable.ic_legal_default);
                setActiveIcon(txtDevelopTools, R.drawable.ic_develop_tools_active);
                // Returning instead of breaking skips the final line, which would otherwise
                // overwrite the develop-tools icon that was just made active.
                return;

            default:
                setInactiveIcon(txtDipSwitch, R.drawable.ic_dip_default);
                setInactiveIcon(txtDipSwitchDetem, R.drawable.ic_dip_default);
                setInactiveIcon(txtConfiguration, R.drawable.ic_plus_circle_multiple_outline_default);
                setInactiveIcon(txtPasswordStore, R.drawable.ic_lock_default);
                setInactiveIcon(txtLegalInformation, R.drawable.ic_legal_default);
        }

        // Reached by every case except developTools, so develop tools stays unhighlighted whenever
        // another state is active.
        setInactiveIcon(txtDevelopTools, R.drawable.ic_develop_tools_default);
    }

    /**
     * The configuration entry, the password store entry and their separator are shown or removed
     * together by one flag; GONE also frees their space.
     */
    private void updateConfigurationVisibility() {
        txtConfiguration.setVisibility(configurationVisible ? VISIBLE : GONE);
        txtPasswordStore.setVisibility(configurationVisible ? VISIBLE : GONE);
        separatorViewConfigurationCloning.setVisibility(configurationVisible ? VISIBLE : GONE);
    }

    /**
     * The entry and its separator switch together, as in the configuration group.
     */
    private void updateDevelopToolsVisibility() {
        txtDevelopTools.setVisibility(developToolsVisible ? VISIBLE : GONE);
        separatorViewDevelopTools.setVisibility(developToolsVisible ? VISIBLE : GONE);
    }

    /**
     * Sets res as the left icon at its own size and clears the other three drawables, since 0
     * means none, then applies the active text color.
     */
    private void setActiveIcon(TextView view, int res) {
        view.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        view.setTextColor(ContextCompat.getColor(SafetyAssistantApplication.getAppContext(), R.color.colorTextMenuActive));
    }

    /**
     * Both DIP entries open the same DIP switch intent. They differ only in the DipDeviceType
     * constant passed and the state that navigateTo compares.
     */
    private void onDipSwitchClick(Context context, View issuingView) {
        navigateTo(context,
                NavigationActiveState.dipSwitch,
                intentFactory.createDipSwitchIntent(context, DipDeviceType.deTec));
    }

    private void onDipSwitchDetemClick(Context context, View issuingView) {
        navigateTo(context,
                NavigationActiveState.dipSwitchDetem,
                intentFactory.createDipSwitchIntent(context, DipDeviceType.deTem));

    }

    private void onWirelessConfigurationClick(Context context, View issuingView) {
        navigateTo(context,
                NavigationActiveState.wirelessConfiguration,
                intentFactory.createWirelessConfigurationIntent(context));
    }

    private void onPasswordStoreClick(Context context, View issuingView) {
        navigateTo(context,
                NavigationActiveState.passwordStore,
                intentFactory.createPasswordStoreIntent(context));
    }

    private void onLegalInformationClick(Context context, View issuingView) {
        navigateTo(context,
                NavigationActiveState.legalInformation,
                intentFactory.createLegalInformationIntent(context));
    }

    private void onPrivacyPolicyClick(Context context, View issuingView) {
        navigateTo(context,
                NavigationActiveState.privacyPolicy,
                intentFactory.createPrivacyPolicyIntent(context));
    }

    private void onDevelopToolsClick(Context context, View issuingView) {
        navigateTo(context,
                NavigationActiveState.developTools,
                intentFactory.createDevelopToolsIntent(context));
    }

    /**
     * Each lambda captures the constructor's context, so every activity is started from that
     * context. The log line runs during construction, when activeState is still none.
     */
    private void setupClickListener(Context context) {

        logger.debug("NavigationDrawer click setup - activestate: " + activeState + " isLinked: " + activeState.getLinkedState());

        txtDipSwitch.setOnClickListener(v -> onDipSwitchClick(context, v));
        txtDipSwitchDetem.setOnClickListener(v -> onDipSwitchDetemClick(context, v));
        txtConfiguration.setOnClickListener(v -> onWirelessConfigurationClick(context, v));
        txtPasswordStore.setOnClickListener(v -> onPasswordStoreClick(context, v));
        txtLegalInformation.setOnClickListener(v -> onLegalInformationClick(context, v));
        txtPrivacyPolicy.setOnClickListener(v -> onPrivacyPolicyClick(context, v));
        txtDevelopTools.setOnClickListener(v -> onDevelopToolsClick(context, v));
        txtHomepage.setOnClickListener(v -> onHomepageClick(context, v));
    }

    @SuppressLint("SetTextI18n")
    private void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this as root and attachToRoot true, the inflated views become children of the
        // drawer, and view is the drawer itself.
        View view = inflater.inflate(R.layout.view_navigation_drawer, this, true);

        // In a layout editor preview only the layout is inflated. Binding, the version lookup and
        // the listeners are skipped, so the bound fields stay null there.
        if (!isInEditMode()) {
            ButterKnife.bind(this, view);
            // A clickable view consumes the touches it receives, so taps that land between entries
            // do not reach views underneath the drawer.
            setClickable(true);

            try {

                // Reads the version name of this app's own package. On NameNotFoundException the
                // label shows a fallback string and a warning is logged, so construction does not
                // fail.
                PackageInfo pInfo = SafetyAssistantApplication.getAppContext().getPackageManager().getPackageInfo(SafetyAssistantApplication.getAppContext().getPackageName(), 0);
                txtVersionName.setText(pInfo.versionName);
            } catch (PackageManager.NameNotFoundException ex) {
                txtVersionName.setText(R.string.navigation_drawer_not_available);
                logger.warn("Could not get PackageInfo for package: " + SafetyAssistantApplication.getAppContext().getPackageName(), ex);
            }

            setupClickListener(context);

            // These run after binding because all three write to bound views. With the default
            // fields they hide both optional groups and highlight nothing.
            updateDevelopToolsVisibility();
            updateConfigurationVisibility();
            updateActiveState();
        }
    }

    /**
     * Passes none as the target state. The browser therefore opens whenever the active state is
     * not none, and when it is none, only while none stays linked.
     */
    private void onHomepageClick(Context context, View view) {
        navigateTo(context,
                NavigationActiveState.none,
                intentFactory.createBrowserIntent(getResources().getString(R.string.navigation_drawer_link_homepage_url)));
    }

    private void setInactiveIcon(TextView view, int res) {
        view.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        view.setTextColor(ContextCompat.getColor(SafetyAssistantApplication.getAppContext(), R.color.colorTextMenuInactive));
    }

    /**
     * Example: with activeState passwordStore and its linked flag cleared, tapping the lock entry
     * does nothing. Tapping legal information in that state starts its activity and closes the
     * drawer from the start edge, if a DrawerLayout was given.
     */
    private void navigateTo(Context context, NavigationActiveState state, Intent intent) {
        // A click on the currently active entry is ignored unless that state is linked
        if (activeState != state || state.getLinkedState()) {

            logger.debug("NavigationDrawer process click on active state: " + state + " -> start activity");

            context.startActivity(intent);
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Stores the flag and redraws at once, so it works whether it is called before or after the
     * drawer is shown.
     */
    public void setConfigurationVisible(boolean visible) {
        configurationVisible = visible;
        updateConfigurationVisibility();
    }

    public void setDevelopToolsVisible(boolean visible) {
        developToolsVisible = visible;
        updateDevelopToolsVisibility();
    }

    /**
     * Null is treated as none. The highlight is recomputed right away, but the linked flag of any
     * state is left as it was.
     */
    public void setActiveState(NavigationActiveState state) {
        logger.debug("NavigationDrawer activeState set: " + state);
        activeState = (state == null) ? NavigationActiveState.none : state;
        updateActiveState();
    }

    /**
     * Returns the drawer so the call can be chained.
     */
    public NavigationDrawer setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        return this;
    }
}
