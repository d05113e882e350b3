/*
 * Caches the simple metronome's four settings in memory and mirrors each change to a private
 * SharedPreferences file. The single instance loads stored values once when it is created. Setters
 * update the field and commit at once, while getters read only the cached field. Index values are
 * stored as given, without range checks.
 */
package com.md.musictools;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHandler {

    private static volatile SettingsHandler instance;
    private SharedPreferences sharedPreferences;

    private static final String SHARED_PREFS = "com.md.prefs";
    
    private int smTempo,
    			smTempoNumeratorIndex,
    			smTempoDenominatorIndex;
    private boolean smAccentuation;
    
    private static final String SHARED_PREFS_SM_TEMPO = "simple_metronome_tempo";
    private static final String SHARED_PREFS_SM_TEMPO_NUMERATOR = "simple_metronome_numerator";
    private static final String SHARED_PREFS_SM_TEMPO_DENOMINATOR = "simple_metronome_denominator";
    private static final String SHARED_PREFS_SM_ACCENTUATION = "simple_metronome_accentuation";
        
    private SharedPreferences.Editor editor;

    /**
     * Must first run after MusicToolsApplication.onCreate, because getAppContext returns null
     * before then. initSettings only reads, so it can run before the editor exists.
     */
    private SettingsHandler() {
        this.sharedPreferences = MusicToolsApplication.getAppContext().getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);
        initSettings();
        editor = sharedPreferences.edit();
    }

    /**
     * Double-checked locking: the volatile field publishes the fully built instance to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static SettingsHandler sharedInstance() {
        if (instance == null) {
            synchronized (SettingsHandler.class) {
                if (instance == null) {
                    instance = new SettingsHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Defaults apply when a key is absent: tempo 120, numerator index 3, denominator index 2,
     * accentuation on.
     */
    public void initSettings() {
    	smTempo = sharedPreferences.getInt(SHARED_PREFS_SM_TEMPO, 120); 
    	smTempoNumeratorIndex = sharedPreferences.getInt(SHARED_PREFS_SM_TEMPO_NUMERATOR, 3); 
    	smTempoDenominatorIndex = sharedPreferences.getInt(SHARED_PREFS_SM_TEMPO_DENOMINATOR, 2); 
    	smAccentuation = sharedPreferences.getBoolean(SHARED_PREFS_SM_ACCENTUATION, true); 
    }
 
	/**
	 * commit() writes synchronously on the calling thread, and one editor is shared by all
	 * setters.
	 */
	public void setSmTempo(int smTempo) {
		this.smTempo = smTempo;
		editor.putInt(SHARED_PREFS_SM_TEMPO, smTempo);
		editor.commit();
	}
	
	public int getSmTempo() {
		return smTempo;
	}

	public void setSmTempoNumeratorIndex(int smTempoNumeratorIndex) {
		this.smTempoNumeratorIndex = smTempoNumeratorIndex;
		editor.putInt(SHARED_PREFS_SM_TEMPO_NUMERATOR, smTempoNumeratorIndex);
		editor.commit();
	}
	
	public int getSmTempoNumeratorIndex() {
		return smTempoNumeratorIndex;
	}

	public void setSmTempoDenominatorIndex(int smTempoDenominatorIndex) {
		this.smTempoDenominatorIndex = smTempoDenominatorIndex;
		editor.putInt(SHARED_PREFS_SM_TEMPO_DENOMINATOR, smTempoDenominatorIndex );
		editor.commit();
	}
	
	public int getSmTempoDenominatorIndex() {
		return smTempoDenominatorIndex;
	}
	
	public void setSmAccentuation(boolean smAccentuation) {
		this.smAccentuation = smAccentuation;
		editor.putBoolean(SHARED_PREFS_SM_ACCENTUATION, smAccentuation );
		editor.commit();
	}
	
	public boolean getSmAccentuation() {
		return smAccentuation;
	}
}
