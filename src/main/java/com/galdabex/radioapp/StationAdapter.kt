package com.galdabex.radioapp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.layout.ImageTextBinding

/**
 * The `StationAdapter` class is an Adapter implementation for displaying a list of radio stations.  It is setup
 * as a `Filterable` class so that the list can be filtered by a search string to limit the matches.
 *
 * Each station has a title, a description and a logo image that is loaded with Glide.  The search terms of a
 * station are used by the filter.
 *
 * When a user selects an entry, the click is passed on to the `StationSelectListener`.
 *
 */
class StationAdapter(
    var allStations: List<RadioStation>,
    private val clickListener: StationSelectListener) : RecyclerView.Adapter<StationViewHolder>(), Filterable {

    /**
     * Filtering clears and refills this list, so it is kept as a separate mutable copy and
     * allStations is never changed by a search.
     */
    var visibleStations = allStations.toMutableList()

    /**
     * Triggered when one of the rows in the list have been selected.
     */
    private fun onStationClick(station: RadioStation, view: View) {
        clickListener.onStationSelected(station)
    }

    /**
     * This binds the station record to the given `ViewHolder` - the title and description of the station are
     * shown in the text views and the logo is loaded into the image view of the binding.
     *
     */
    fun bindStation(holder: StationViewHolder, position: Int) {
        // Positions index the filtered list, not allStations, so the same position can be a
        // different station after each search.
        val station = visibleStations[position]

        // Loading through the row view ties the request to that view, and into() replaces any
        // earlier load still pending on a recycled holder.
        GlideApp.requestsFor(holder.binding.root)
            .load(station.logourl)
            .into(holder.binding.image)

        holder.binding.subtitleText.text = station.getLocalizedTitle()
        holder.binding.titleText.text = station.getLocalizedDescription()
        // This registers the listener for the current view.
        holder.binding.root.setOnClickListener { onStationClick(station, it) }

    }

    /**
     * This inflates in a new `ViewHolder` instance.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
        val binding = ImageTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StationViewHolder(binding)
    }

    /**
     * Binds the station at the given position to the view holder.
     */
    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
        bindStation(holder, position)
    }

    override fun getItemCount() = visibleStations.size

    /**
     * The same Filter instance is returned every time.
     */
    override fun getFilter() = filter

    /**
     * The implementation for searching/filtering of the list based on the `searchTerms` attribute
     * of the `RadioStation` entries.
     */
    private val filter: Filter = object : Filter() {

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filtered: MutableList<RadioStation> = ArrayList()
            val filteredResult = FilterResults()
            // A null, empty or whitespace-only constraint matches every station.
            if (constraint == null || constraint.length == 0 || constraint.isBlank() || constraint.trim().isNullOrBlank()) {
                // Nothing passed in, reset the full station list...
                filtered.addAll(allStations)
            } else {
                // Some criteria was passed in, so kick off the filter for matches in the `searchTerms`...
                val listToSearch = allStations
                // Example: "  Jazz " becomes "jazz" and matches searchTerms "Smooth JAZZ FM",
                // since both sides are lowercased.
                val searchValue = constraint.toString().lowercase().trim()
                filtered.addAll(
                    // The search string is edge-trimmed, and the case is unified between the search and the data
                    // to search.
                    listToSearch.filter { it.getSearchTerms().lowercase().contains(searchValue)}
                )
            }
            // Assign the list result back into the `FilterResults` and return it...
            filteredResult.values = filtered
            // Filter runs this on a worker thread and passes the result to publishResults on the
            // UI thread, so only publishResults touches visibleStations.
            return filteredResult
        }
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // The list is cleared first so results from earlier searches do not accumulate.
            visibleStations.clear()
            // Without search criteria the `visibleStations` get a copy of `allStations`, otherwise they take
            // the filter results.
            if (constraint == null || constraint.length == 0 || constraint.trim().length == 0) {
                visibleStations = allStations.toMutableList()
            } else {
                // Null results leave the visible list empty.
                results?.let { visibleStations.addAll(it.values as MutableList<RadioStation>) }
            }
            // A search can change any row, so the whole list is refreshed.
            notifyDataSetChanged()
        }
    }
}
