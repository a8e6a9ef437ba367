package com.syrovio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovio.framework.R;
import com.syrovio.framework.view.popupwindow.ConfirmPopupWindow;

/**
 * UI helpers shared by the screens.
 */
public class UiUtils {

    /**
     * Hides the loading dialog. The project shows loading only in the controllers' load container
     * (cleared by their own callbacks) and has no loading dialog, so there is nothing to hide.
     */
    public static void dismissLoading() {
    }

    /**
     * Layouts setRecycleStyle gives a RecyclerView.
     */
    public enum RecycleStyle {
        RECYCLE_GV
    }

    /**
     * RECYCLE_GV: a grid of count columns.
     */
    public static void setRecycleStyle(Context context, RecyclerView rv, RecycleStyle style, int count) {
        // Other styles leave the layout manager as it was; count below 1 makes GridLayoutManager
        // throw.
        if (style == RecycleStyle.RECYCLE_GV) {
            rv.setLayoutManager(new GridLayoutManager(context, count));
        }
    }

    /**
     * Shows a ConfirmPopupWindow over the activity; confirm calls the listener with null.
     * singleButton hides the cancel button; cancelable false keeps a tap beside the dialog from
     * closing it.
     */
    public static void showConfirmDialog(Activity activity, String title, String message,
                                         final IOnConfirmDialogClickListener listener, String cancelText,
                                         String confirmText, boolean singleButton, boolean cancelable) {
        // Inflated with no parent, so the root's layout params from the XML are not applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_confirm, null);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        TextView cancelTv = view.findViewById(R.id.cancel);
        cancelTv.setText(cancelText);
        // GONE hides the cancel button without keeping its space.
        cancelTv.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        ConfirmPopupWindow popupWindow = new ConfirmPopupWindow(activity, view, new ConfirmPopupWindow.ConfirmCallBack() {
            @Override
            public void confirm() {
                // The listener always gets null; a null listener throws only once confirm is
                // pressed.
                listener.onDialogConfirm(null);
            }
        }, title);
        popupWindow.setConfirmTitle(confirmText);
        if (!cancelable) {
            view.findViewById(R.id.root).setOnClickListener(null);
        }
        // Anchored on the decor view's window, so call only once the activity's window is
        // attached.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Called on confirm; showConfirmDialog always passes null as resTarget.
     */
    public interface IOnConfirmDialogClickListener {
        void onDialogConfirm(Object resTarget);
    }
}
