package champ.arc.score;

import android.preference.PreferenceActivity;

import java.util.List;

/**
 * Réglages : chaque en-tête ouvre MesFragmentPreferences avec sa page en argument "pref".
 */
public class MesPreferences extends PreferenceActivity {

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.pref_headers, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return MesFragmentPreferences.class.getName().equals(fragmentName);
	}
}
