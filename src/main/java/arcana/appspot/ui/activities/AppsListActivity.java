/*
 * Hosts the main screen: two tabbed app lists (runnable apps and all apps) in a ViewPager, a
 * details pane that replaces the tabs, a header that switches between a title and a search field,
 * and a selection panel for batch actions. Input from the search box, voice recognition, toolbar
 * icons, popup menus and the back and menu keys is routed to paired calls on both list fragments,
 * so filtering, sorting, view mode and selection stay in step across the tabs. The currentScreen
 * field and the visibility of the header, search and selection views form the shared state that
 * handleBack reads to decide what to close first. onCreate must build the fragments before the
 * pager, and it registers two broadcast receivers that onDestroy unregisters. onResume consumes
 * pending notification requests and starts the rating prompt timer.
 */
package arcana.appspot.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import arcana.appspot.AppChangeReceiver;
import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.apps.AppManager;
import arcana.appspot.apps.SortOrder;
import arcana.appspot.apps2.AppScope;
import arcana.appspot.apps2.ScreenType;
import arcana.appspot.apps2.SelectionMode;
import arcana.appspot.apps2.ViewMode;
import arcana.appspot.apps.adapter.Refreshable;
import arcana.appspot.apps.fragment.AllAppsFragment;
import arcana.appspot.apps.fragment.AppDetailsFragment;
import arcana.appspot.apps.fragment.AppsListFragment;
import arcana.appspot.apps.fragment.RunnableAppsFragment;
import arcana.appspot.ui.helper.FragmentNavigator;
import arcana.appspot.ui.helper.MessageDisplay;
import arcana.appspot.popup.CategoryListener;
import arcana.appspot.popup.ListingCallback;
import arcana.appspot.popup.MainMenuListener;
import arcana.appspot.popup.PopupManager;
import arcana.appspot.popup.SelectionCallback;
import arcana.appspot.ui.rating.RatingManager;
import arcana.appspot.share.AppNavigator;
import arcana.appspot.share.ShareManager;
import arcana.appspot.share.ShareType;
import arcana.appspot.share.ShortcutManager;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.ui.autocomplete.ASAutoCompleteTextView;
import arcana.appspot.ui.autocomplete.AutoCompleteCallback;
import arcana.appspot.util.IntegrityCheck;
import arcana.appspot.util.Logger;
import arcana.appspot.util.RootChecker;
import arcana.appspot.util.Utils;
import arcana.appspot.util.uninstall.UninstallManager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity has all solution of interface.<br>
 * It has all controls now.
 */
public class AppsListActivity extends AppCompatActivity implements AutoCompleteCallback, MainMenuListener, ListingCallback, CategoryListener, Refreshable, SelectionCallback {
    /**
     * Log tag used by every Logger call in this activity; it equals the simple class name.
     */
    private final static String TAG = AppsListActivity.class.getSimpleName();

    /**
     * Time in milliseconds of the previous back press that reached the exit step of handleBack.
     * Starting at 0 means the first such press always shows the hint instead of exiting, because
     * the current clock is far more than 1500 ms past 0.
     */
    private long lastBackPressTime = 0;

    /* App bar, View pager and Tabs */
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TabLayout tabLayout;

    /* Apps selection and header views */
    private View headersPanel = null;
    /**
     * headerTitle and headerSearch are shown one at a time, and isSearchVisible reads
     * headerSearch's visibility to decide whether search mode is on.
     */
    private View headerTitle = null;
    private View headerSearch = null;
    /**
     * Swapped with headersPanel by showSelectionPanel and showHeaderPanel, so only one of the two
     * panels is visible at a time.
     */
    private View selectionPanel = null;

    private Button microphoneButton = null;
    protected ASAutoCompleteTextView searchTextView;
    private View clearButton = null;

    private Button menuButton = null;

    /**
     * Created lazily in onResume once menuController exists, and null until then, which is why the
     * rating timer methods check for null.
     */
    private RatingManager ratingManager = null;
    private PopupManager menuController = null;
    /**
     * Monitor held by startVoiceRecognition, so concurrent calls build and launch the recognizer
     * intent one after another.
     */
    private Object speechLock = new Object();

    /**
     * These initial instances are replaced by initFragments in onCreate, so only the instances
     * created there are the ones added to the pager.
     */
    private AllAppsFragment allAppsFragment = new AllAppsFragment(this);
    private RunnableAppsFragment runnableAppsFragment = new RunnableAppsFragment(this);
    private AppDetailsFragment detailsFragment = new AppDetailsFragment(this);

    // Current screen
    private ScreenType currentScreen = ScreenType.ApplicationsList;

    /* Stored preferences */
    private PreferenceStore preferenceStore = null;

