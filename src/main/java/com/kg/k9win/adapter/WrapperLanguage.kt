/*
 * Builds a context whose resources use a given language code. wrap reads the current locale from
 * the context's configuration, changes it only when a different, non-empty language is requested,
 * and then either creates a new configuration context or updates the existing resources, depending
 * on the API level. The result is wrapped in a new WrapperLanguage.
 */
package com.kg.k9win.adapter

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build

import java.util.Locale

class WrapperLanguage(base: Context) : ContextWrapper(base) {
    companion object {

        @Suppress("NAME_SHADOWING")
        fun wrap(ctx: Context, language: String): ContextWrapper {
            var ctx = ctx
            val config = ctx.resources.configuration
            // On API 24 and later, the first entry of the locale list is read, and on older
            // versions the single locale field is read.
            val sysLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getSystemLocale(config);
            } else {
                getSystemLocaleLegacy(config)
            }
            // An empty code leaves the locale unchanged, and so does a code that matches the
            // current language only: for "en" with a current locale of en_US, both languages are
            // "en".
            if (language != "" && sysLocale.language != language) {
                val locale = Locale(language)
                // Changes the process-wide default locale, not only this context's.
                Locale.setDefault(locale)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(config, locale)
                } else {
                    setSystemLocaleLegacy(config, locale)
                }
            }

            // to support android 4.1 jelly bean
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // This method is only available on android 4.2 and later api level
                ctx = ctx.createConfigurationContext(config)
            } else {
                // Below API 17, the passed context's own resources are changed in place rather
                // than a new context being created.
                ctx.resources.updateConfiguration(
                    config,
                    ctx.resources.displayMetrics
                );
            }
            return WrapperLanguage(ctx);
        }

        @SuppressLint("ObsoleteSdkInt")
        private fun getSystemLocaleLegacy(config: Configuration): Locale {
            return config.locale;
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun getSystemLocale(config: Configuration): Locale {
            // Index 0 is the highest-priority locale in the list.
            return config.locales[0];
        }

        @SuppressLint("ObsoleteSdkInt")
        private fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale;
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale);
        }
    }
}
