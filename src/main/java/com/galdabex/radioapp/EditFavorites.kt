package com.galdabex.radioapp

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import app.layout.AppBarRecyclerBinding

class EditFavorites : AppCompatActivity() {

	private lateinit var adapter: EditFavoritesAdapter
	private lateinit var binding: AppBarRecyclerBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Set the theme
		val sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
		val isDarkTheme = sharedPrefs.getBoolean(this.getString(R.string.pref_theme_key), false)
		// The theme must be set before the layout is inflated so the views pick it up.
		if (isDarkTheme) {
			setTheme(R.style.AppTheme2)
		} else {
			setTheme(R.style.Theme_RadioApp)
		}

		// Setup binding and layout
		binding = AppBarRecyclerBinding.inflate(layoutInflater)
		val view = binding.root
		setContentView(view)

		setSupportActionBar(binding.toolbar)

		// Setup the recycler view
		binding.recyclerView.apply {
			setHasFixedSize(true)
			layoutManager = LinearLayoutManager(this@EditFavorites, LinearLayoutManager.VERTICAL, false)
			adapter = EditFavoritesAdapter(StationsCompiler().getStations() as List<RadioStation>)
		}

		// Set the adapter
		this.adapter = binding.recyclerView.adapter as EditFavoritesAdapter

		supportActionBar?.let {
			// Show the Up button in the action bar.
			it.setDisplayHomeAsUpEnabled(true)
		}
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_favorites, menu)

		// Search setup
		val searchItem = menu?.findItem(R.id.menu_search)
		// This throws if the menu or the action view is missing, because null can't be cast to
		// SearchView.
		val searchView = searchItem?.actionView as SearchView
		searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
			override fun onQueryTextChange(newText: String?): Boolean {
				// This method is triggered when the search text changes
				adapter.filter.filter(newText)
				return false
			}

			override fun onQueryTextSubmit(query: String?): Boolean {
				// This method is triggered when the user submits the search query
				return false
			}
		})

		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Any selected item closes the screen, not only Up.
		finish()
		return true
	}
}
