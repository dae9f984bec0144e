package com.galdabex.radioapp;

import J6.a_2;
import J6.b_2;

/**
 * Result of RatingPromptManager.decidePrompt, where null means no prompt.
 */
public enum PromptAction {
    Share,
    Review,
    CampaignShare,
    CampaignReview,
    Interstitial;

    private static final a_2 entries = b_2.a(values());
}
