package com.pelletix.us.QuittersCircle.loaders;

import android.content.Context;
import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.Utils.IntentDispatcher;
import com.pelletix.us.QuittersCircle.Utils.ServiceRequest;
import com.pelletix.us.QuittersCircle.model.entity.Record;

/**
 * A loader that fetches an asset by its id on a worker thread.
 *
 */
public class AssetLoader extends android.support.v4.content.AsyncTaskLoader {

    private String assetId = null;
    private Record asset;

    public AssetLoader(Context context, String assetId) {
        super(context);
        this.assetId = normalizeId(assetId);

    }

    // Trims the id and encodes spaces as %20
    private String normalizeId(String id) {
        // Null stays null. Only spaces are encoded, so " my asset " becomes "my%20asset".
        return id != null? id.trim().replaceAll(" ", "%20"):id;
    }

    /**
     * A null or inactive asset is delivered as Record.createEmpty(). The held asset changes only
     * for active ones.
     */
    public void setAsset(Record asset) {
        if (asset == null || !asset.isActive())
            asset = Record.createEmpty();
        else
            this.asset = asset;

        super.deliverResult(asset);
    }

    public void setAssetId(String assetId) {
        this.assetId = normalizeId(assetId);
        forceLoad();
    }

    @Override
    public void deliverResult(Object data) {
        setAsset((Record)data);
    }

    /**
     * Runs on a worker thread and returns the result of {@link #loadAsset()}.
     */
    @Override
    public Object loadInBackground() {
        return loadAsset();
    }

    /**
     * Delivers the held asset when it matches the current id, otherwise forces a load.
     * Throws when no asset id is set.
     */
    @Override
    protected void onStartLoading() {

        // Checked on every start, so an empty or null id always throws here.
        if (TextUtils.isEmpty(assetId))
            throw new IllegalStateException("Asset ID can not be empty. " +
                "Please initialize id by passing a valid value inside constructor.");

        if (asset != null && TextUtils.equals(asset.getId(), assetId))
            setAsset(asset);
        else
            forceLoad();
    }

    public Record loadAsset() {
        asset = new Record();
        // With an empty id the result is null.
        if (!TextUtils.isEmpty(assetId)) {
            boolean isAssetIdEqual = asset != null && TextUtils.equals(asset.getId(), assetId);
            if (isAssetIdEqual)
                return asset;

            // The id is lowercased only for this request. The held assetId keeps its original
            // case.
            ServiceRequest request = new ServiceRequest(695, assetId.toLowerCase());
            Record result = (Record) IntentDispatcher.dispatchRequest(request);
            if (result != null && result.isActive())
                asset = result;
            return result;

        } else
            asset = null;

        return asset;
    }
}
