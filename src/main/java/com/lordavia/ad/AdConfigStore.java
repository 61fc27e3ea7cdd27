/*
 * Reads the bundled JSON asset into an AdsConfig, hands it to the calling screen, and stores a
 * config id in private preferences. load runs readAsset and then parse. Any IO or JSON error stops
 * it after one log line, so the listener gets no partial config. The listener is the context
 * itself, found by an instanceof check. It is always told the config did not come from a remote
 * source.
 */
package com.lordavia.ad;

import android.content.Context;

import com.lordavia.ad.log.AdLog;
import com.lordavia.ad.strategy.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdsConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the config id and loads the ads configuration bundled in assets/ads_config.json.
 */
public class AdConfigStore {
    private static final String PREFS = "ad_config";
    private static final String ASSET = "ads_config.json";

    /**
     * Implemented by the screen passed to load. Only onConfigurationLoaded is called in this
     * class; loadAds is not.
     */
    public interface ConfigListener {
        void loadAds();

        void onConfigurationLoaded(AdsConfig adsConfig, boolean loadedFromRemote);
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences see the new id at
     * once.
     */
    public static void save(Context context, String configId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("config_id", configId).apply();
    }

    /**
     * Reads the bundled config and hands it to the context when that is a ConfigListener. A
     * missing or broken file is logged and nothing is handed on.
     */
    public static void load(Context context) {
        AdsConfig config;
        try {
            config = parse(readAsset(context));
        } catch (IOException | JSONException e) {
            AdLog.log("AdConfigStore", "ads config not loaded: " + e);
            return;
        }
        // A context that is not a ConfigListener gets the parsed config dropped with no log line.
        if (context instanceof ConfigListener) {
            ((ConfigListener) context).onConfigurationLoaded(config, false);
        }
    }

    private static String readAsset(Context context) throws IOException {
        InputStream in = context.getAssets().open(ASSET);
        // The finally block closes the stream even when a read throws; the IOException still
        // reaches load.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once after every chunk is collected, so a multi-byte character
            // split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static AdsConfig parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        List<AdPlacement> placements = new ArrayList<>();
        // getJSONArray, getString and getBoolean throw JSONException on a missing key or wrong
        // type, so one bad entry fails the whole parse. An empty ads array gives an empty
        // placement list.
        JSONArray ads = root.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            placements.add(new AdPlacement(ad.getString("position"), new AdStrategy(ad.getBoolean("show"))));
        }
        return new AdsConfig(root.getString("source"), root.getString("splashSource"), placements);
    }
}
