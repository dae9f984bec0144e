/*
 * Turns a station's stream URL into a Media3 MediaSource, choosing HLS or progressive playback.
 * createMediaSource asks isHlsUrl, which decides from the URL text or else from the URL that
 * resolveRedirects reaches by following HEAD redirects. Probing can block on network I/O, up to
 * five seconds to connect and five to read per hop.
 */
package com.galdabex.radioapp

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import java.net.HttpURLConnection
import java.net.URL

class StreamSourceFactory() {

	// Follows up to 5 HTTP redirects with HEAD requests and returns the final URL.
	private fun resolveRedirects(urlString: String): String {
		var currentUrl = urlString
		var redirectCount = 0

		// If the fifth hop still redirects, its target is returned without being probed.
		while (redirectCount < 5) {
			val url = URL(currentUrl)
			val connection = (url.openConnection() as HttpURLConnection).apply {
				instanceFollowRedirects = false
				requestMethod = "HEAD"
				connectTimeout = 5000
				readTimeout = 5000
			}

			val location = try {
				// Only a 3xx status yields a next URL; a 3xx without Location also ends the loop.
				// The connection is closed even if reading the status throws.
				when (connection.responseCode) {
					in 300..399 -> connection.getHeaderField("Location")
					else -> null
				}
			} finally {
				connection.disconnect()
			}

			if (location == null) {
				break
			}

			currentUrl =
				if (location.startsWith("http")) {
					location
				} else {
					// Handle relative URLs
					URL(url, location).toString()
				}
			redirectCount++
		}

		return currentUrl
	}

	private fun isHlsUrl(urlString: String): Boolean {
		// Check the URL for an HLS playlist or resolve redirects
		return if(urlString.contains(".m3u8")) {
			// URLs containing ";stream.m3u8" are treated as progressive despite the extension and
			// are never probed.
			if (urlString.contains(";stream.m3u8")) {
				false
			}
			else {
				true
			}
		}
		else {
			// Any failure while probing, such as a malformed URL or timeout, falls back to
			// progressive playback.
			try {
				val resolved = resolveRedirects(urlString)
				resolved.contains(".m3u8")
			} catch (e: Exception) {
				false
			}
		}
	}

	fun createMediaSource(
		station : RadioStation,
		dataSourceFactory : DataSource.Factory
	): MediaSource {
		val url = station.streamurl ?: ""
		val isHls = isHlsUrl(url)

		val mediaItemBuilder = MediaItem.Builder()
			.setUri(Uri.parse(url))

		if (isHls) {
			mediaItemBuilder.setMimeType("application/x-mpegURL")
		}

		val mediaItem = mediaItemBuilder.build()

		return if (isHls) {
			// Chunkless preparation lets the source prepare from playlist data without first
			// downloading media segments.
			HlsMediaSource.Factory(dataSourceFactory)
				.setAllowChunklessPreparation(true)
				.createMediaSource(mediaItem)
		} else {
			ProgressiveMediaSource.Factory(dataSourceFactory)
				.createMediaSource(mediaItem)
		}
	}
}
