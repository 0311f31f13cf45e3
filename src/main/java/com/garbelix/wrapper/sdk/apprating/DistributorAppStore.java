package com.garbelix.wrapper.sdk.apprating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.garbelix.wrapper.util.LocalStorage;
import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DistributorAppStore {
    private static final String TAG = "DistributorAppStore";



    private static final String RATE_CACHE_FILE_NAME = "rate_cache";
    /**
     * Prefix of the counter key. The current year is appended after an underscore, so each
     * calendar year gets its own key and older keys are never removed.
     */
    private static final String RATE_TIME_PRE_YEAR_KEY = "rate_time_pre_year";

    /**
     * Limit on in-app review requests. Once the stored count reaches 3, openInAppRattingDailog
     * opens the store instead. The count is kept per calendar year, so each year starts again at 0.
     */
    private static final int RATE_MAX_TIMES_PER_YEAR = 3;



    /**
     * Passed with each string key to GPCLocalizationHelper to pick the localized texts of the
     * confirmation dialog.
     */
    private String gameID;
    /**
     * 店铺商店名
     * 用于本地化文字中
     */
    private String name;
    /**
     * 应用包名
     */
    private String bundleId;
    /**
     * 应用评价网址
     */
    private String webURL;


    private LocalStorage localStorage;


    /**
     * currentActivity is dereferenced here, so building this object before Unity has an activity
     * throws a NullPointerException.
     */
    public DistributorAppStore(String name, String gameID, String bundleId, String webURL) {
        this.name = name;
        this.gameID = gameID;
        this.bundleId = bundleId;
        this.webURL = webURL;
        localStorage = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), RATE_CACHE_FILE_NAME);
    }

    /**
     * 打开对应渠道商店
     */
    public void openStore() {
        LogUtils.i(TAG, "openStore start");
        // The market intent is tried only when the store app is present; otherwise webURL is
        // opened through ACTION_VIEW.
        if (isMarketInstall(bundleId)){
            openStore(getAppPackageName(), bundleId);
        } else {
            openBrowser();
        }
    }


    /**
     * 当前渠道下，是否可以触发 Google InApp Rattin Dailog
     * @return
     */
    public boolean canUseInAppRattingDailog() {
        LogUtils.i(TAG, "canUseInAppRattingDailog");
        return isMarketInstall(bundleId);
    }

    /**
     * 开启 Google InApp Rattin Dailog
     */
    public void openInAppRattingDailog() {
        LogUtils.i(TAG, "openInAppRattingDailog");
        String currentYearKey = RATE_TIME_PRE_YEAR_KEY + "_" + Calendar.getInstance().get(Calendar.YEAR);
        int currentYearRatingTimes = localStorage.readInt(currentYearKey);
        // With a limit of 3, calls that read 0, 1 or 2 request a review and any call that reads 3
        // or more goes to openStore, which may in turn open the browser.
        if (currentYearRatingTimes >= RATE_MAX_TIMES_PER_YEAR) {
            openStore();
        } else {
            // Written before the review is requested, so a request that fails or shows nothing
            // still counts toward the yearly limit.
            localStorage.writeInt(currentYearKey, currentYearRatingTimes + 1);
            ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
            // Asynchronous: the listener runs later, and a failed request is dropped with no retry
            // and no store fallback.
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    // We got the ReviewInfo object
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 打开商店确认弹窗
     * @param listener
     */
    public void openStoreWithConfirmation(GPCAppRatingConfirmationListener listener) {
        LogUtils.i(TAG, "openStoreWithConfirmation");

        // Both buttons call the listener, so it must be non-null. Dismissing by cancel, such as
        // with the back key, calls neither onOK nor onCancel, since no cancel listener is set.
        AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setMessage(String.format(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity,gameID, "goto_market_tip"), name))
                .setNegativeButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity,gameID, "rate_later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setPositiveButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity,gameID, "rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onOK runs before the store is opened, so the listener hears the choice
                        // even if opening the store throws.
                        listener.onOK();
                        openStore();
                    }
                })
                .create();
        dialog.setCancelable(true);
        dialog.show();
        // Looked up only after show(), because the dialog builds its content views when it is
        // first shown.
        TextView messageText = dialog.findViewById(android.R.id.message);
        if (messageText != null) {
            LogUtils.i(TAG, "openStoreWithConfirmation —— set center");
            messageText.setGravity(Gravity.CENTER);
            messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            LogUtils.i(TAG, "openStoreWithConfirmation —— messageText is null");
        }

    }

    /**
     * A blank packageName opens nothing. A blank appStorePackageName leaves the intent
     * unrestricted, so any app that handles market links may take it.
     */
    private void openStore(String packageName, String appStorePackageName) {
        LogUtils.i(TAG, "openStore");
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(appStorePackageName)) {
                appIntent.setPackage(appStorePackageName);
            }
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(appIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // 市场不可用使用浏览器打开
            openBrowser();
        }
    }

    /**
     * 返回当前程序包名
     */
    private String getAppPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }


    /**
     * Scans every installed package and matches the name exactly. A null list, or a target that is
     * absent or null, gives false.
     */
    private boolean isMarketInstall(String targetPackageName){
        List<PackageInfo> pinfo = UnityPlayer.currentActivity.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(targetPackageName);
    }

    /**
     * Nothing here catches an exception from startActivity, so it reaches the caller, including
     * when this runs from the catch block of openStore.
     */
    private void openBrowser() {
        LogUtils.i(TAG, "openBrowser");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(webURL);
        intent.setData(contentUrl);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public interface GPCAppRatingConfirmationListener {
        void onOK();

        void onCancel();
    }
}
