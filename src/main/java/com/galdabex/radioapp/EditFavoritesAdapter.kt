/*
 * Lists radio stations, each with a checkbox that marks it as a favorite, narrowed by a search
 * query. allStations stays whole. The Filter builds the matches on a worker thread, and
 * publishResults swaps them into visibleStations on the UI thread before it redraws every row.
 * Favorite reads and writes go through the FavoritesManager set in onCreateViewHolder.
 */
package com.galdabex.radioapp

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.layout.StationItemBinding

/**
 * allStations is the fixed source: every query, and every clearing of one, rebuilds
 * visibleStations from it.
 */
class EditFavoritesAdapter(val allStations: List<RadioStation>) : RecyclerView.Adapter<FavoriteViewHolder>(), Filterable {
	/**
	 * Filtering works on this copy, so allStations is never changed.
	 */
	private var visibleStations = allStations.toMutableList()
	/**
	 * Reading this before the first onCreateViewHolder throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var favoritesManager: FavoritesManager

	/**
	 * getFilter returns this one instance every time, so successive queries share one Filter.
	 */
	private val stationFilter: Filter = object : Filter() {
		// This runs on the Filter's worker thread, so it must not touch visibleStations.
		override fun performFiltering(constraint: CharSequence?): FilterResults {
			val filteredStations = mutableListOf<RadioStation>()

			// An empty or whitespace-only query shows every station.
			if (constraint == null || constraint.isEmpty() || constraint.trim().isEmpty()) {
				// If no filter, show the entire list
				filteredStations.addAll(allStations)
			} else {
				// Filter stations based on search terms in title, description, etc.
				val filterPattern = constraint.toString().lowercase().trim()

				// For example, the query "  Jazz FM " becomes "jazz fm". A station whose search
				// terms hold "Smooth Jazz FM" matches, and one with "Jazz Radio FM" does not.
				val matchingStations = allStations.filter { station ->
					val searchTerms = station.getSearchTerms().lowercase()
					// Matching is a case-insensitive substring test. Inner spaces are kept, so "a
					// b" must appear contiguously.
					searchTerms.contains(filterPattern)
				}

				filteredStations.addAll(matchingStations)
			}

			// Create FilterResults object
			val filterResults = FilterResults()
			// Each run fills a new list, so the worker never writes to a list the UI thread is
			// showing.
			filterResults.values = filteredStations
			return filterResults
		}

		// This runs on the UI thread after filtering finishes.
		override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
			// Update the dataset based on the filtered results
			visibleStations.clear()

			// Clearing the query shows a fresh copy of all stations and ignores the results.
			if (constraint == null || constraint.isEmpty() || constraint.trim().isEmpty()) {
				// If filtering is cleared, show full list
				visibleStations = allStations.toMutableList()
			} else {
				// Add filtered stations to the visible list
				results?.let {
					// This cast holds because performFiltering always stores a MutableList in
					// values.
					visibleStations.addAll(it.values as MutableList<RadioStation>)
				}
			}

			// Notify the adapter that the dataset has changed
			notifyDataSetChanged()
		}
	}

	override fun getFilter(): Filter {
		return stationFilter
	}

	fun bindStation(holder: FavoriteViewHolder, position: Int) {
		// position indexes the filtered list, the same list getItemCount counts.
		val station: RadioStation = visibleStations[position]
		// favoritesManager is assigned in onCreateViewHolder, which always runs before the first
		// bind.
		val isFavorite: Boolean = favoritesManager.isFavorite(station)

		// Load the logo with a GlideApp
		GlideApp.requestsFor(holder.binding.root).load(station.logourl)
			.into(holder.binding.logo)

		holder.binding.title.text = station.getLocalizedTitle()
		holder.binding.description.text = station.getLocalizedDescription()
		holder.binding.checkbox.isChecked = isFavorite

		// A row tap flips the checkbox and updates the favorites together.
		holder.binding.root.setOnClickListener {
			// Setting isChecked from code fires no click listener. The checkbox handler below
			// therefore does not also run, and each row tap changes the favorite only once.
			if (holder.binding.checkbox.isChecked) {
				holder.binding.checkbox.isChecked = false
				favoritesManager.removeFavorite(station)
			} else {
				holder.binding.checkbox.isChecked = true
				favoritesManager.addFavorite(station)
			}
		}

		// The checkbox's own click has already flipped isChecked, so the new state decides whether
		// to add or remove.
		holder.binding.checkbox.setOnClickListener {
			if (holder.binding.checkbox.isChecked) {
				favoritesManager.addFavorite(station)
			} else {
				favoritesManager.removeFavorite(station)
			}
		}
	}

	/**
	 * viewType is ignored, since every row uses the station layout. Rows are inflated unattached
	 * because RecyclerView adds them to the parent itself.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
		// Each new holder replaces the manager, and all rows share the latest one.
		favoritesManager = FavoritesManager(parent.context)
		// Inflate the station item binding
		val binding = StationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

		// Return a new holder instance
		return FavoriteViewHolder(binding)
	}

	// Replace the contents of a view (invoked by the layout manager)
	override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
		bindStation(holder, position)
	}

	// Return the size of your dataset (invoked by the layout manager)
	override fun getItemCount(): Int {
		// After a query this counts only the matches. With no query it equals allStations.size.
		return visibleStations.size
	}
}
