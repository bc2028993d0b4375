/*
 * Shows dialogs only while a lifecycle owner found in the dialog's context chain is not destroyed,
 * and dismisses them when that owner is destroyed. showWithLifecycle checks the state, binds an
 * observer and then shows the dialog. The observer dismisses on ON_DESTROY, and the dismiss
 * listener it installs removes the observer and then forwards to the caller's listener.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * With no owner the state is null and the result is false, so the dialog is not shown.
 */
private fun isLifecycleActive(context: Context) =
    findLifecycleOwner(context)?.lifecycle?.currentState.let { currentState ->
        currentState != null && currentState != Lifecycle.State.DESTROYED
    }

/**
 * 根据给定的上下文的基础上下文树找到LifecycleOwner的实例
 */
private fun findLifecycleOwner(context: Context): LifecycleOwner? {
    var context = context
    // Walks baseContext links and stops at the first context that is not a wrapper, returning null
    // if no context on the way is a LifecycleOwner.
    while (context is ContextWrapper) {
        if (context is LifecycleOwner) return context
        context = context.baseContext
    }
    return null
}

/**
 * 创建一个对话框构造器，其上下文以[themeId]主题进行包装。
 */
fun newAlertDialogBuilder(context: Context, themeId: Int): AlertDialog.Builder {
    val themed = ContextThemeWrapper(context, themeId)

    return AlertDialog.Builder(themed)
}

/**
 * 将给定的对话框绑定到给定上下文的生命周期，以便在其销毁后监视对话框并关闭对话框。
 */
private fun bindDialogToLifecycle(lifecycleOwner: LifecycleOwner, dialog: Dialog, dismissListener: DialogInterface.OnDismissListener?) {
    // The dismiss listener set below replaces any earlier one on the dialog, so a caller's
    // listener must be passed in as dismissListener to still run.
    val observer = LifecycleEventObserver { lifecycleOwner, event -> onLifecycleEvent(dialog, lifecycleOwner, event) }
    // 如果用户本身关闭了对话框，则在消解对话框后，还将生命周期观察者从所有者中移除
    dialog.setOnDismissListener { onDialogDismissed(lifecycleOwner, observer, dismissListener, it) }

    lifecycleOwner.lifecycle.addObserver(observer)
}

private fun onLifecycleEvent(
    dialog: Dialog,
    lifecycleOwner: LifecycleOwner,
    event: Lifecycle.Event
) {
    if (event == Lifecycle.Event.ON_DESTROY && dialog.isShowing) dialog.dismiss()
}

private fun onDialogDismissed(
    lifecycleOwner: LifecycleOwner,
    observer: LifecycleEventObserver,
    dismissListener: DialogInterface.OnDismissListener?,
    dialogInterface: DialogInterface
) {
    lifecycleOwner.lifecycle.removeObserver(observer)
    dismissListener?.onDismiss(dialogInterface)
}

/**
 * 仅在上下文的生命周期尚未销毁时显示对话框，并在生命周期销毁时自动关闭它。
 */
fun Dialog.showWithLifecycle(dismissListener: DialogInterface.OnDismissListener? = null) {
    if (isLifecycleActive(context)) {
        bindToLifecycle(context, this, dismissListener)
        show()
    }
}

fun bindToLifecycle(context: Context, dialog: Dialog, dismissListener: DialogInterface.OnDismissListener?) {
    findLifecycleOwner(context)?.let { lifecycleOwner ->
        bindDialogToLifecycle(lifecycleOwner, dialog, dismissListener)
    }
}
