package com.belnenex.resource;

public final class R {

    public static final class anim {
        public static final int picto_fadein = 2130968576;
        public static final int picto_fadein_with_spin = 2130968577;
        public static final int picto_fadeout = 2130968578;
    }

    public static final class drawable {
        public static final int picto_banner_border_downtop = 2130837566;
        public static final int picto_banner_border_topdown = 2130837567;
        public static final int picto_banner_clip_button_downtop = 2130837568;
        public static final int picto_banner_clip_button_topdown = 2130837569;
        public static final int picto_banner_close_button = 2130837570;
        public static final int picto_bt_background = 2130837571;
        public static final int picto_checkbox2_off_btn = 2130837572;
        public static final int picto_checkbox2_on_btn = 2130837573;
        public static final int picto_checkbox_off_btn = 2130837574;
        public static final int picto_checkbox_on_btn = 2130837575;
        public static final int picto_coupon_background_land = 2130837576;
        public static final int picto_coupon_background_port = 2130837577;
        public static final int picto_custom_button = 2130837578;
        public static final int picto_custom_checkbox = 2130837579;
        public static final int picto_custom_checkbox2 = 2130837580;
        public static final int picto_custom_hbutton = 2130837581;
        public static final int picto_custom_optionbox = 2130837582;
        public static final int picto_exitapp_background_land = 2130837583;
        public static final int picto_exitapp_background_port = 2130837584;
        public static final int picto_exitapp_btn = 2130837585;
        public static final int picto_game_inspection_12age = 2130837586;
        public static final int picto_game_inspection_15age = 2130837587;
        public static final int picto_game_inspection_crime = 2130837588;
        public static final int picto_game_inspection_demo = 2130837589;
        public static final int picto_game_inspection_drugs = 2130837590;
        public static final int picto_game_inspection_entire = 2130837591;
        public static final int picto_game_inspection_fear = 2130837592;
        public static final int picto_game_inspection_gambling = 2130837593;
        public static final int picto_game_inspection_greed = 2130837594;
        public static final int picto_game_inspection_swear = 2130837595;
        public static final int picto_game_inspection_teenage_no = 2130837596;
        public static final int picto_game_inspection_violence = 2130837597;
        public static final int picto_gdca_ktmedia_logo = 2130837598;
        public static final int picto_gdca_logo = 2130837599;
        public static final int picto_hbt_background = 2130837600;
        public static final int picto_kocca_logo = 2130837601;
        public static final int picto_kocca_logo_en = 2130837602;
        public static final int picto_logo_landscape = 2130837603;
        public static final int picto_logo_portrait = 2130837604;
        public static final int picto_mintshop_back_btn = 2130837605;
        public static final int picto_mintshop_title = 2130837606;
        public static final int picto_mintshop_top = 2130837607;
        public static final int picto_new_termsofuse_bg = 2130837608;
        public static final int picto_new_termsofuse_bg2 = 2130837609;
        public static final int picto_new_termsofuse_bg_korea = 2130837610;
        public static final int picto_new_termsofuse_bg_port_korea = 2130837611;
        public static final int picto_new_termsofuse_top = 2130837612;
        public static final int picto_notice_background_land = 2130837613;
        public static final int picto_notice_background_port = 2130837614;
        public static final int picto_notice_bottom_bar_port = 2130837615;
        public static final int picto_notice_bt_off = 2130837616;
        public static final int picto_notice_bt_on = 2130837617;
        public static final int picto_notice_close_btn = 2130837618;
        public static final int picto_notice_next_btn = 2130837619;
        public static final int picto_optionbox_off_btn = 2130837620;
        public static final int picto_optionbox_on_btn = 2130837621;
        public static final int picto_pressed_bt_background = 2130837622;
        public static final int picto_pressed_hbt_background = 2130837623;
        public static final int picto_round_shape = 2130837624;
        public static final int picto_sba_logo = 2130837625;
    }