    /**
     * Reloads both lists when the custom refresh action arrives. It is registered in onCreate and
     * unregistered in onDestroy, so it only acts while the activity exists.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();

            Logger.info(TAG, "Received Action: " + strAction);
            // Empty or null actions are ignored, and the comparison ignores case, so any casing of
            // the action name triggers the refresh.
            if ((Utils.isEmptyString(strAction) == false) && (strAction != null)) {
                if (strAction.equalsIgnoreCase("ASACTION_REFRESH_APP_LISTS_FORCE")) {
                    // Refresh lists
                    refreshAll();
                }
            }
        }
    };

    // Receiver for app changes.
    private AppChangeReceiver appChangeReceiver = new AppChangeReceiver();

    /**
     * Disable selection in both lists.
     */
    private void disableSelection() {
        // - Disable Selection in all apps.
        allAppsFragment.refreshAdapters();
        // Both fragments leave selection together, so isSelectionMode, which is true when either
        // one is selecting, becomes false.
        allAppsFragment.endSelection();

        // - Disable Selection in the Runnable.
        runnableAppsFragment.refreshAdapters();
        runnableAppsFragment.endSelection();
    }

    /**
     * Enable selection in both lists.
     */
    private void enableSelection() {
        // - Enable Selection in the All.
        allAppsFragment.startSelection();
        // Selection starts in both tabs at once, so switching tabs keeps the same mode. Each
        // adapter is refreshed after startSelection, so the refresh sees the new mode.
        allAppsFragment.refreshAdapters();

        // - Enable Selection in the Runnable.
        runnableAppsFragment.startSelection();
        runnableAppsFragment.refreshAdapters();
    }

    /**
     * Setup tabs.
     *
     * @param viewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        // Tab order follows the order of the addFragment calls: the runnable list becomes page 0
        // and the all-apps list page 1. TabLayout later takes its titles from this adapter.
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());

        // initFragments sets both fields just before this runs in onCreate, so both checks pass.
        // The runnable fragment is flagged as started because page 0 is shown first, and the
        // all-apps fragment starts unflagged; getVisibleList reads these flags to pick the list on
        // screen.
        if (runnableAppsFragment != null) {
            String tabTitle = getString(R.string.header_tab_runnable_txt);
            adapter.addFragment(runnableAppsFragment, tabTitle);

            // Mark as started fragment
            runnableAppsFragment.setStarted(true);
        }

        if (allAppsFragment != null) {
            String tabTitle = getString(R.string.header_tab_all_txt);
            adapter.addFragment(allAppsFragment, tabTitle);

            // Mark as started fragment
            allAppsFragment.setStarted(false);
        }

        // The adapter must be attached before tabLayout.setupWithViewPager in onCreate, which
        // builds one tab per adapter page.
        viewPager.setAdapter(adapter);
        // Keeps the started flags in step with the page the user selects; the scroll callbacks are
        // left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // When the selected position equals the code of the runnable scope, the
                    // runnable fragment becomes the started one, and any other position marks the
                    // all-apps fragment as started. The scope codes are therefore expected to
                    // match the page order set by addFragment.
                    if (position == AppScope.Runnable.getCode()) {
                        allAppsFragment.setStarted(false);
                        runnableAppsFragment.setStarted(true);
                    } else {
                        allAppsFragment.setStarted(true);
                        runnableAppsFragment.setStarted(false);
                    }

                    // These checks only log. The started flag alone decides which list
                    // getVisibleList returns.
                    if (allAppsFragment.isStarted()) {
                        Logger.debug(TAG, "fragmentAppsAll currently shown");
                    }

                    if (runnableAppsFragment.isStarted()) {
                        Logger.debug(TAG, "fragmentAppsRunnable currently shown");
                    }
                } catch (Exception e) {
                    // Any exception from the flag updates is logged and swallowed, so a page
                    // change does not propagate an error.
                    Logger.errorWithThrowable(TAG, "viewPager:: onPageSelected:", e);
                }
            }
        });
    }

    /**
     * Display the Apps lists screen.
     */
    private void showAppsList() {
        // Reverses showDetails: it hides the details container, shows the tabs and sets
        // currentScreen back, so handleBack and openMainMenu treat the screen as the list again.
        final View detailsFragmentContainer = findViewById(R.id.details_fragment_container);
        detailsFragmentContainer.setVisibility(View.GONE);

        final View tabsScreen = findViewById(R.id.tabs_screen);
        tabsScreen.setVisibility(View.VISIBLE);

        currentScreen = ScreenType.ApplicationsList;

        // If a list was still in selection mode when details were opened, the selection panel is
        // shown again in place of the header.
        if (isSelectionMode()) {
            showSelectionPanel();
        }
    }

