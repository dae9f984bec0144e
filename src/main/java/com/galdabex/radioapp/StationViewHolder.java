/*
 * Row holder that keeps an ImageTextBinding so an adapter can reach the row's views.
 */
package com.galdabex.radioapp;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.ImageTextBinding;

public final class StationViewHolder extends RecyclerView.ViewHolder {
    private final ImageTextBinding binding;

    public StationViewHolder(ImageTextBinding imageTextBinding) {
        // The binding's root view becomes this holder's itemView.
        super(imageTextBinding.getRoot());
        this.binding = imageTextBinding;
    }

    public final ImageTextBinding getBinding() {
        return this.binding;
    }
}
