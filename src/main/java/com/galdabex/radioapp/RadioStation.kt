package com.galdabex.radioapp

import java.util.Locale

data class RadioStation(
	val titleen: String? = null,
	val titlezh: String? = null,
	val descriptionzh: String? = null,
	val descriptionen: String? = null,
	val shortcode: String? = null,
	val tags: String? = null,
	val streamurl: String? = null,
	val logothumburl: String? = null,
	val logolargeurl: String? = null,
	val logourl: String? = null,
	val volume: Float = 1f
) {
	// Helper function to determine if the language is Chinese
	private fun isChinese(): Boolean {
		val language = Locale.getDefault().language
		// Any zh locale, such as zh-TW, selects the Chinese fields. There is no fallback to
		// English when they are null.
		return language.startsWith("zh", ignoreCase = true)
	}

	// Helper function to get the localized description
	fun getLocalizedDescription(): String? {
		return if (isChinese()) descriptionzh else descriptionen
	}

	// Helper function to get the localized title
	fun getLocalizedTitle(): String? {
		return if (isChinese()) titlezh else titleen
	}

	// Helper function to join titles, descriptions, tags and shortcode for searching
	fun getSearchTerms(): String {
		// Null fields appear as the text "null", so a search for "null" matches them.
		return "$titleen $titlezh $descriptionen $descriptionzh $tags $shortcode"
	}
}