    /**
     * Display main menu.
     */
    private void openMainMenu() {
        // Any pending rating prompt is dismissed before the menu opens. The menu only appears on
        // the list screen, so the menu key and button do nothing while details are shown.
        stopRatingTimer();

        if (currentScreen == ScreenType.ApplicationsList) {
            menuController.showMainMenu(this, menuButton);
        }
    }

    /**
     * Close search section and disable selection. Also and show title and clean search text.
     */
    private void closeSearch() {
        // Leaving search also ends selection in both lists, empties the search text through
        // setSearchText, swaps the header back to the title and hides the keyboard.
        disableSelection();

        setSearchText("");

        headerTitle.setVisibility(View.VISIBLE);
        headerSearch.setVisibility(View.GONE);

        hideSoftKeyboard();
    }

    /**
     * Create fragments.
     */
    private void initFragments() {
        // Called in onCreate before setupViewPager. Each call replaces all three fragments, so it
        // must run before the pager adapter receives them.
        allAppsFragment = new AllAppsFragment(this);
        runnableAppsFragment = new RunnableAppsFragment(this);
        detailsFragment = new AppDetailsFragment(this);
    }

    /**
     * Close the app properly.
     */
    private void exitApp() {
        // A pending toast, such as the double-back hint, is cancelled before finish so it does not
        // stay on screen after the activity closes.
        MessageDisplay md = MessageDisplay.getInstance(getApplicationContext());
        md.cancelToast();

        // Close the app.
        finish();
    }

    /**
     * Filter the apps in both lists.
     *
     * @param constraint
     * @param launchSingleMatch
     */
    private void filterApps(String constraint, boolean launchSingleMatch) {
        // Both lists get the same constraint, so switching tabs shows matching results.
        // launchSingleMatch is true for voice results and false for typed text.
        allAppsFragment.filterApps(constraint, launchSingleMatch);
        runnableAppsFragment.filterApps(constraint, launchSingleMatch);
    }

