/*
 * Builds a default value for every ConfigKey setting, as a map from key string to value.
 * loadConfig first reads the whole asset stationslist.txt as UTF-8 text for Stations, then stores
 * fixed Boolean, Integer and String values. All values go into one LinkedHashMap field, which is
 * returned itself. Its iteration order follows the putValue calls, not the enum order, and a
 * second call overwrites the same keys in the same map.
 */
package com.galdabex.radioapp;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

public final class RemoteConfigDefaults {
    /**
     * Keyed by ConfigKey.getKey strings; each value is a Boolean, an Integer or a String,
     * depending on the setting.
     */
    private Map configValues = new LinkedHashMap();

    /**
     * A later put for the same key replaces the earlier value.
     */
    private final void putValue(ConfigKey configKey, Object value) {
        this.configValues.put(configKey.getKey(), value);
    }

    /**
     * Only the application's assets are read from the Context. Reading the asset comes before any
     * put, so a failure there stores nothing and escapes as the original throwable.
     */
    public final Map loadConfig(Context context) {
        try {
            ConfigKey stationsKey = ConfigKey.Stations;
            AssetManager assets = context.getApplicationContext().getAssets();
            // Throws IOException when the asset is absent; no reader exists yet, so there is
            // nothing to close.
            InputStream stream = assets.open("stationslist.txt");
            // Decodes the asset as UTF-8 whatever the device's default charset is.
            Charset charset = Charsets.UTF_8;
            InputStreamReader inputStreamReader = new InputStreamReader(stream, charset);
            // 8192 is the reader's buffer size in characters.
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            String readText;
            try {
                // closeFinally runs exactly once per open reader: with the failure on the error
                // path, with null on success.
                readText = TextStreamsKt.readText(bufferedReader);
            } catch (Throwable e) {
                CloseableKt.closeFinally(bufferedReader, e);
                // The original throwable is rethrown unchanged after closeFinally has run.
                throw e;
            }
            CloseableKt.closeFinally(bufferedReader, null);
            // The whole asset is stored as a single String, line breaks included.
            putValue(stationsKey, readText);
            putValue(ConfigKey.ContactBackupURL, "http://contact.example/contact/");
            putValue(ConfigKey.GDPRPrompt, Boolean.FALSE);
            putValue(ConfigKey.AdsEnabled, Boolean.TRUE);
            // Integer literals are autoboxed, so these entries hold Integer objects.
            putValue(ConfigKey.InterstitialImpressionMinutesCap, 3);
            putValue(ConfigKey.InterstitialCounterLimit, 4);
            putValue(ConfigKey.InterstitialLaunchCount, 3);
            putValue(ConfigKey.ShareOnUpdate, Boolean.TRUE);
            putValue(ConfigKey.ReviewOnUpdate, Boolean.TRUE);
            putValue(ConfigKey.AndroidShareURL, "https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME&referrer=utm_source%3DAndroidShare");
            putValue(ConfigKey.IOSShareURL, "https://itunes.apple.com/app/apple-store/idYOUR_APP_ID?pt=YOUR_PROVIDER_TOKEN&ct=Android%20Share&mt=8");
            putValue(ConfigKey.AndroidRatingLaunchCount, 3);
            putValue(ConfigKey.ShareLaunchCount, 5);
            putValue(ConfigKey.MoneyLogicInterstitial, Boolean.TRUE);
            putValue(ConfigKey.MoneyLogicShare, Boolean.TRUE);
            putValue(ConfigKey.MoneyLogicReview, Boolean.TRUE);
            putValue(ConfigKey.MoneyLogicTune, Boolean.TRUE);
            putValue(ConfigKey.MoneyLogicMaster, Boolean.TRUE);
            putValue(ConfigKey.MoneyNews, Boolean.FALSE);
            putValue(ConfigKey.InterstitialNews, Boolean.FALSE);
            putValue(ConfigKey.ReviewTapCount, 6);
            putValue(ConfigKey.ShareTapCount, 9);
            putValue(ConfigKey.ShareCampaignNumber, 0);
            putValue(ConfigKey.ReviewCampaignNumber, 0);
            putValue(ConfigKey.DaysAfterLastShare, 30);
            putValue(ConfigKey.DaysAfterLastReview, 30);
            putValue(ConfigKey.CampaignShareVersionCount, 10);
            putValue(ConfigKey.CampaignReviewVersionCount, 11);
            putValue(ConfigKey.PrivacyURL, "https://makers.example/hkradio-privacy.html");
            putValue(ConfigKey.TermsURL, "https://makers.example/hkradio-terms.html");
            putValue(ConfigKey.NewsURL, "https://s.yimg.com/cv/apiv2/hk/inhouse_news/inhouse_newspage_kmb.html");
            putValue(ConfigKey.EnableNews, Boolean.FALSE);
            putValue(ConfigKey.ExtraMoney, Boolean.FALSE);
            putValue(ConfigKey.ExtraMoneyCounter, 6);
            putValue(ConfigKey.ExtraMoneyInterstitialID, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            putValue(ConfigKey.Referer881, "https://event.881903.com/hktbaudioplayer/player_token.php?ch=hd881");
            putValue(ConfigKey.Origin881, "https://event.881903.com");
            // After Java unescaping, group 1 of this regex is the shortest text between double
            // quotes; StreamRegexB does the same between single quotes.
            putValue(ConfigKey.StreamRegexA, "\\\"(.*?)\\\"");
            putValue(ConfigKey.StreamRegexB, "\\'(.*?)\\'");
            // The two cookie fragments differ only in CookieCleanA's leading space and trailing
            // comma.
            putValue(ConfigKey.CookieCleanA, " path=/; secure; HttpOnly,");
            putValue(ConfigKey.CookieCleanB, "path=/; secure; HttpOnly");
            // A desktop browser user-agent string; PlayerAgent and PlayerVersion below share one
            // value.
            putValue(ConfigKey.UserAgent, "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/12.1.2 Safari/605.1.15");
            putValue(ConfigKey.PlayerAgent, "HKToolbar_Android/2.6.16");
            putValue(ConfigKey.PlayerVersion, "HKToolbar_Android/2.6.16");
            putValue(ConfigKey.CleanerURL, "https://cleaner.example/clean-v2");
            putValue(ConfigKey.EnableCleaner, Boolean.FALSE);
            putValue(ConfigKey.ApiKey, "YOUR_API_KEY");
            // JavaScript that runs an XPath query on a page. A yields the src of the first script
            // whose src contains 'playlist', and B the href of the first link containing 'm3u8',
            // each as a string that is empty when nothing matches.
            putValue(ConfigKey.JSXpathA, "document.evaluate(\"//script[contains(@src, 'playlist')][1]/@src\", document, null, XPathResult.STRING_TYPE, null).stringValue;");
            putValue(ConfigKey.JSXpathB, "document.evaluate(\"//a[contains(@href, 'm3u8')][1]/@href\", document, null, XPathResult.STRING_TYPE, null).stringValue;");
            putValue(ConfigKey.MuteVideoAds, Boolean.TRUE);
            putValue(ConfigKey.VideoAdVolume, 0);
            // Returns the field itself, so changes a caller makes to the map are seen by later
            // calls on this instance.
            return this.configValues;
        } catch (Throwable thrown) {
            // Passes any throwable on unchanged, checked or not. The throw inside rethrowUnchecked
            // happens first, so this throw only satisfies the compiler's need for a return or
            // throw.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure leaves no runtime check for the cast to T, so the compiler treats the throw as
        // type T and callers need no throws clause.
        throw (T) thrown;
    }
}
