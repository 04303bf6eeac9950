/*
 * Reads and writes the chosen language code and its list index in a private shared preferences
 * file, using the keys defined alongside it.
 */
package com.kg.k9win.adapter

import android.content.Context
import android.content.SharedPreferences

class MyPreference(context: Context) {
    val preference: SharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    fun getLanguage(): String? {
        // Returns "np" when no language has been saved yet.
        return preference.getString(PREFERENCE_LANGUAGE, "np")
    }

    fun getLanguageIndex(): Int? {
        // Returns 0 when no index has been saved yet.
        return preference.getInt(PRE_INDEX, 0)
    }
    fun setLanguage(language: String) {
        val editor = preference.edit()
        editor.putString(PREFERENCE_LANGUAGE, language)
        // apply writes to disk in the background.
        editor.apply()
    }
    fun setLanguageIndex(index: Int) {
        val editor = preference.edit()
        editor.putInt(PRE_INDEX, index)
        editor.apply()
    }
}
