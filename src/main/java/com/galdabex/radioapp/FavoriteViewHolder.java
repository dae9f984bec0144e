/*
 * Row holder that keeps a StationItemBinding so an adapter can reach the row's views.
 */
package com.galdabex.radioapp;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.StationItemBinding;

public final class FavoriteViewHolder extends RecyclerView.ViewHolder {
    private final StationItemBinding binding;

    public FavoriteViewHolder(StationItemBinding stationItemBinding) {
        // The binding's root view becomes this holder's itemView.
        super(stationItemBinding.getRoot());
        this.binding = stationItemBinding;
    }

    public final StationItemBinding getBinding() {
        return this.binding;
    }
}
