/*
 * Runs one banner request off the main thread and schedules the next one. On success it posts the
 * first ad's Html_snippet, escaped, to the main handler through AdDisplayTask and, when carousel
 * is on, reposts task.owner.refreshTask after bannerInterval. With no ad it reposts after
 * retryInterval or longRetryInterval, and on an exception after longRetryInterval. onAdReady or
 * onAdFailed is sent only while firstLoad is set, which is then cleared.
 */
package com.obdabex.sdk.core;

import android.util.Log;

import com.obdabex.sdk.core.util.AdConfig;
import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.DeviceUtils;
import com.obdabex.sdk.core.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

//查询并显示广告线程
class BannerFetchTask implements Runnable {

    final AdRefreshTask task;

    BannerFetchTask(AdRefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            // Type is forced to 1 on the shared adSize before the request is built, replacing
            // whatever another task wrote.
            task.owner.adView.adSize.setType(1);
            JSONObject request = DeviceUtils.buildRequest(task.owner.adView
                    .getContext(), task.owner.adView.adSize);
            // postJson returns an empty string on failure, which the JSONObject constructor
            // rejects, so the catch schedules a long retry; tabs and line breaks become spaces
            // before parsing.
            String text = AppUtils.postJson(task.owner.adView.getContext(),
                    "http://api.adserver.example/v1/json", request).replaceAll("[\\t\\n\\r]", " ");
            // optJSONArray yields null when Ads is missing, which falls into the no-ad branch
            // instead of throwing.
            JSONArray adList = new JSONObject(text).optJSONArray("Ads");
            //如果有数据解析
            if (adList != null && adList.length() > 0) {
                JSONObject configOfAd = (JSONObject) adList.get(0);
                String snippet = configOfAd.getString("Html_snippet");
                // Each double quote becomes backslash-quote so the snippet can sit inside the
                // document.write string in BannerView; for example <a href="x"> becomes <a
                // href=\"x\">.
                snippet = snippet.replaceAll("\"", "\\\\\"");
                // A raw line break would end the JS string literal, so line breaks are flattened
                // to spaces.
                snippet = snippet.replaceAll("[\\t\\n\\r]", " ");
                AdSnippet adSnippet = new AdSnippet(snippet);
                //首次加载
                if (task.firstLoad) {
                    // Sent once per task; later carousel rounds only refresh the view.
                    task.owner.adView.notifyEvent("onAdReady", null);
                    task.firstLoad = false;
                }
                //主线程显示
                task.owner.adView.handler.post(new AdDisplayTask(this,
                        adSnippet));
                //轮播
                if (AdView.bannerCarousel)
                    task.owner.adView.handler.postDelayed(task.owner.refreshTask, AdConfig.bannerInterval);
            } else {
                //如果没有广告，重新加载，延迟。时间增长
                if (task.retryCount<=3)// retry
                    task.owner.adView.handler.postDelayed(task.owner.refreshTask,
                            AdConfig.retryInterval);
                else
                    task.owner.adView.handler.postDelayed(task.owner.refreshTask,
                            AdConfig.longRetryInterval);
                // retryCount 0 to 3 picks retryInterval and anything higher longRetryInterval; the
                // adslot reported here is the type set above, so always 1.
                if (task.firstLoad) {//首次未加载广告
                    task.owner.adView.notifyEvent("onAdFailed", new JSONObject()
                            .put("hasAd", false).put("adslot",
                                    task.owner.adView.adSize.getType()));
                    task.firstLoad=false;
                }
            }

        } catch (Exception e) {
            // getMessage may be null; String.valueOf turns it into the text null so Log.e still
            // gets a string.
            Log.e("error", String.valueOf(e.getMessage()));
            e.printStackTrace();
            Logger.error(e);
            // An error never stops the loop, and firstLoad is left unchanged, so a later
            // successful pass still sends onAdReady.
            task.owner.adView.handler.postDelayed(task.owner.refreshTask, AdConfig.longRetryInterval);
        }

    }
}
