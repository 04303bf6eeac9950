package com.kg.k9win.adapter

import android.content.Context
import android.content.SharedPreferences

class MyPreference(context: Context) {
    val preference: SharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    fun getLoginCount(): String? {
        // Reads the saved language code, or "np" when none has been stored yet.
        val  view:String? = preference.getString(PREFERENCE_LANGUAGE, "np")
        return view
    }

    fun getLoginIndex(): Int? {
        // Returns 0 when no index has been saved.
        val  view:Int= preference.getInt(PRE_INDEX, 0)
        return view
    }
    fun setLoginCount(Languages: String) {
        // apply() writes to disk asynchronously, but later reads see the new value at once.
        val editor = preference.edit()
        editor.putString(PREFERENCE_LANGUAGE, Languages)
        editor.apply()
    }
    fun setLoginIndex(index: Int) {
        val editor = preference.edit()
        editor.putInt(PRE_INDEX, index)
        editor.apply()
    }
}
