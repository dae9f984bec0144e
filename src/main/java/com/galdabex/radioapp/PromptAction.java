/*
 * The five prompts that RatingPromptManager.decidePrompt can return; it returns null when none
 * applies.
 */
package com.galdabex.radioapp;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PromptAction {
    Share,
    Review,
    CampaignShare,
    CampaignReview,
    Interstitial;

    private static final EnumEntries<PromptAction> entries = EnumEntriesKt.enumEntries(values());
}
