/*
 * Shows long toasts with an icon drawn to the left of the message text. Each public helper picks
 * the icon, and every path ends in the String overload that decorates and shows the toast.
 */
package com.bralaria.scanner.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bralaria.scanner.R;

public class ToastUtils {

    public static void showCustomToast(Context c, int message, int icon) {
        showToast(c, message, Toast.LENGTH_LONG, icon);
    }

    public static void showErrorToast(Context c, int message) {
        showToast(c, message, Toast.LENGTH_LONG, R.drawable.error);
    }
    public static void showErrorToast(Context c, String message) {
        showToast(c, message, Toast.LENGTH_LONG, R.drawable.error);
    }

    public static void showSuccessToast(Context c, int message) {
        showToast(c, message, Toast.LENGTH_LONG, R.drawable.ok);
    }

    public static void info(Context c, int message) {
        showToast(c, message, Toast.LENGTH_LONG, R.drawable.info);
    }

    private static void showToast(Context c, int message, int duration, int icon) {
        // A null context skips the toast, because resolving the string resource needs it.
        if (c != null) {
            showToast(c, c.getString(message), duration, icon);
        }
    }

    private static void showToast(Context c, String message, int duration, int icon) {
        Toast toast = Toast.makeText(c, message, duration);
        // The icon is added only when the toast's default view is a ViewGroup, and only to its
        // first TextView child, with 10 pixels of padding; otherwise the plain toast is shown.
        if (toast.getView() instanceof ViewGroup) {
            ViewGroup view = (ViewGroup) toast.getView();
            for (int i = 0; i < view.getChildCount(); i++) {
                if (view.getChildAt(i) instanceof TextView) {
                    TextView text = (TextView) view.getChildAt(i);
                    text.setCompoundDrawablesWithIntrinsicBounds(c.getResources().getDrawable(icon), null, null, null);
                    text.setCompoundDrawablePadding(10);
                    break;
                }
            }
        }
        toast.show();
    }
}
