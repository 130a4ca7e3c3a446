/*
 * Settings screen of the clock live wallpaper, built on PreferenceActivity. onCreate leaves when
 * App.instance is null, registers itself as App's activity callback and builds three listeners.
 * Each onResume rebuilds the screen from the settings XML, adds recommended links for packages
 * that are not installed, registers for preference changes, and starts an AsyncTask whose
 * completion runs setupPreferences. That step attaches the listeners and gates options behind the
 * full version. Changes travel in two directions: the listeners write values into App's preference
 * store, and onSharedPreferenceChanged passes each changed key to applyPreference, which copies it
 * into static renderer state and flags a redraw.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import com.lansavan.opengleslivewallpaper.core.IconPreference;
import com.lansavan.opengleslivewallpaper.core.SeekBarPreference;

import unnamed.App;
import unnamed.App.ActivityProvider;
import unnamed.BackgroundRenderer;
import unnamed.ColorPickerDialog;
import unnamed.DateFace;
import unnamed.TimeKeeper;
import unnamed.PackManager;
import unnamed.PackageChecker;
import unnamed.SceneRenderer;
import unnamed.SecondHandSprite;
import unnamed.ActivityLauncher;
import unnamed.AdGate;
import unnamed.UriResolver;

@SuppressWarnings("deprecation")
public class LiveWallpaperSettings extends PreferenceActivity implements OnSharedPreferenceChangeListener, ActivityProvider {
    /**
     * Static, so it can be read without an instance. It is false from onCreate until onPostCreate
     * sets it, and onDestroy clears it again.
     */
    public static boolean activityVisible;
    /**
     * The three listeners stay null until createListeners runs. setupPreferences returns early
     * while changeListener or clickListener is null.
     */
    OnPreferenceClickListener clickListener = null;
    OnPreferenceChangeListener changeListener = null;
    OnPreferenceChangeListener specialChangeListener = null;
    /**
     * Set only by setupPreferences on the full-version path. applyPreference resets its value when
     * the seconds-hand mode changes.
     */
    ListPreference frameRatePreference = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the App instance the screen cannot be set up. The return skips the callback
        // registration and listener creation, and onResume checks the same condition before doing
        // any work.
        if (App.instance == null) {
            Toast.makeText(getApplicationContext(), "Please wait until wallpaper loaded", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        App.setActivityCallback(this);
        activityVisible = false;

        createListeners();

        Bundle params = new Bundle();
        params.putString("destination", "Settings");
        App.getInstance().analytics.logEvent("app_open", params);
    }

    public void createListeners() {
        clickListener = null;
        // Dispatches on the preference key. Unmatched keys, including the "prefLink" branch, reach
        // the final return false, which leaves the click to the preference's default handling.
        clickListener = new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();
                if (key.equals(App.moreTitle)) {
                    App.getInstance().getRatingHelper().openStoreListing(getString(R.string.all_apps), LiveWallpaperSettings.this);
                    return true;
                }
                // Link entries added by addLinkPreferences have keys like "prefLink2". Their
                // target comes from the string resource named key + "_url", for example
                // "prefLink2_url".
                if (key.contains("prefLink")) {
                    int linkUrl = getResources().getIdentifier(key + "_url", "string", getPackageName());
                    String url = LiveWallpaperSettings.this.getString(linkUrl);
                    App.getInstance().getRatingHelper().openStoreListing(url, LiveWallpaperSettings.this);
                } else {
                    if (key.equals(App.versionTitle)) {
                        App.getInstance().getRatingHelper().openStore(LiveWallpaperSettings.this);
                        Toast.makeText(getApplicationContext(), getString(R.string.vote_string), Toast.LENGTH_LONG).show();
                        return true;
                    }
                    if (key.equals(App.shareTitle)) {
                        String package_url = "https://play.google.com/store/apps/details?id=" + "com.lansavan.analogclocksbatterysavewallpaper";
                        App.getInstance().getRatingHelper().shareText(LiveWallpaperSettings.this, LiveWallpaperSettings.this.getString(R.string.shared_name), LiveWallpaperSettings.this.getString(R.string.shared_text) + " " + package_url);
                        return true;
                    }
                    if (key.equals(App.aboutTitle)) {
                        showHelpDialog();
                        return true;
                    }
                    // setupPreferences renames every gated preference to fullVersionTitle when the
                    // full version is not bought, so a click on any of them lands here. A
                    // ListPreference's dialog is closed first so the purchase dialog is not hidden
                    // behind it.
                    if (key.equals(App.fullVersionTitle)) {
                        if (preference instanceof ListPreference) {
                            ListPreference list = (ListPreference) preference;
                            list.getDialog().dismiss();
                        }
                        App.getInstance().showBuyFullDialog((Activity) LiveWallpaperSettings.this);
                        return true;
                    }
                    if (key.equals(App.clockTypeKey)) {
                        ActivityLauncher.launch(LiveWallpaperSettings.this, PacksSelectionActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle params = new Bundle();
                        params.putString("item_id", "ClockfaceSelection");
                        params.putString("item_name", "ClockfaceSelection");
                        params.putString("item_category", "interaction");
                        App.getInstance().analytics.logEvent("view_item", params);
                        return true;
                    }
                    if (key.equals(App.clockTypeMoreKey)) {
                        ActivityLauncher.launch(LiveWallpaperSettings.this, MoreClockfacesActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle params = new Bundle();
                        params.putString("item_id", "MoreClockfaces");
                        params.putString("item_name", "MoreClockfaces");
                        params.putString("item_category", "interaction");
                        App.getInstance().analytics.logEvent("view_item", params);
                        return true;
                    }
                }
                return false;
            }
        };
        changeListener = null;
        // Saves Boolean and String values under the preference's own key and returns true, which
        // lets the preference keep the new value. Any other value type returns false, and the
        // change is rejected.
        changeListener = new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key = preference.getKey();
                if (newValue instanceof Boolean) {
                    App.getInstance().preferences.putBoolean(key, (Boolean) newValue);
                    return true;
                } else if (newValue instanceof String) {
                    App.getInstance().preferences.putString(key, (String) newValue);
                    return true;
                }
                return false;
            }
        };

        specialChangeListener = null;
        // Handles list preferences whose values are numeric strings. Booleans are saved as they
        // are. A string is parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException. The chosen string is always stored under the key at the end.
        specialChangeListener = new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key = preference.getKey();
                if (newValue instanceof Boolean) {
                    App.getInstance().preferences.putBoolean(key, (Boolean) newValue);
                    return true;
                } else if (newValue instanceof String) {
                    String newStringValue = (String) newValue;
                    int val = Integer.valueOf(newStringValue);

                    if (key.equals(App.backgroundKey)) {
                        // Background choices: 0 opens ChooseBackgroundActivity and resets to type
                        // 1 with an empty name, an empty saved path and aspect scale 1.0. 1 picks
                        // an image from storage. Any other value switches to type 3 with a solid
                        // colour from the picker.
                        if (val == 0) {
                            ActivityLauncher.launch(LiveWallpaperSettings.this, ChooseBackgroundActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            BackgroundRenderer.setBackgroundType(1);
                            BackgroundRenderer.setBackgroundName("");
                            App.getInstance().preferences.putString(App.backgroundPathKey, "");
                            BackgroundRenderer.aspectScale = 1.0f;
                        } else if (val == 1) {
                            // The permission request, code 120, does not wait for an answer. The
                            // chooser starts immediately after it.
                            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 120);
                            }

                            Intent intent = new Intent();
                            // On KitKat and later, ACTION_OPEN_DOCUMENT is used so
                            // onActivityResult can take a persistable grant on the chosen URI.
                            // Older versions use ACTION_GET_CONTENT.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            } else
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setType("image/*");

                            String title = getString(R.string.background);
                            // Create intent to show chooser
                            Intent chooser = Intent.createChooser(intent, title);
                            // Request code 200 is the one onActivityResult checks for before
                            // reading the chosen image.
                            startActivityForResult(chooser, 200);
                        } else {
                            BackgroundRenderer.setBackgroundType(3);
                            ColorPickerDialog dlg = new ColorPickerDialog(LiveWallpaperSettings.this,
                                    BackgroundRenderer.getBackgroundColor(),
                                    new ColorPickerDialog.ColorPickerListener() {
                                        @Override
                                        public void onCancel(ColorPickerDialog dialog) {
                                        }

                                        @Override
                                        public void onColorSelected(ColorPickerDialog dialog, int color) {
                                            BackgroundRenderer.setBackgroundColor(color);
                                        }
                                    });
                            dlg.show();
                        }
                    } else if (key.equals(App.dateColorKey)) {
                        // Value 0 sets the date colour to opaque black. Value 1 opens the picker,
                        // which applies the chosen colour and saves it as an int under
                        // "DateColor".
                        if (val == 0) {
                            DateFace.color.setRgba(0f, 0, 0, 1f);
                        } else if (val == 1) {
                            ColorPickerDialog dlg = new ColorPickerDialog(LiveWallpaperSettings.this,
                                    DateFace.color.toArgb(),
                                    new ColorPickerDialog.ColorPickerListener() {
                                        @Override
                                        public void onCancel(ColorPickerDialog dialog) {
                                        }

                                        @Override
                                        public void onColorSelected(ColorPickerDialog dialog, int color) {
                                            DateFace.color.setArgb(color);
                                            App.getInstance().preferences.putInt("DateColor", color);
                                        }
                                    });
                            dlg.show();
                        }
                        // Any value above 0, such as 1, the custom-colour choice, keeps the date
                        // from inverting with the clock face. Only value 0 resets it to opaque black.
                        DateFace.hidden = val > 0;
                    } else if (key.equals(App.secondsColorKey)) {
                        if (val == 0) {
                            // Value 0 gives the tint zero alpha. Value 1 opens the picker, which
                            // applies the chosen colour and saves it under "SecondsArrowColor".
                            SecondHandSprite.colorTint.setRgba(0f, 0, 0, 0f);
                        } else if (val == 1) {
                            ColorPickerDialog dlg = new ColorPickerDialog(LiveWallpaperSettings.this,
                                    SecondHandSprite.colorTint.toArgb(),
                                    true,
                                    new ColorPickerDialog.ColorPickerListener() {
                                        @Override
                                        public void onCancel(ColorPickerDialog dialog) {
                                        }

                                        @Override
                                        public void onColorSelected(ColorPickerDialog dialog, int color) {
                                            SecondHandSprite.colorTint.setArgb(color);
                                            App.getInstance().preferences.putInt("SecondsArrowColor", color);
                                        }
                                    });
                            dlg.show();
                        }
                        // Value 0 sets visible to false, and 1 or higher sets it to true.
                        SecondHandSprite.visible = val > 0;
                    }
                    // This runs after the dialog is only shown, not closed. The list choice is
                    // therefore saved even if the colour dialog is then cancelled.
                    App.getInstance().preferences.putString(key, newStringValue);
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        activityVisible = true;
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared before super.onDestroy, so App no longer reaches this activity
        // through it.
        App.setActivityCallback(null);
        activityVisible = false;
        super.onDestroy();
    }

    /**
     * Scans string resources prefLink1_name, prefLink2_name and so on until getIdentifier returns
     * 0. Example: with links 1 and 2 defined, ind reads 1, 2 and 3, and the loop ends at 3. Only
     * links whose package is not installed are added under the "recommended" category. The
     * category is removed when none are added.
     */
    private void addLinkPreferences(PreferenceScreen settings, Context context) {
        int ind = 1;
        boolean hasPreferences = false;
        PreferenceCategory cat = (PreferenceCategory) settings.findPreference("recommended");
        PackageManager pm = context.getPackageManager();

        while (true) {
            String prefName = "prefLink" + String.valueOf(ind++);
            int linkName = getResources().getIdentifier(prefName + "_name", "string", getPackageName());
            if (linkName == 0)
                break;
            // Each _name needs a matching _url of at least 11 characters. Otherwise getString or
            // substring throws.
            int linkUrl = getResources().getIdentifier(prefName + "_url", "string", getPackageName());
            // skip the link prefix to get the package name
            String url = getString(linkUrl).substring(11);
            Boolean packageFound = PackageChecker.isPackageInstalled(url, pm);
            if (!packageFound) {
                hasPreferences = true;
                String linkNameString = getString(linkName);
                IconPreference preference = new IconPreference(context);

                preference.setKey(prefName);
                preference.setTitle(linkNameString);
                // clickListener must already exist. onCreate's createListeners runs before
                // onResume calls this method.
                preference.setOnPreferenceClickListener(clickListener);
                cat.addPreference(preference);
            }
        }
        if (!hasPreferences)
            settings.removePreference(cat);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // This matches the early return in onCreate when App.instance is null.
        if (App.instance == null)
            //will be finished in OnCreate
            return;

        if (getPreferenceScreen() != null) {
            // The screen is cleared and rebuilt on every resume, so returning to the activity does
            // not duplicate preferences or the recommended links.
            getPreferenceScreen().removeAll();
        }


        App.byteFlag = 1;

        AdGate.setupPreferences(this);
        addPreferencesFromResource(R.xml.settings);
        addLinkPreferences(getPreferenceScreen(), getApplicationContext());

        // Registered here and unregistered in onPause, so applyPreference only runs while the
        // screen is in the foreground.
        App.getInstance().preferences.registerListener(this);

        // setupPreferences runs when the task finishes, after the XML has been loaded above.
        loadAsync();

        App.getInstance().getRatingHelper().showIfDue(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().preferences.unregisterListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while AdGate.isLocked() returns true.
        if (!AdGate.isLocked()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Type 2 is the image-file background. The path is also saved under backgroundPathKey, and
     * enabled is set last so the renderer picks up the new image.
     */
    public void setBackgroundImage(String path) {
        BackgroundRenderer.setBackgroundType(2);
        BackgroundRenderer.setBackgroundName(path);

        App.getInstance().preferences.putString(App.backgroundPathKey, path);
        Bundle p = new Bundle();
        p.putString("content_type", "Choose background");
        p.putString("item_id", "Own background image");
        App.getInstance().analytics.logEvent("select_content", p);

        BackgroundRenderer.enabled = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        App.byteFlag = 1;
        // Only the image chooser started with request code 200 is handled. super is called for
        // every request code.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            if (intent != null) {
                Uri selectedImage = intent.getData();
                int takeFlags = intent.getFlags();
                // Only the read and write grant bits from the result's flags are kept, because
                // takePersistableUriPermission accepts only those.
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ContentResolver resolver = getContentResolver();
                    if (selectedImage != null && resolver != null)
                        resolver.takePersistableUriPermission(selectedImage, takeFlags);
                }
                grantUriPermission("com.lansavan.analogclocksbatterysavewallpaper", selectedImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // A null path means the URI could not be resolved to a file. The background is
                // then left unchanged.
                String fullPath = UriResolver.getPathFromUri(this, selectedImage);
                if (fullPath == null)
                    Toast.makeText(this, "Failed to get image", Toast.LENGTH_LONG).show();
                else
                    setBackgroundImage(fullPath);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 120: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int check = grantResults[0];
                }
            }
            break;
        }
    }

    @Override
    public void refresh() {
        setupPreferences();
    }


    public void loadAsync()
    {
        new SettingsLoadTask().execute();
    }

    /**
     * doInBackground only sets App.byteFlag off the main thread. onPostExecute runs on the main
     * thread, where setupPreferences can safely touch the views.
     */
    class SettingsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return runBackgroundWork(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoaded(result);
        }


        protected Void runBackgroundWork(Void... params) {
            App.byteFlag = 1;
            return null;
        }

        protected void onLoaded(Void result) {
            super.onPostExecute(result);
            setupPreferences();
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applyPreference(key);
    }

    public void showHelpDialog() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.help, null);
        TextView help = (TextView) layout.findViewById(R.id.helpTextView);
        // The lite build adds the lite word in brackets after the description.
        if (App.fullVersionPurchased)
            help.setText(getString(R.string.description) + "\n\n" + getString(R.string.help_text));
        else
            help.setText(getString(R.string.description) + " (" + getString(R.string.lite_word) + ")\n\n" + getString(R.string.help_text));


        dlgAlert.setView(layout);
        dlgAlert.setTitle(getString(R.string.about_word));
        dlgAlert.show();

        Bundle p = new Bundle();
        p.putString("item_id", "Help");
        p.putString("item_name", "Help");
        p.putString("item_category", "interaction");
        App.getInstance().analytics.logEvent("view_item", p);
    }

    public void applyPreference(String key) {
        // Each branch reads the new value from App's preferences, passing the current static value
        // as the default, and copies it into renderer state. Layout-related keys also call
        // updateLayout.
        if (key.equals(App.timeZoneKey)) {
            SceneRenderer.timeKeeper.setZoneId(App.getInstance().preferences.getString(key, SceneRenderer.timeKeeper.getZoneId()));
        } else if (key.equals(App.performanceKey)) {
            App.fps = App.getInstance().preferences.getFloat(key, App.fps);

            // Example: fps 30 gives (long)(1000 / 30) = 33 ms. A negative fps gives interval 0. An
            // fps of exactly 0 divides to Infinity, which the cast turns into Long.MAX_VALUE.
            if (App.fps < 0)
                App.frameInterval = 0;
            else
                App.frameInterval = (long) (1000.0f / App.fps);
        } else if (key.equals(App.texturesQualityKey)) {
            BackgroundRenderer.textureScale = App.getInstance().preferences.getFloat(key, BackgroundRenderer.textureScale);
            BackgroundRenderer.enabled = true;
        } else if (key.equals(App.invertFaceKey)) {
            PackManager.setHighlight(App.getInstance().preferences.getBoolean(key, PackManager.highlight));
        } else if (key.equals(App.secondsArrowKey)) {
            PackManager.setDisplayMode(App.getInstance().preferences.getInt(key, PackManager.displayMode).byteValue());
            if (frameRatePreference != null) {
                // Display mode 0 maps to 1 fps, mode 1 to 5 fps, and mode 2 or higher to 30 fps.
                // setValue alone does not call the change listener, so changeListener is called
                // directly to store the new rate too.
                int rate = PackManager.displayMode < 2 ? (PackManager.displayMode == 0 ? 1 : 5) : 30;
                String newVal = String.valueOf(rate);
                frameRatePreference.setValue(newVal);
                changeListener.onPreferenceChange(frameRatePreference, newVal);
            }
        } else if (key.equals(App.dateEnabledKey)) {
            PackManager.showOverlay = App.getInstance().preferences.getBoolean(key, PackManager.showOverlay);
        } else if (key.equals(App.dateOptionsKey)) {
            PackManager.frameCount = App.getInstance().preferences.getInt(App.dateOptionsKey, PackManager.frameCount);
            // The date layout is recomputed only while the date overlay is shown.
            if (PackManager.showOverlay)
                DateFace.updateLayout();
        } else if (key.equals(App.launchAlarmKey)) {
            PackManager.paused = App.getInstance().preferences.getBoolean(key, PackManager.paused);
        } else if (key.equals(App.quickSettingsKey)) {
            App.tapOpensSettings = App.getInstance().preferences.getBoolean(key, App.tapOpensSettings);
        } else if (key.equals(App.daylightKey)) {
            App.daylightSavingEnabled = App.getInstance().preferences.getBoolean(key, App.daylightSavingEnabled);
            // Daylight saving changes the time offset, so the date is synced and the offset
            // recomputed for it.
            TimeKeeper.syncDate(Calendar.getInstance(TimeKeeper.getTimeZone()));
            TimeKeeper.updateOffset();
        } else if (key.equals(App.clocksSizeKey)) {
            PackManager.setScale(App.getInstance().preferences.getFloat(key, PackManager.scale));
            PackManager.updateLayout();
        } else if (key.equals(App.clockXKey)) {
            // Each pan key updates only its own axis and keeps the other axis's current value.
            PackManager.setPan(App.getInstance().preferences.getFloat(key, PackManager.panX), PackManager.panY);
            PackManager.updateLayout();
        } else if (key.equals(App.clockYKey)) {
            PackManager.setPan(PackManager.panX, App.getInstance().preferences.getFloat(key, PackManager.panY));
            PackManager.updateLayout();
        } else if (key.equals(App.clockRotationKey)) {
            PackManager.angle = App.getInstance().preferences.getFloat(key, PackManager.angle);
            PackManager.updateLayout();
        } else if (key.equals(App.transparencyKey)) {
            PackManager.setOffset(App.getInstance().preferences.getFloat(key, PackManager.offset));
            PackManager.updateLayout();
        }
        // Both flags are set for every key, including keys no branch matches.
        App.redrawNeeded = true;
        App.backgroundChanged = true;
    }

    public void setupPreferences() {
        // This depends on createListeners having run, because loadAsync can call it on completion.
        if (changeListener == null || clickListener == null) {
            return;
        }
        ListPreference preference = (ListPreference) findPreference(App.backgroundKey);
        preference.setOnPreferenceChangeListener(specialChangeListener);

        String[] keys = new String[]{App.invertFaceKey, App.performanceKey,
                App.texturesQualityKey, App.secondsArrowKey, App.dateEnabledKey, App.dateOptionsKey, App.dateColorKey};

        // Without the full version, each gated preference found is given the key fullVersionTitle
        // and the full-version layout. A click on it then goes to the purchase dialog, and later
        // lookups by its old key find nothing.
        if (!App.fullVersionPurchased) {

            for (String key : keys) {
                Preference p = getPreferenceScreen().findPreference(key);
                if (p != null) {
                    p.setKey(App.fullVersionTitle);//link preference fullversion
                    p.setLayoutResource(R.layout.fullversion_preference);
                    p.setWidgetLayoutResource(R.layout.fullversion_preference);

                    p.setOnPreferenceClickListener(clickListener);
                    p.setSummary(getString(R.string.full_required));
                }
            }
        } else {
            //remove ads
            RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.adsLayout);
            // When the ads layout still has children, its parent's views are removed. The screen
            // is then rebuilt from XML with the listener unregistered, so the rebuild does not
            // trigger applyPreference.
            if (adsLayout != null && adsLayout.getChildCount() > 0) {
                adsLayout.setVisibility(View.GONE);

                //refresh prefs
                App.getInstance().preferences.unregisterListener(this);

                ViewGroup parent = ((ViewGroup) adsLayout.getParent());
                if (parent != null)
                    parent.removeAllViewsInLayout();

                getPreferenceScreen().removeAll();
                addPreferencesFromResource(R.xml.settings);
                App.getInstance().preferences.registerListener(this);
            }

            for (String key : keys) {
                Preference gatedPreference = getPreferenceScreen().findPreference(key);
                if (gatedPreference != null)
                    gatedPreference.setOnPreferenceChangeListener(changeListener);
            }

            frameRatePreference = (ListPreference) findPreference(App.performanceKey);
            if (frameRatePreference != null) {
                // The list value must be a number string. A missing value makes Float.valueOf
                // throw.
                float frameRate = Float.valueOf(frameRatePreference.getValue());
                // changeListener is attached here only when the stored value and App.fps round to
                // different integers. Example: 30 against 29.97 rounds to 30 both times, so
                // nothing changes.
                if (Math.round(App.fps) != Math.round(frameRate)) {
                    frameRatePreference.setValue(String.valueOf(App.fps));
                    frameRatePreference.setOnPreferenceChangeListener(changeListener);
                }
            }
            // This key and the keys looked up without a null check below must exist in the
            // settings XML. A missing one throws NullPointerException.
            findPreference(App.secondsArrowKey).setOnPreferenceChangeListener(changeListener);

            ListPreference dateColor = (ListPreference) findPreference(App.dateColorKey);
            if (dateColor != null) {
                dateColor.setOnPreferenceChangeListener(specialChangeListener);
                // The date colour and date format lists are disabled while the date-enabled
                // preference is off.
                dateColor.setDependency(App.dateEnabledKey);
            }
            ListPreference dateOptions = (ListPreference) findPreference(App.dateOptionsKey);
            if (dateOptions != null)
                dateOptions.setDependency(App.dateEnabledKey);
        }
        ListPreference arrowColor = (ListPreference) findPreference(App.secondsColorKey);
        if (arrowColor != null)
            arrowColor.setOnPreferenceChangeListener(specialChangeListener);

        SeekBarPreference p = (SeekBarPreference) findPreference(App.clocksSizeKey);
        // Without the full version, these four seek bars are limited.
        p.setLimited(!App.fullVersionPurchased);
        p = (SeekBarPreference) findPreference(App.clockXKey);
        p.setLimited(!App.fullVersionPurchased);
        p = (SeekBarPreference) findPreference(App.clockYKey);
        p.setLimited(!App.fullVersionPurchased);
        p = (SeekBarPreference) findPreference(App.transparencyKey);
        p.setLimited(!App.fullVersionPurchased);

        ListPreference timeZonePreference = (ListPreference) findPreference(App.timeZoneKey);
        if (timeZonePreference != null) {
            timeZonePreference.setOnPreferenceChangeListener(changeListener);
            // Entries and values both come from the time keeper. The current zone id is selected
            // afterwards so the list shows the active zone.
            timeZonePreference.setEntries(SceneRenderer.timeKeeper.listZoneLabels());
            timeZonePreference.setEntryValues(SceneRenderer.timeKeeper.getAvailableZoneIds());
            timeZonePreference.setValue(SceneRenderer.timeKeeper.getZoneId());
        }
        findPreference(App.clockTypeKey).setOnPreferenceClickListener(clickListener);
        findPreference(App.clockTypeMoreKey).setOnPreferenceClickListener(clickListener);
        findPreference(App.clockRotationKey).setOnPreferenceChangeListener(changeListener);
        findPreference(App.launchAlarmKey).setOnPreferenceChangeListener(changeListener);
        findPreference(App.daylightKey).setOnPreferenceChangeListener(changeListener);
        findPreference(App.quickSettingsKey).setOnPreferenceChangeListener(changeListener);
        findPreference(App.aboutTitle).setOnPreferenceClickListener(clickListener);
        Preference version = findPreference(App.versionTitle);
        version.setOnPreferenceClickListener(clickListener);
        version.setSummary(getString(R.string.version_word) + " 5.0.2");
        findPreference(App.shareTitle).setOnPreferenceClickListener(clickListener);
        findPreference(App.moreTitle).setOnPreferenceClickListener(clickListener);
        App.byteFlag = 1;
    }

    //ActivityProvider
    @Override
    public Activity getActivity() {
        return this;
    }
}