    public static final class id {
        public static final int picto_banner_borderImg = 2131296288;
        public static final int picto_banner_panelContent = 2131296286;
        public static final int picto_banner_panelHandle = 2131296285;
        public static final int picto_banner_pannelClose = 2131296289;
        public static final int picto_banner_topPanel = 2131296284;
        public static final int picto_banner_webview = 2131296287;
        public static final int picto_event_coupon_background_img = 2131296295;
        public static final int picto_event_coupon_close_btn = 2131296296;
        public static final int picto_event_coupon_web = 2131296294;
        public static final int picto_exit_bottom_bar_imgview = 2131296298;
        public static final int picto_exitapp_cancel_btn = 2131296299;
        public static final int picto_exitapp_exit_title = 2131296300;
        public static final int picto_exitapp_gotoweb_btn = 2131296301;
        public static final int picto_exitapp_ok_btn = 2131296302;
        public static final int picto_exitapp_web = 2131296297;
        public static final int picto_game_inspection_layout1 = 2131296304;
        public static final int picto_game_inspection_layout2 = 2131296305;
        public static final int picto_game_inspection_layout3 = 2131296306;
        public static final int picto_game_inspection_text = 2131296307;
        public static final int picto_gcm_date = 2131296310;
        public static final int picto_gcm_icon = 2131296308;
        public static final int picto_gcm_msg = 2131296311;
        public static final int picto_gcm_popup_close_btn = 2131296314;
        public static final int picto_gcm_popup_icon = 2131296312;
        public static final int picto_gcm_popup_msg = 2131296315;
        public static final int picto_gcm_popup_title = 2131296313;
        public static final int picto_gcm_title = 2131296309;
        public static final int picto_general_termsofuse_agreement_chk = 2131296319;
        public static final int picto_general_termsofuse_background = 2131296316;
        public static final int picto_general_termsofuse_ok_btn = 2131296320;
        public static final int picto_general_termsofuse_title = 2131296317;
        public static final int picto_general_termsofuse_web = 2131296318;
        public static final int picto_kocca_logo_imgview = 2131296324;
        public static final int picto_logo_bottom = 2131296326;
        public static final int picto_logo_imgview = 2131296321;
        public static final int picto_logo_top = 2131296323;
        public static final int picto_mintshop_back_btn = 2131296327;
        public static final int picto_mintshop_web = 2131296328;
        public static final int picto_notice_bottom_bar_imgview = 2131296330;
        public static final int picto_notice_close_btn = 2131296332;
        public static final int picto_notice_today_show_chk = 2131296331;
        public static final int picto_notice_web1 = 2131296329;
        public static final int picto_smspermission_approve = 2131296335;
        public static final int picto_smspermission_denied = 2131296336;
        public static final int picto_smspermission_title = 2131296333;
        public static final int picto_smspermission_web = 2131296334;
        public static final int picto_termsofuse_agreement_chk = 2131296290;
        public static final int picto_termsofuse_ok_btn = 2131296293;
        public static final int picto_termsofuse_title = 2131296291;
        public static final int picto_termsofuse_web = 2131296292;
        public static final int picto_txt_agency = 2131296325;
        public static final int picto_txt_version = 2131296322;
        public static final int picto_usablelevel_imgview = 2131296303;
    }

    public static final class layout {
        public static final int picto_banner_downtop = 2130903054;
        public static final int picto_banner_topdown = 2130903055;
        public static final int picto_english_termsofuse_dialog = 2130903056;
        public static final int picto_event_coupon_activity = 2130903057;
        public static final int picto_exitapp_activity = 2130903058;
        public static final int picto_game_inspection = 2130903059;
        public static final int picto_gcm_custom_view = 2130903060;
        public static final int picto_gcm_popup = 2130903061;
        public static final int picto_general_termsofuse_dialog = 2130903062;
        public static final int picto_general_termsofuse_dialog_2 = 2130903063;
        public static final int picto_global_termsofuse_dialog = 2130903064;
        public static final int picto_intro_logo = 2130903065;
        public static final int picto_kocca_intro_logo_with_studio_logo = 2130903066;
        public static final int picto_mintshop_activity = 2130903067;
        public static final int picto_notice_activity_new = 2130903068;
        public static final int picto_notice_activity_new2 = 2130903069;
        public static final int picto_termsofuse_dialog = 2130903070;
    }

