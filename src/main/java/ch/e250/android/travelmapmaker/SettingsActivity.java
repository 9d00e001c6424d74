/*
 * Shows the preferences screen and keeps the unit choice in the private
 * "travelMapMakerPreferences" file under the integer key "preferedUnits". onCreate copies the
 * stored value into the ListPreference. onPreferenceChange writes a new choice back and refreshes
 * the list's summary and value.
 */
package ch.e250.android.travelmapmaker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import ch.e250.android.travelmapmaker.util.StringHelpers;
import ch.robera.android.travelmapmaker.R;

public class SettingsActivity extends PreferenceActivity
		implements Preference.OnPreferenceChangeListener {
	private static final String UNIT_KEY = "settings_preferred_unit";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		PreferenceScreen prefs = this.getPreferenceScreen();

		// enable up navigation
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		// set on change listener
		prefs.findPreference(UNIT_KEY).setOnPreferenceChangeListener(this);

		// set default values
		SharedPreferences settings = this.getSharedPreferences(
				"travelMapMakerPreferences", MODE_PRIVATE);
		// With no stored value, the unit defaults to 0.
		Integer unitInt = settings.getInt("preferedUnits", 0);
		ListPreference unitPreference = (ListPreference) this
				.findPreference(UNIT_KEY);
		unitPreference.setSummary(this.getUnitString(unitInt));
		unitPreference.setValue(unitInt.toString());

	}

	private String getUnitString(Integer unitInt) {
		StringHelpers.Unit unit = StringHelpers.Unit.get(unitInt);
		// Metric gets the metric label; every other unit gets the imperial one.
		return (unit.equals(StringHelpers.Unit.METRIC)) ? this
				.getString(R.string.setting_prefered_units_metric) : this
				.getString(R.string.setting_prefered_units_imperial);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		if (preference.getKey().equals(UNIT_KEY)) {
			// The ListPreference reports its choice as a string, for example "1", which is parsed
			// into the int stored in the file.
			Integer unitInt = Integer.valueOf((String) value);
			SharedPreferences settings = this.getSharedPreferences(
					"travelMapMakerPreferences", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("preferedUnits", unitInt);
			editor.commit();
			ListPreference unitPreference = (ListPreference) this
					.findPreference(UNIT_KEY);
			unitPreference.setSummary(this.getUnitString(unitInt));
			unitPreference.setValue(unitInt.toString());
		}
		// Returning false stops the framework from storing the value itself; the value has already
		// been saved and set on the list above.
		return false;
	}
}
