package com.lordavia.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.mixer.djstudio.musicmixer.R;
import com.lordavia.ads.core.model.AdUnit;
import com.lordavia.common.ad.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items with an ad row after every adInterval items. An ad row is added only where
 * AdManager gives an ad view for adList; getItem returns null for ad rows.
 */
public abstract class BaseAdAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Subclasses use 2 for their data rows.
     */
    private static final int ITEM_AD = 1;

    protected int adInterval;
    protected AdUnit adList;
    protected LayoutInflater inflater;
    private Context context;
    /**
     * Items and AdRow entries in adapter order, so an adapter position is an index here.
     */
    private List<Object> rows = new ArrayList<>();

    public BaseAdAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public void setItems(List<T> items) {
        rows.clear();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0 && adInterval > 0 && i % adInterval == 0) {
                View adView = AdManager.getInstance().getAdView(adList, null);
                if (adView != null) {
                    rows.add(new AdRow(adView));
                }
            }
            rows.add(items.get(i));
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public T getItem(int adapterPos) {
        Object row = rows.get(adapterPos);
        return row instanceof AdRow ? null : (T) row;
    }

    public void removeItem(int adapterPos) {
        rows.remove(adapterPos);
        notifyItemRemoved(adapterPos);
    }

    /**
     * The layout an ad row's view is put in; its root must be a ViewGroup.
     */
    protected int getAdResource() {
        return R.layout.item_ad_row;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof AdRow ? ITEM_AD : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdViewHolder(inflater.inflate(getAdResource(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            View adView = ((AdRow) rows.get(position)).adView;
            ViewGroup container = (ViewGroup) holder.itemView;
            container.removeAllViews();
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
    }

    private static class AdRow {
        final View adView;

        AdRow(View adView) {
            this.adView = adView;
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
