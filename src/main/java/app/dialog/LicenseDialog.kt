/*
 * Builds and shows an alert dialog holding the app's license text, read from a raw resource.
 * showDialog formats that text with a version string and the current year, turns web and email
 * addresses into links, and shows the dialog through showWithLifecycle. Once the dialog is shown,
 * its message view gets link movement so those links can be tapped. show either posts this work to
 * the main looper or runs it on the calling thread.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import common.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar

/**
 * 该对话框是用来展示应用的许可证。
 */
class LicenseDialog(
	private val context: Context,
	private val themeId: Int,
	private val iconId: Int,
	private val rawResId: Int
) {

	private val handler = Handler(Looper.getMainLooper())
	private val showDialogRunnable = Runnable { showDialogOnMainThread(this) }

	fun show(onMainThread: Boolean) {
		if (onMainThread) {
			// With true the dialog is built later on the main looper; with false it is built
			// immediately on the calling thread.
			handler.post(showDialogRunnable)
		} else {
			showDialog()
		}
	}

	/**
	 * 读取需要被展示的许可证内容
	 */
	private fun readLicenseText(): String =
		buildString {
			try {
				BufferedReader(InputStreamReader(context.resources.openRawResource(rawResId))).use {
					append(it.readText())
				}
			} catch (ignored: IOException) {
				// A read failure shows a fallback string in place of the license instead of
				// failing.
				append(context.getString(R.string.license_unknown_error))
			}
		}

	/**
	 * 获取应用版本信息
	 */
	private fun versionText(): String =
		try {
			with(context.packageManager.getPackageInfo(context.packageName, 0)) {
				// The long version code is truncated to Int for the format argument.
				context.getString(R.string.version_template, versionName, PackageInfoCompat.getLongVersionCode(this).toInt())
			}
		} catch (ignored: PackageManager.NameNotFoundException) {
			context.getString(R.string.version_unknown)
		}

	/**
	 * 构造一个新的对话框[AlertDialog]并弹出。
	 */
	private fun showDialog() {
		val licenseArguments = arrayOf<Any>(
			versionText(),
			Calendar.getInstance()[Calendar.YEAR]
		)
		val licenseStyledText: CharSequence =
			SpannableString(readLicenseText().format(*licenseArguments)).apply {
				Linkify.addLinks(this, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
			}

		newAlertDialogBuilder(context, themeId)
			.setIcon(iconId)
			.setTitle(context.getString(R.string.license_dialog_title, context.getString(R.string.application_name)))
			.setMessage(licenseStyledText)
			.setCancelable(true)
			.setPositiveButton(android.R.string.ok, null)
			.create()
			.apply {
				setOnShowListener(::enableLinkMovement)
				showWithLifecycle()
			}
	}

	private companion object {

		private fun showDialogOnMainThread(licenseDialog: LicenseDialog) {
			licenseDialog.showDialog()
		}

		private fun enableLinkMovement(it: DialogInterface) {
			(it as AlertDialog).findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
		}

	}
}