    public static final class raw {
        public static final int picto_banner_default_en = 2131034112;
        public static final int picto_banner_default_img = 2131034113;
        public static final int picto_banner_default_kr = 2131034114;
        public static final int picto_mintshop_default_en = 2131034115;
        public static final int picto_mintshop_default_ja = 2131034116;
        public static final int picto_mintshop_default_ko = 2131034117;
        public static final int picto_mintshop_default_zh = 2131034118;
        public static final int picto_mintshop_maintenance_en = 2131034119;
        public static final int picto_mintshop_maintenance_ja = 2131034120;
        public static final int picto_mintshop_maintenance_ko = 2131034121;
        public static final int picto_mintshop_maintenance_zh = 2131034122;
        public static final int push_sound1 = 2131034123;
        public static final int push_sound2 = 2131034124;
        public static final int push_sound3 = 2131034125;
    }

    public static final class string {
        public static final int picto_checkout_msg = 2131099685;
        public static final int picto_checkout_title = 2131099684;
        public static final int picto_cs_alert_cancel_connecting_msg = 2131099674;
        public static final int picto_cs_alert_ok_connecting_msg = 2131099673;
        public static final int picto_cs_alert_title_connecting_msg = 2131099672;
        public static final int picto_exitapp_exit_msg = 2131099675;
        public static final int picto_exitapp_exit_ok_msg = 2131099677;
        public static final int picto_exitapp_gotoweb_msg = 2131099676;
        public static final int picto_game_inspection_12age = 2131099666;
        public static final int picto_game_inspection_15age = 2131099667;
        public static final int picto_game_inspection_entire = 2131099665;
        public static final int picto_game_inspection_teenage_no = 2131099668;
        public static final int picto_mintshop_get_reward_fail = 2131099649;
        public static final int picto_mintshop_get_reward_success = 2131099648;
        public static final int picto_network_err_msg = 2131099671;
        public static final int picto_network_err_title = 2131099670;
        public static final int picto_notice_today_show = 2131099664;
        public static final int picto_sdk_ver = 2131099669;
        public static final int picto_smspermission_approve = 2131099657;
        public static final int picto_smspermission_ok = 2131099650;
        public static final int picto_smspermission_refuse = 2131099658;
        public static final int picto_smspermission_title = 2131099656;
        public static final int picto_smspermission_title2 = 2131099651;
        public static final int picto_smspermission_title3 = 2131099652;
        public static final int picto_termsofuse_agreement = 2131099655;
        public static final int picto_termsofuse_confirm = 2131099659;
        public static final int picto_termsofuse_detail = 2131099654;
        public static final int picto_termsofuse_quit = 2131099660;
        public static final int picto_termsofuse_quit_desc = 2131099661;
        public static final int picto_termsofuse_quit_no = 2131099663;
        public static final int picto_termsofuse_quit_yes = 2131099662;
        public static final int picto_termsofuse_title = 2131099653;
        public static final int picto_version_check_compulsory_msg = 2131099679;
        public static final int picto_version_check_no = 2131099683;
        public static final int picto_version_check_ok = 2131099681;
        public static final int picto_version_check_selective_msg = 2131099680;
        public static final int picto_version_check_title = 2131099678;
        public static final int picto_version_check_yes = 2131099682;
    }

    public static final class style {
        public static final int PictoLoadingWheel = 2131165187;
        public static final int PictoNoticeDialog = 2131165186;
        public static final int PictoTermsOfUseDetailDialog = 2131165185;
        public static final int PictoTermsOfUseDialog = 2131165184;
    }
}
