/*
 * Hands small jobs to the system from an activity: tinting the status bar, and sending or opening
 * the app's store page for a given package.
 */
package com.cyvalio.guessnumber.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object IntentHelper {

    private const val STORE_LINK = "https://play.google.com/store/apps/details?id="

    fun setSystemBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    fun shareApp(activity: Activity, packageName: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, STORE_LINK + packageName)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Opens the store app on the page of [packageName], or the web page when no store app is there.
     */
    fun openStorePage(activity: Activity, packageName: String) {
        try {
            // startActivity throws ActivityNotFoundException when no app takes the store scheme,
            // and the catch then opens the https page instead.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK + packageName)))
        }
    }
}
