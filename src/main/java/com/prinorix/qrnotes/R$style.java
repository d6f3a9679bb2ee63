package com.prinorix.qrnotes;

public final class R$style {
    /**
     * Style resource ids referenced as R.style.*; each value must stay distinct and match the
     * packaged resources.
     */
    public static final int AppTheme = 2131492864;
    public static final int ContentOverlay = 2131492865;
    public static final int Dialog_normal_TANCStyle = 2131492866;
    public static final int Theme_UMDefault = 2131492879;
    public static final int Theme_UMDialog = 2131492878;
    public static final int edittext_style = 2131492870;
    public static final int popMenuAnimation = 2131492868;
    public static final int popupAnimation = 2131492867;
    public static final int scanannal_checkbox_style = 2131492869;
    public static final int umeng_socialize_action_bar_item_im = 2131492872;
    public static final int umeng_socialize_action_bar_item_tv = 2131492873;
    public static final int umeng_socialize_action_bar_itemlayout = 2131492871;
    public static final int umeng_socialize_dialog_anim_fade = 2131492877;
    public static final int umeng_socialize_dialog_animations = 2131492876;
    public static final int umeng_socialize_popup_dialog = 2131492875;
    public static final int umeng_socialize_popup_dialog_anim = 2131492874;
}
