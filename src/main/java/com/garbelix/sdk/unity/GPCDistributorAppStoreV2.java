/*
 * Sends the player to this game's store listing, to Google Play's in-app review flow, or to a web
 * page. The choice depends on whether the store app named by bundleId is installed and on how many
 * review requests were made this calendar year. openInAppRattingDailog keeps a per-year counter in
 * a LocalStorage file and falls back to openStore once the cap is reached. openStore launches a
 * market details intent aimed at the store package and falls back to the browser when that package
 * is absent or the launch throws. openStoreWithConfirmation asks first through a localized dialog.
 * Every call goes through UnityPlayer.currentActivity, so an activity must be current, even when
 * the object is built.
 */
package com.garbelix.sdk.unity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.garbelix.wrapper.sdk.apprating.DistributorAppStore;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.garbelix.wrapper.util.LocalStorage;
import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GPCDistributorAppStoreV2 {

    /**
     * Inserted into the localized "goto_market_tip" message as its only format argument.
     */
    private String name;
    /**
     * Passed to GPCLocalizationHelper to pick the string set for the dialog texts.
     */
    private String gameID;
    /**
     * Package name of the store app, used both for the install check and as the intent's target
     * package.
     */
    private String bundleId;
    /**
     * Fallback page opened by openBrowser when the store cannot be used.
     */
    private String webURL;
    private static final String TAG = "GPCDistributorAppStoreV2";
    /**
     * The stored key is this prefix, an underscore and the year from Calendar, so a new year reads
     * a different key and earlier counts stop mattering.
     */
    private static final String RATE_TIME_PRE_YEAR_KEY = "rate_time_pre_year";
    private static final String RATE_CACHE_FILE_NAME = "rate_cache";
    /**
     * Once the stored counter reaches 3, openInAppRattingDailog opens the store page instead of
     * the review flow. The counter is kept per calendar year.
     */
    private static final int RATE_MAX_TIMES_PER_YEAR = 3;
    /**
     * Created during construction from the current Unity activity's application context and backed
     * by the "rate_cache" file.
     */
    private LocalStorage localStorage = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), RATE_CACHE_FILE_NAME);

    public GPCDistributorAppStoreV2(String name, String gameID, String bundleId, String webURL) {
        this.name = name;
        this.gameID = gameID;
        this.bundleId = bundleId;
        this.webURL = webURL;
    }

    /**
     * 已安装应用市场时打开应用市场，否则用浏览器打开网页
     */
    public void openStore() {
        LogUtils.i(TAG, "openStore v2");
        if (isMarketInstall(bundleId)) {
            // The listing is looked up by the game's own package name, while bundleId only picks
            // which store app handles the intent.
            openStore(getAppPackageName(), bundleId);
        } else {
            openBrowser();
        }
    }

    public boolean canUseInAppRattingDailog() {
        LogUtils.i(TAG, "canUseInAppRattingDailog v2");
        // Reports only whether the store is installed; the yearly cap in openInAppRattingDailog is
        // not checked here.
        return isMarketInstall(bundleId);
    }

    public void openInAppRattingDailog() {
        LogUtils.i(TAG, "openInAppRattingDailog v2");
        String currentYearKey = RATE_TIME_PRE_YEAR_KEY + "_" + Calendar.getInstance().get(Calendar.YEAR);
        // Written back before the review request is made, so requests that fail or show nothing
        // still count. Counts 0, 1 and 2 run the flow and store 1, 2 and 3; the next call reads 3
        // and opens the store.
        int currentYearRatingTimes = localStorage.readInt(currentYearKey);
        if (currentYearRatingTimes >= RATE_MAX_TIMES_PER_YEAR) {
            openStore();
        } else {
            localStorage.writeInt(currentYearKey, currentYearRatingTimes + 1);
            ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                // When the request task fails, nothing else is shown and no fallback runs.
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> ratingFlow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    ratingFlow.addOnCompleteListener(task1 -> {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                    });
                }
            });
        }
    }

    public void openStoreWithConfirmation(DistributorAppStore.GPCAppRatingConfirmationListener listener) {
        LogUtils.i(TAG, "openStoreWithConfirmation v2");
        // The listener is told the button choice before openStore runs; dismissing the cancelable
        // dialog without a button calls neither listener method.
        AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setMessage(String.format(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "goto_market_tip"), name))
                .setNegativeButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate_later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onCancel();
                    }
                }).setPositiveButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onOK();
                        openStore();
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.show();
        // Looked up after show(), when the dialog's layout is in place; a null view just keeps the
        // default alignment.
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
     * 通过指定的应用市场打开应用详情页，失败时用浏览器打开
     */
    private void openStore(String packageName, String bundleId) {
        try {
            LogUtils.i(TAG, "openStore : " + packageName + " , " + bundleId);
            // An empty package name returns without opening anything, not even the browser.
            if (TextUtils.isEmpty(packageName)) return;
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(bundleId)) {
                // Restricting the intent to the store package makes the launch fail instead of
                // offering a chooser when that app can't handle it; the catch below then opens the
                // browser.
                intent.setPackage(bundleId);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openBrowser();
        }
    }


    /**
     * 获取游戏包名
     */
    private String getAppPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }

    /**
     * 判断手机上是否安装了某个应用
     */
    private boolean isMarketInstall(String packageName) {
        // Collects the name of every package the PackageManager returns and checks membership; a
        // null list gives false.
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        //用于存储所有已安装程序的包名
        List<String> packageNames;
        // 获取已安装的程序列表
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        packageNames = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                packageNames.add(pn);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * 使用浏览器打开网页
     */
    private void openBrowser() {
        // Unlike openStore, nothing is caught here, so a failed launch throws to the caller,
        // including from openStore's catch block.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(webURL);
        intent.setData(contentUrl);
        UnityPlayer.currentActivity.startActivity(intent);
    }
}
