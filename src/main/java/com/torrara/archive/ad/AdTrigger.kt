/*
 * Constants are listed in alphabetical order, and each value is its constant's name in lower case.
 * Callers pass the value as a String to the ad delegates, so changing a value changes the key the
 * server receives.
 */
package com.torrara.archive.ad

/**
 * 广告触发点：the place in the app an ad is shown from; value is what the reports send.
 */
enum class AdTrigger(val value: String) {
    /**
     * The plain, ALL_, ROLE_CENTER_ and SQUARE_ variants of the harem and palace unlocks are
     * separate values, so each is reported under its own key.
     */
    AI_ADD_HAREM_UNLOCK("ai_add_harem_unlock"),
    AI_ADD_PALACE_UNLOCK("ai_add_palace_unlock"),
    AI_AGAIN_LOOK("ai_again_look"),
    AI_ALBUM_UNLOCK("ai_album_unlock"),
    AI_ALL_ADD_HAREM_UNLOCK("ai_all_add_harem_unlock"),
    AI_ALL_ADD_PALACE_UNLOCK("ai_all_add_palace_unlock"),
    AI_ALL_FIRST_UNLOCK("ai_all_first_unlock"),
    AI_CREATE_PLOT_UNLOCK("ai_create_plot_unlock"),
    AI_CREATE_SCENE_UNLOCK("ai_create_scene_unlock"),
    AI_FIRST_REWARDED("ai_first_rewarded"),
    AI_FRIEND_MOMENTS_UNLOCK("ai_friend_moments_unlock"),
    AI_INTIMACY_EXPLAIN("ai_intimacy_explain"),
    AI_LOAD_SPLASH("ai_load_splash"),
    AI_LOOK_ADS_UNLOCK_BG_PERSONA("ai_look_ads_unlock_bg_persona"),
    AI_LOOK_ADS_UNLOCK_ROLE_RELATION("ai_look_ads_unlock_role_relation"),
    AI_MAIN_CHAT_LOVE_RECORD_UNLOCK("ai_main_chat_love_record_unlock"),
    AI_RANKING_FIRST_UNLOCK("ai_ranking_first_unlock"),
    AI_RANK_INTIMACY_UP("ai_rank_intimacy_up"),
    AI_ROLE_CENTER_ADD_HAREM_UNLOCK("ai_role_center_add_harem_unlock"),
    AI_ROLE_CENTER_ADD_PALACE_UNLOCK("ai_role_center_add_palace_unlock"),
    AI_ROLE_CENTER_FRIEND_UNLOCK("ai_role_center_friend_unlock"),
    AI_ROLE_CENTER_UP_INTIMACY("ai_role_center_up_intimacy"),
    AI_SCENE_PEOPLE_UNLOCK("ai_scene_people_unlock"),
    AI_SELECT_FIRST_UNLOCK("ai_select_first_unlock"),
    AI_SLEEP_UNLOCK("ai_sleep_unlock"),
    AI_SQUARE_ADD_HAREM_UNLOCK("ai_square_add_harem_unlock"),
    AI_SQUARE_CREATE_ROLE_UNLOCK("ai_square_create_role_unlock"),
    /**
     * Every value starts with ai_ except the last one, dialog_h5_native.
     */
    AI_TIMER_DIALOG_NATIVE("ai_timer_dialog_native"),
    AI_TIP_DIALOG_BOTTOM("ai_tip_dialog_bottom"),
    DIALOG_H5_NATIVE("dialog_h5_native")
}
