/*
 * Static helpers that Unity calls for small native actions on the current Unity activity: showing
 * a toast, opening a URL, reading the app label and bringing up the system paste menu. Work that
 * touches views is posted with runOnUiThread, and failures are logged or printed rather than
 * thrown.
 */
package com.garbelix.sdk.unity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class GPCNativeUtils {
    private static final String TAG = "GPCNativeUtils";
    /**
     * A single toast is reused, so a new message replaces the text of the one already shown
     * instead of queuing another toast.
     */
    private static Toast toast;

    /**
     * 显示toast
     */
    public static void showToast(final String message) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        // Built with whichever activity is current on the first call and kept for
                        // later calls.
                        toast = Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(message);
                    }

                    toast.show();
                } catch (Exception e) {
                    Log.e(TAG, "showToast", e);
                }
            }
        });
    }

    /**
     * 调用系统浏览器打开网页
     */
    public static void openBrowser(String url) {
        // Any exception, such as a null url or no app able to view the Uri, is printed and the
        // call does nothing.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getAppName() {
        try {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            // Returns the application label as text, or an empty string when reading it throws.
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void showSystemTextMenu() {
        // This try only covers posting the Runnable; exceptions thrown inside run() on the UI
        // thread are not caught here.
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EditText editText = new EditText(UnityPlayer.currentActivity);
                    // Attached to the activity's window, so that the long press can show the menu.
                    UnityPlayer.currentActivity.addContentView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    //自动获取焦点
                    editText.requestFocus();
                    //显示系统粘贴功能菜单
                    editText.performLongClick();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
