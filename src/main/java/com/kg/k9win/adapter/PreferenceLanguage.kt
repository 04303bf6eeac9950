/*
 * Name and keys of the preferences file that MyPreference reads and writes.
 */
package com.kg.k9win.adapter

val PREFERENCE_NAME = "SharedPreferenceExample"
val PREFERENCE_LANGUAGE = "Language"
val PRE_INDEX = "Index"