    private void initViews() {
        // These IDs come from activity_main, which onCreate sets with setContentView before
        // calling this method.
        headersPanel = findViewById(R.id.appsMainHeadersPanel);
        headerTitle = findViewById(R.id.headerTitle);
        headerSearch = findViewById(R.id.headerSearch);
        selectionPanel = findViewById(R.id.appsSelectionPanel);

        // Search icon.
        View searchIcon = findViewById(R.id.imgSearchIcon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        // Settings icon.
        View settingsIcon = findViewById(R.id.imgMainSettingsIcon);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsScreen();
            }
        });

        // Main menu button.
        menuButton = findViewById(R.id.imgIconMainMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainMenu();
            }
        });

        // Search text view.
        searchTextView = findViewById(R.id.autocompleteSearchTxt);
        // The activity registers itself as the search field's callback, so it receives the
        // text-change and submit callbacks overridden below.
        if (searchTextView != null) {
            searchTextView.setCallback(this);
        }

        // Clear search button.
        clearButton = findViewById(R.id.clear_txt);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear the search text field, and show all the apps.
                if (searchTextView != null) {
                    searchTextView.setText("");
                }
            }
        });

        // Uninstall button
        View uninstall = findViewById(R.id.btnUninstall);
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is read from the all-apps fragment only. The loop walks from the last
                // index to the first, so selApps holds the selected apps in reverse list order;
                // for example, a list A, B*, C, D* (starred ones selected) yields D, B.
                ArrayList<AppInfo> selected = allAppsFragment.getApps();
                ArrayList<AppInfo> selApps = new ArrayList<AppInfo>();
                for (int c = selected.size() - 1; c >= 0; c--) {
                    AppInfo ai = selected.get(c);
                    if (ai.isSelected()) {
                        selApps.add(ai);
                    }
                }

                // uninstallApps closes popups and then picks the root or non-root uninstall path.
                uninstallApps(selApps);
            }
        });

        // Save button
        View save = findViewById(R.id.btnSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedApps();
            }
        });

        // Shortcut button
        View shortcut = findViewById(R.id.btnShortcut);
        shortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list returned by getApps is passed to createShortcuts, with no filter
                // on isSelected.
                ArrayList<AppInfo> apps = allAppsFragment.getApps();

                ShortcutManager shortManager = ShortcutManager.getInstance(getApplicationContext());
                shortManager.createShortcuts(apps);
            }
        });

        // Selection Finish button
        View selectionFinish = findViewById(R.id.btnSelectionFinish);
        selectionFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends selection in both tabs, the same step a back press takes while in selection
                // mode.
                disableSelection();
            }
        });

        // Initialize the microphone button
        microphoneButton = findViewById(R.id.microphone);

        // Set up the microphone button to listen for user input via speech
        microphoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The recognizer result returns through onActivityResult under request code 22.
                startVoiceRecognition();
            }
        });
    }

    /**
     * Handle results of voice result.
     *
     * @param matches
     */
    private void handleVoiceResults(ArrayList<String> matches) {
        // A null result list is only logged. Otherwise the first entry becomes the search text and
        // is filtered with launchSingleMatch true, unlike typed text.
        if (matches == null) {
            Logger.error(TAG, "No voice results");
        } else {
            // Get the first match and filter apps!
            String firstResultMatch = matches.get(0);

            Logger.debug(TAG, "*** First match to search: " + firstResultMatch + " ***");

            // ** Put the text in the view **
            setSearchText(firstResultMatch);

            // .. Filter
            filterApps(firstResultMatch, true);
        }

    }

    /**
     * Stop refresh rating timer.
     */
    private void stopRatingTimer() {
        // Dismissing the rating manager is how the timer is stopped. Failures are logged and not
        // rethrown, so search, menu and back handling carry on.
        try {
            if (ratingManager != null) {
                ratingManager.dismiss();
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "rateSFinish()", e);
        }
    }

    /**
     * Start refresh rating timer.
     */
    private void startRatingTimer() {
        try {
            if (ratingManager != null) {
                // 2 * 1000L is 2000 milliseconds; the long literal keeps the product a long.
                final long refreshRate = 2 * 1000L;
                ratingManager.startRateDelayed(refreshRate);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "rateSFinish()", e);
        }
    }

    @Override
    public void shareSingleApkVia(AppInfo info) {
        // Popups are closed before sharing. Any exception from ShareManager is logged and reported
        // to the user with the general error message; the other single-app share handlers follow
        // the same pattern.
        closePopups();

        try {
            ShareManager shareMgr = ShareManager.getInstance(getApplicationContext());
            shareMgr.shareSingleApp(info, ShareType.ShareSingleApkVia);
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, "", ex);
            // Show an error message
            MessageDisplay md = MessageDisplay.getInstance(getApplicationContext());
            md.show(getString(R.string.general_error), Toast.LENGTH_LONG);
        }
    }


    /**
     * Sort apps by criteria.
     *
     * @param mode
     */
    public void sortApps(SortOrder mode) {
        // - Show sort of All
        allAppsFragment.reloadWithSort(mode);

        // - Show sort of the Runnable
        runnableAppsFragment.reloadWithSort(mode);
    }

    /**
     * Delegates to sortApps, which reloads both tabs with the same SortOrder.
     */
    @Override
    public void sortByFirstInstallTime() {
        sortApps(SortOrder.ByFirstInstallTime);
    }

    /**
     * Popups close, then both fragments switch to list layout so the tabs match; showGrid mirrors
     * this for the grid layout.
     */
    @Override
    public void switchToList() {
        closePopups();

        // - Show list of the Main
        allAppsFragment.applyViewMode(ViewMode.List);

        // - Show list of the Runnable
        runnableAppsFragment.applyViewMode(ViewMode.List);
    }

    /**
     * Put text in the search view, and don't trigger search!
     *
     * @param searchText
     */
    public void setSearchText(String searchText) {
        // Only replaces the text in the view. Whether filtering follows depends on the view's own
        // change callbacks.
        if (searchTextView != null) {
            // Change the search text view
            searchTextView.setText(searchText);
        }
    }

    /**
     * Show the share menu for the listed apps.
     */
    public void saveSelectedApps() {
        // canShare is true when AppManager finds a launchable app in the all-apps list, called
        // with false as its second argument. The share menu is shown either way, with that flag
        // passed in.
        ArrayList<AppInfo> visibleList = allAppsFragment.getApps();
        boolean canShare = AppManager.getInstance(getApplicationContext()).hasLaunchableApp(visibleList, false);
        menuController.showShare(this, canShare);
    }

    /**
     * Details open as a fragment in their own container while the tabs container is hidden.
     * currentScreen becomes ApplicationDetails, so handleBack returns to the list and openMainMenu
     * is blocked; any exception falls back to showAppsList.
     */
    public void showDetails(AppManager helper, AppInfo app) {
        try {
            closePopups();
            hideSoftKeyboard();

            // The helper and app are set before anything is displayed. showDetails is called
            // directly only when isDetailsShown is true, and replaceFragment below then places the
            // fragment in its container in every case.
            detailsFragment.setPackageInfoHelper(helper);
            detailsFragment.setAppInfo(app);
            if (detailsFragment.isDetailsShown()) {
                detailsFragment.showDetails();
            }

            // Place fragment in container
            FragmentNavigator nav = FragmentNavigator.getInstance(this);
            nav.replaceFragment(R.id.details_fragment_container, detailsFragment);

            final View detailsFragmentContainer = findViewById(R.id.details_fragment_container);
            detailsFragmentContainer.setVisibility(View.VISIBLE);

            final View tabsScreen = findViewById(R.id.tabs_screen);
            tabsScreen.setVisibility(View.GONE);

            currentScreen = ScreenType.ApplicationDetails;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "", e);
            showAppsList();
        }
    }

    /**
     * Show keyboard.
     */
    public void showSoftKeyboard() {
        // Focus moves to the search field first so the keyboard has a target. SHOW_IMPLICIT is a
        // request the input method may decline.
        searchTextView.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            if (searchTextView != null) {
                mgr.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        }

    }

    /**
     * Open the menu for the particular app.
     *
     * @param app
     * @param isActive
     */
    public void openAppActions(AppInfo app, boolean isActive) {
        // Uses the PopupManager created in onCreate, so this must not be called before onCreate
        // has run.
        getMenuController().showShareForApp(this, app, isActive);
    }

    /**
     * Start search mode.
     */
    protected void startSearch() {
        // Stop timer
        stopRatingTimer();

        // Disable select mode
        disableSelection();

        // Show search header.
        headerTitle.setVisibility(View.GONE);
        // Title and search header swap visibility; isSearchVisible reads this state when back is
        // pressed.
        headerSearch.setVisibility(View.VISIBLE);

        // Then pop up the keyboard.
        showSoftKeyboard();
    }

    /**
     * Show the panel that contains Selection buttons.
     */
    public void showSelectionPanel() {
        // The header panel and selection panel are shown one at a time, and showHeaderPanel does
        // the reverse. The null checks let this run before initViews has set the fields.
        if (headersPanel != null) {
            headersPanel.setVisibility(View.GONE);
        }

        if (selectionPanel != null) {
            selectionPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the category popup.
     */
    public void openViewMenu() {
        // The stored view mode is passed in so the category popup reflects the current choice.
        getMenuController().showCategory(this, getPreferenceStore().getViewMode());
    }

    /**
     * Setup voice recognition.
     */
    protected void startVoiceRecognition() {
        // The lock serialises launches. The keyboard is hidden before the recognizer screen opens.
        synchronized (speechLock) {
            Logger.debug(TAG, "startListening");

            hideSoftKeyboard();

            // Intent to trigger a voice recognition.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            // Use a language model based on free-form speech recognition.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            // Hint to the speech recognition service about the application requesting speech recognition.
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());

            // Controls the maximum number of results.
            final int MAX_RECOGNITION_RESULTS = 11;
            // At most 11 results may come back, and handleVoiceResults uses only the first.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, MAX_RECOGNITION_RESULTS);

            try {
                // This value must equal REQUEST_ID in onActivityResult; otherwise the voice
                // results are ignored.
                final int REQUEST_ID = 22;
                startActivityForResult(intent, REQUEST_ID);
            } catch (ActivityNotFoundException e) {
                // Speech service is not support on this device
                Logger.errorWithThrowable(TAG, "", e);

                // Show an error message
                MessageDisplay md = MessageDisplay.getInstance(getApplicationContext());
                // Devices with no recognizer activity get a toast. Any other exception is only
                // logged.
                md.show(getString(R.string.speech_not_support_txt), Toast.LENGTH_LONG);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "", e);
            }
        }
    }

    /**
     * Uninstall apps.
     *
     * @param selected
     */
    public void uninstallApps(ArrayList<AppInfo> selected) {
        // On rooted devices the uninstall popup opens with the currently visible list and the
        // selection. Otherwise UninstallManager uninstalls the selected apps.
        closePopups();

        // Check root and uninstall apps.
        RootChecker checker = RootChecker.getInstance();
        if (checker.isRooted()) {
            getMenuController().showUninstall(getVisibleList(), selected);
        } else {
            UninstallManager uninstaller = UninstallManager.getInstance(this.getApplicationContext());
            uninstaller.uninstallAll(selected);
        }
    }

    /**
     * Update view buttons according with data entered by user.
     *
     * @param text
     */
    protected void updateButtons(String text) {
        // Empty text hides the clear button and shows the microphone, and non-empty text does the
        // reverse; for example, "ab" shows clear and hides the microphone.
        if (Utils.isEmptyString(text)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        if (Utils.isEmptyString(text)) {
            microphoneButton.setVisibility(View.VISIBLE);
        } else {
            microphoneButton.setVisibility(View.GONE);
        }

    }

    /**
     * Refresh text of selected items.
     *
     * @param count
     */
    public void setSelectedCount(int count) {
        final TextView txtView = findViewById(R.id.txtSelectedItems);
        // The label string, a space and the count are joined, so a count of 3 shows the label
        // followed by " 3".
        txtView.setText(getString(R.string.selected_items_txt) + " " + count);
    }

    /**
     * Refresh the lists with current state.
     */
    public void refreshLists() {
        // If the first fragment throws, the second refresh is skipped and the exception is only
        // logged.
        try {
            // - Refresh the All...
            allAppsFragment.refreshAdapters();

            // - Refresh the Startable...
            runnableAppsFragment.refreshAdapters();
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, "", ex);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not implemented
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Not implemented
    }

    @Override
    public void shareSingleApkOnDisk(AppInfo info) {
        closePopups();

        // Share single .APK file
        try {
            ShareManager shareMgr = ShareManager.getInstance(getApplicationContext());
            shareMgr.shareSingleApp(info, ShareType.ShareSingleApkOnDisk);
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, "", ex);
            // Show an error message
            MessageDisplay md = MessageDisplay.getInstance(getApplicationContext());
            md.show(getString(R.string.general_error), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void shareSingleAppIcon(AppInfo info) {
        closePopups();

        try {
            ShareManager shareMgr = ShareManager.getInstance(getApplicationContext());
            shareMgr.shareSingleApp(info, ShareType.ShareSingleAppIcon);
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, "", ex);
            // Show an error message
            MessageDisplay md = MessageDisplay.getInstance(getApplicationContext());
            md.show(getString(R.string.general_error), Toast.LENGTH_LONG);
        }

    }

    /**
     * Submitting only hides the keyboard. Filtering is driven by onTextChanged.
     */
    @Override
    public void onSearchSubmitted() {
        hideSoftKeyboard();
    }

    @Override
    public void sortByLastModified() {
        sortApps(SortOrder.ByLastModified);
    }

    @Override
    public void sortByName() {
        closePopups();
        sortApps(SortOrder.ByName);
    }

    /**
     * Handle actions that requested from notification.
     */
    public void handleNotificationActions() {
        // === Display the search text bar if requested ===
        if (getPreferenceStore().isSearchTextOpen()) {
            // Both flags are consumed here and cleared after handling, so each request runs once.
            // If both are set, both branches run: search opens twice and voice recognition then
            // starts.
            Logger.info(TAG, "****************** ACTION_NOTIFICATION_PRESSED_SEARCH_TEXT ******************");
            showAppsList();
            startSearch();

            // Close after handling
            getPreferenceStore().setSearchTextOpen(false);
        }

        // === Display the search text, AND execute instantly voice recognition ===
        if (getPreferenceStore().isMicrophoneOpen()) {
            Logger.info(TAG, "****************** ACTION_NOTIFICATION_PRESSED_MICROPHONE ******************");
            showAppsList();
            startSearch();

            // Close after handling
            getPreferenceStore().setMicrophoneOpen(false);

            // execute voice recognition
            startVoiceRecognition();

        }
    }

    @Override
    public void onView() {
        closePopups();
        getMenuController().showCategory(this, getPreferenceStore().getViewMode());
    }

    @Override
    public void onSort() {
        closePopups();
        getMenuController().showSort(this, getPreferenceStore().getSortKind());
    }

    /**
     * Get popup controller.
     *
     * @return
     */
    public PopupManager getMenuController() {
        // Null until onCreate creates it; closePopups and every popup method depend on it.
        return menuController;
    }

    @Override
    public void shareIconsOfApps() {
        closePopups();

        // This and the other share-array actions read the all-apps fragment's list, whichever tab
        // is shown.
        ArrayList<AppInfo> visibleList = allAppsFragment.getApps();
        ShareManager shareMgr = ShareManager.getInstance(getApplicationContext());
        shareMgr.shareApps(visibleList, ShareType.ShareArrayOfAppIcons);
    }

    /**
     * Get current search text.
     *
     * @return
     */
    public String getSearchText() {
        // "" + getText() turns the CharSequence into a String. The method returns "" when the
        // search view is absent.
        String text = "";

        if (searchTextView != null) {
            text = "" + searchTextView.getText();
        }

        return text;
    }

    /**
     * Get the stored preferences.
     *
     * @return
     */
    public PreferenceStore getPreferenceStore() {
        // Created on first use and then cached for the activity's lifetime.
        if (preferenceStore == null) {
            preferenceStore = new PreferenceStore(this.getApplicationContext());
        }

        return preferenceStore;

    }

    @Override
    public void showGrid() {
        // Grid counterpart of switchToList; both fragments change layout together.
        closePopups();

        // - Show list of the Main
        allAppsFragment.applyViewMode(ViewMode.Grid);

        // - Show list of the Runnable
        runnableAppsFragment.applyViewMode(ViewMode.Grid);
    }

    /**
     * Returns null if either fragment is null. Otherwise it returns the all-apps fragment when
     * that is started and the runnable fragment in every other case, so the runnable list is the
     * default when neither is flagged.
     */
    public AppsListFragment getVisibleList() {
        AppsListFragment fragmentToUse = null;

        // Get the fragment that is currently shown.
        if ((allAppsFragment != null) && (runnableAppsFragment != null)) {
            if (allAppsFragment.isStarted()) {
                fragmentToUse = allAppsFragment;
            } else {
                fragmentToUse = runnableAppsFragment;
            }
        }

        return fragmentToUse;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Must match the request code used in startVoiceRecognition.
        final int REQUEST_ID = 22;
        if (requestCode == REQUEST_ID) {
            // Scan results
            if ((resultCode == RESULT_OK) && (data != null)) {
                handleVoiceResults(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Check integrity
        final Context context = getApplicationContext();
        // Runs first, before super.onCreate and any view setup.
        IntegrityCheck.verifyPackageName(context);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Create fragments
        initFragments();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            // getSupportActionBar can return null; the resulting exception is logged and the title
            // setting is left unchanged.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "", e);
        }

        viewPager = findViewById(R.id.viewpager);
        // initFragments above must run first, because the adapter receives the fragment fields as
        // they are at this point.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // Builds the tabs from the adapter's page count and page titles set in setupViewPager.
        tabLayout.setupWithViewPager(viewPager);

        // Setup views
        initViews();

        // Setup popup controller
        menuController = new PopupManager(this);

        // Register the app change receiver with its own filter
        registerReceiver(appChangeReceiver, appChangeReceiver.getIntentFilter());

        // Register a broadcast receiver that gets notified when an app need to be refreshed.
        IntentFilter refreshFilter = new IntentFilter("ASACTION_REFRESH_APP_LISTS_FORCE");
        // Both receivers are registered here and unregistered in onDestroy. refreshReceiver
        // listens only for this one action.
        registerReceiver(refreshReceiver, refreshFilter);

        // Check root
        RootChecker checker = RootChecker.getInstance();
        // Starts root detection in the background; uninstallApps reads the result later through
        // isRooted.
        checker.checkRootAsync();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver calls in onCreate. Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered, so
        // registration and removal must stay one-to-one.
        unregisterReceiver(appChangeReceiver);
        unregisterReceiver(refreshReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only key-up events with no repeats are handled. Back and menu are consumed, and all
        // other keys go to the superclass.
        if (event.getRepeatCount() == 0) {
            // --- Handle the various key options ---
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handleBack();

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                openMainMenu();

                // We handled the event, no need to continue
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Notification requests are checked on every resume, not just the first.
        super.onResume();

        // Handle notification events
        handleNotificationActions();

        // Create rating manager
        if (ratingManager == null) {
            // Created once, and only after onCreate has built menuController, which it receives.
            ratingManager = new RatingManager(this, menuController);
        }

        // Start refresh rating components if need
        startRatingTimer();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Typed text filters both lists without launching a single match, then updates the clear
        // and microphone buttons.
        filterApps("" + text, false);

        updateButtons("" + text);
    }

    @Override
    public void onSettings() {
        closePopups();
        openViewMenu();
    }

    /**
     * Close any particular dialogs.
     */
    public void closePopups() {
        // Dismisses every popup through the PopupManager and depends on onCreate having run.
        menuController.dismissAll();
    }

    @Override
    public void shareSingleAppPlayLink(AppInfo info) {
        closePopups();

        // Shares application Google Play link
        try {
            ShareManager shareMgr = ShareManager.getInstance(getApplicationContext());
            shareMgr.shareSingleApp(info, ShareType.ShareSingleAppGooglePlayLink);
        } catch (Exception ex) {
            // Unlike the other share handlers, this one prints the stack trace instead of using
            // Logger; the user sees the same error toast.
            ex.printStackTrace();
            // Show an error message
            MessageDisplay md = MessageDisplay.getInstance(getApplicationContext());
            md.show(getString(R.string.general_error), Toast.LENGTH_LONG);
        }
    }

    public void hideSoftKeyboard() {
        // Hides the keyboard from the search field's window. It also sets the window's soft input
        // mode to always hidden, which applies to later focus changes in this window.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            if (searchTextView != null) {
                mgr.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
            }
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void shareAppsPlayLinks() {
        closePopups();

        // Shares Play links for the whole all-apps list, after closing popups.
        ArrayList<AppInfo> visibleList = allAppsFragment.getApps();
        ShareManager shareMgr = ShareManager.getInstance(getApplicationContext());
        shareMgr.shareApps(visibleList, ShareType.ShareArrayOfAppsAppGooglePlayLink);
    }

    /**
     * Display application lists header.
     */
    public void showHeaderPanel() {
        if (headersPanel != null) {
            headersPanel.setVisibility(View.VISIBLE);
        }
        if (selectionPanel != null) {
            selectionPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Start selection in both lists.
     */
    @Override
    public void onStartSelection() {
        // Starts selection in both fragments together, so either tab shows selection mode.
        enableSelection();
    }

    /**
     * Check if the search header is visible.
     *
     * @return
     */
    protected boolean isSearchVisible() {
        // Returns false when headerSearch has not been found yet.
        boolean isVisible = false;

        if (headerSearch != null) {
            isVisible = (headerSearch.getVisibility() == View.VISIBLE);
        }

        return isVisible;
    }

    @Override
    public void shareApkArrayDisk() {
        closePopups();

        // Shares the APK files of the all-apps list from disk, after closing popups.
        ArrayList<AppInfo> visibleList = allAppsFragment.getApps();
        ShareManager shareMgr = ShareManager.getInstance(getApplicationContext());
        shareMgr.shareApps(visibleList, ShareType.ShareArrayOfApksDisk);
    }

    /**
     * Check if any of lists is under select mode.
     *
     * @return
     */
    protected boolean isSelectionMode() {
        // True when either fragment is in AppsSelection mode; false when either fragment is null.
        boolean isSelectionMode = false;

        if ((allAppsFragment != null) && (runnableAppsFragment != null)) {
            isSelectionMode = ((allAppsFragment.getSelectionMode() == SelectionMode.AppsSelection) || (runnableAppsFragment.getSelectionMode() == SelectionMode.AppsSelection));
        }

        return isSelectionMode;
    }

    @Override
    public void onHelp() {
        // Help opens the same settings screen as the settings icon.
        openSettingsScreen();
    }

    @Override
    public void shareApksVia() {
        closePopups();

        ArrayList<AppInfo> visibleList = allAppsFragment.getApps();
        ShareManager shareMgr = ShareManager.getInstance(getApplicationContext());
        shareMgr.shareApps(visibleList, ShareType.ShareArrayOfApksVia);
    }

    /**
     * Open the settings UI.
     */
    public void openSettingsScreen() {
        // AppNavigator builds the intent for the settings screen.
        startActivity(AppNavigator.getInstance(getApplicationContext()).getAppSettingsIntent());
    }

    /**
     * Handle back button.
     */
    public void handleBack() {
        // Each press handles one step, in a fixed order: the rating prompt, then the details
        // screen, then selection mode, then search, and only then the double-press exit.
        closePopups();

        // When the rater can show, back only stops the rating timer and does nothing else on that
        // press.
        if (ratingManager != null && ratingManager.canShowRater()) {
            stopRatingTimer();
        } else {
            // Check if on details.
            if (currentScreen == ScreenType.ApplicationDetails) {
                // Close details, and go back
                showAppsList();
            } else {
                // Check if we are in multiselect state.
                if (isSelectionMode()) {
                    // Close multi-select mode.
                    disableSelection();
                } else {
                    // Check if we are in search mode, and if so, get out of search mode and reset the apps list.
                    if (isSearchVisible()) {
                        // Close search mode and select items.
                        closeSearch();
                    } else {
                        // -- Exit the app --
                        long now = System.currentTimeMillis();

                        // Check if this is the 2nd back click and less than 1.5sec from the first one?
                        if (now - lastBackPressTime <= 1500) {
                            // Exit the app
                            exitApp();
                        } else {
                            // .. Show the user it needs ot press back again to exit the app
                            MessageDisplay md = MessageDisplay.getInstance(getApplicationContext());
                            md.show(getString(R.string.double_back_txt), Toast.LENGTH_SHORT);
                        }

                        // Updated on every press that reaches this step, whether the app exits or
                        // not. Presses at 10000 and 11200 ms differ by 1200, which is within 1500,
                        // so the app exits. Presses at 10000 and 12000 differ by 2000, so the hint
                        // shows again and 12000 becomes the new reference.
                        lastBackPressTime = now;
                    }
                }
            }
        }
    }

    @Override
    public void onLoadingFinished() {
        // Finishing a load closes any open popups.
        closePopups();
    }

    @Override
    public void refreshAll() {
        // Reloads both fragments; refreshReceiver also calls this when the forced refresh action
        // arrives.
        allAppsFragment.refresh();
        runnableAppsFragment.refresh();
    }

    /**
     * Class that holds content of tabs.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists: index i in each describes the same tab, and
         * addFragment appends to both so their sizes stay equal.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The page count comes from fragments, which has the same size as titles.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instances instead of creating new ones, so the pager shows the
            // activity's own fragment fields.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }

}
