package champ.arc.score;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Fragment de préférences chargeant le fichier XML indiqué par l'argument "pref".
 */
@TargetApi(11)
public class MesFragmentPreferences extends PreferenceFragment {
	private static final String TAG = "MesFragmentPreferences";
	private static String dialogPref;
	private static SharedPreferences prefs;

	private int distance = 0;
	private SharedPreferences.OnSharedPreferenceChangeListener listenerPref;

	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

		// Récupérer dans les arguments le nom des préférences qui doivent être
		// centralisées ici.
		String preferenceCentralisee = getArguments().getString("pref");

		if ("pref_one".equals(preferenceCentralisee)) {
			// Encherir le XML
			addPreferencesFromResource(R.xml.pref_one);
			updatePrefSummary(findPreference("pref_rq"));
		}

		if ("pref_for_all".equals(preferenceCentralisee)) {
			// Encherir le XML
			addPreferencesFromResource(R.xml.pref_for_all);
			updatePrefSummary(findPreference("prefVolee"));
			updatePrefSummary(findPreference("pref_downgrade"));
			updatePrefSummary(findPreference("pref_tue"));
			updatePrefSummary(findPreference("pref_blesse"));
		}

		if ("pref_multiple_distance".equals(preferenceCentralisee)) {
			// Encherir le XML
			addPreferencesFromResource(R.xml.pref_multiple_distance);
			initDist("pref_dist_1");
			initDist("pref_dist_2");
			initDist("pref_dist_3");
			initDist("pref_dist_4");
			initDist("pref_dist_5");
			initDist("pref_dist_6");
			initDist("pref_dist_7");
			initDist("pref_dist_8");
			initDist("pref_dist_9");
			initDist("pref_dist_10");
			initDist("pref_dist_11");
			initDist("pref_dist_12");
		}

		if ("pref_info".equals(preferenceCentralisee)) {
			// La vue d'information est gérée dans onCreateView
		}

		// Mise à jour des sommaires quand la préférence a été modifié
		listenerPref = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				updatePrefSummary(findPreference(key));
				// Soit le tir multiple à distance soit le multiple sur picket est
				// possible
				if (key.equals("prefMultipleDist") && findPreference("prefMultipleDist") != null
						&& ((CheckBoxPreference) findPreference("prefMultipleDist")).isChecked()) {
					((CheckBoxPreference) findPreference("prefMultiplePiquet")).setChecked(false);
					SharedPreferences.Editor editeur = prefs.edit();
					editeur.putBoolean("prefMultiplePiquet", false);
					editeur.commit();
				}

				if (key.equals("prefMultiplePiquet") && findPreference("prefMultiplePiquet") != null
						&& ((CheckBoxPreference) findPreference("prefMultiplePiquet")).isChecked()) {
					((CheckBoxPreference) findPreference("prefMultipleDist")).setChecked(false);
					SharedPreferences.Editor editeur = prefs.edit();
					editeur.putBoolean("prefMultipleDist", false);
					editeur.commit();
				}
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(listenerPref);
	}

	private void initDist(final String prefDist) {
		Preference p = findPreference(prefDist);
		updatePrefSummary(p);
		p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Créer la boîte de dialogue de saisie de distance
				AlertDistance newFragment = AlertDistance.newInstancePref(prefDist);
				// Afficher la boîte
				newFragment.show(getActivity().getFragmentManager(), "dialog");
				return true;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Récupérer dans les arguments le nom des préférences qui doivent être
		// centralisées ici.
		String preferenceCentralisee = getArguments().getString("pref");
		View vue = null;

		if ("pref_info".equals(preferenceCentralisee)) {
			// Définir la vue
			vue = inflater.inflate(R.layout.information, null);
			// En version de démonstration, le même texte que l'écran Info
			if (MainActivity.VERSION_DEMO) {
				((TextView) vue.findViewById(R.id.lyInfoVersion)).setText(R.string.versionDemo);
			}

			// Attacher le bouton d'évaluation
			Button rate = (Button) vue.findViewById(R.id.lyInfoRate);
			rate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Start Google play store
					String appPackageName = getResources().getString(R.string.app_package_name);
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
					startActivity(marketIntent);
				}
			});
		} else {
			vue = super.onCreateView(inflater, container, savedInstanceState);
		}

		return vue;
	}

	/**
	 * Met à jour le sommaire de la préférence spécifié si cela est nécessaire.
	 * 
	 * @param p
	 *            : préférence à mettre à jour
	 */
	private void updatePrefSummary(Preference p) {
		if (p instanceof ListPreference) {
			// Si c'est une list préférence
			ListPreference listPref = (ListPreference) p;
			p.setSummary(listPref.getEntry());
		} else if (p instanceof EditTextPreference) {
			// Si c'est une préférence texte
			EditTextPreference editTextPref = (EditTextPreference) p;
			p.setSummary(editTextPref.getText());
		} else if (p instanceof CheckBoxPreference) {
			// Pas de sommaire pour une case à cocher
		} else if (p instanceof SharedPreferences) {
			// Rien à mettre à jour
		} else if (p instanceof Preference) {
			// Si c'est une préférence simple
			p.setSummary(prefs.getString(p.getKey(), ""));
		}
	}
}
