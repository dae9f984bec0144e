package com.galdabex.radioapp;

import androidx.recyclerview.widget.RecyclerView;

import databinding.FavoriteItemBinding;

/**
 * The item view given to the superclass is the binding's root, so both refer to the same view.
 */
public final class FavoriteViewHolder extends RecyclerView.ViewHolder {
    private final FavoriteItemBinding binding;

    public FavoriteViewHolder(FavoriteItemBinding favoriteItemBinding) {
        super(favoriteItemBinding.getRoot());
        this.binding = favoriteItemBinding;
    }

    public final FavoriteItemBinding getBinding() {
        return this.binding;
    }
}
