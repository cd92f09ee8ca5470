/*
 * Maps package-and-jurisdiction keys to download URLs and answers URL lookups for an app. The list
 * is filled by load(), which parses a flat JSON object from the bundled asset xsell.json, or by
 * setJurisdictions, which replaces the list with a copy. getSideloadUrl then searches the list,
 * first for the requested jurisdiction and then for "international".
 */
package domain.xsell;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.Log;

public class XSellLocalDatasource {
    private final Context mContext;
    private final Gson mGson;
    /**
     * Empty until load or setJurisdictions runs; isLoaded reports whether it holds any entries.
     */
    private List<XsellData> mJurisdictionDownloadUrls = new ArrayList<>();

    public XSellLocalDatasource(Context context, Gson gson) {
        this.mContext = context;
        this.mGson = gson;
    }

    public String getSideloadUrl(String appJurisdiction, String packageId) {
        // Keys take the form "<packageId>-<jurisdiction>", so package "games" with jurisdiction
        // "uk" gives "games-uk". Each entry's key is tested with contains, so the first entry
        // whose key includes that text wins.
        appJurisdiction = formatPackageWithJurisdiction(appJurisdiction, packageId);
        for (XsellData xsellData : mJurisdictionDownloadUrls) {
            if (xsellData.getAppJurisdiction().contains(appJurisdiction)) {
                return xsellData.getUrl();
            }
        }

        //No entry for this jurisdiction, fall back to the international one
        appJurisdiction = formatPackageWithJurisdiction("international", packageId);
        for (XsellData xsellData : mJurisdictionDownloadUrls) {
            if (xsellData.getAppJurisdiction().contains(appJurisdiction)) {
                return xsellData.getUrl();
            }
        }
        // Reached when neither the requested key nor the international key matches any entry,
        // which includes an empty list.
        throw new IllegalArgumentException("Package not found!");
    }

    public boolean isLoaded() {
        return mJurisdictionDownloadUrls.size() > 0;
    }

    public void load() {
        try {
            InputStream is = mContext.getAssets().open("xsell.json");
            // available() is taken as the whole asset size, and a single read fills the buffer.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            // Gson parses the JSON object into a map keyed by property name. Each pair is appended
            // as one XsellData, so calling load twice appends the entries again.
            LinkedTreeMap<String, String> linkedTreeMaps = mGson.fromJson(json, LinkedTreeMap.class);
            for (Map.Entry<String, String> entry : linkedTreeMaps.entrySet()) {
                XsellData pair = new XsellData(entry.getKey(), entry.getValue());
                mJurisdictionDownloadUrls.add(pair);
            }
        } catch (Exception ex) {
            // Any read or parse failure is only logged. The list keeps whatever it held before,
            // plus any entries added before the failure.
            Log.d(ex);
        }
    }

    @NonNull
    private String formatPackageWithJurisdiction(String appJurisdiction, String packageId) {
        return String.format("%s-%s", packageId, appJurisdiction);
    }

    public void setJurisdictions(List<XsellData> jurisdictionDownloadUrls) {
        // Copies the given list, so later changes to the caller's list do not reach this
        // datasource.
        mJurisdictionDownloadUrls = new ArrayList<>(jurisdictionDownloadUrls);
    }
}
