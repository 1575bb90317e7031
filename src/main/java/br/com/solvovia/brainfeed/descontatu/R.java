package br.com.solvovia.brainfeed.descontatu;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f040000;
        public static final int ga_reportUncaughtExceptions=0x7f040001;
    }
    public static final class color {
        public static final int barraNavegacaoCor=0x7f050014;
        public static final int campoNormalCor=0x7f050013;
        public static final int campoRealceCor=0x7f050012;
        public static final int item_list_date=0x7f050003;
        public static final int item_list_description=0x7f050002;
        public static final int item_list_title=0x7f050000;
        public static final int item_list_title_shadow=0x7f050001;
        public static final int post_category=0x7f050008;
        public static final int post_content=0x7f050006;
        public static final int post_date=0x7f050007;
        public static final int post_title=0x7f050004;
        public static final int post_title_shadow=0x7f050005;
        public static final int tabDark=0x7f05000a;
        public static final int tabMedium=0x7f050009;
        public static final int tabTransparent=0x7f05000b;
        public static final int tabelaLinhaImparCor=0x7f05000d;
        public static final int tabelaLinhaParCor=0x7f05000c;
        public static final int tabelaNormalCor=0x7f05000f;
        public static final int tabelaRealceCor=0x7f05000e;
        public static final int textoNormalCor=0x7f050011;
        public static final int textoRealceCor=0x7f050010;
    }
    public static final class dimen {
        public static final int corner_radius=0x7f060008;
        public static final int item_list_date_day=0x7f060002;
        public static final int item_list_date_month=0x7f060003;
        public static final int item_list_description=0x7f060001;
        public static final int item_list_title=0x7f060000;
        public static final int post_category=0x7f060007;
        public static final int post_content=0x7f060005;
        public static final int post_date=0x7f060006;
        public static final int post_title=0x7f060004;
        public static final int tab_space=0x7f06000a;
        public static final int tab_space_bottom_line=0x7f06000c;
        public static final int tab_space_plus1=0x7f06000b;
        public static final int tab_space_top=0x7f060009;
        public static final int tab_space_unselected_top=0x7f06000d;
    }
    public static final class drawable {
        public static final int background_text=0x7f020000;
        public static final int btn_back=0x7f020001;
        public static final int btn_back2=0x7f020002;
        public static final int btn_down=0x7f020003;
        public static final int btn_info=0x7f020004;
        public static final int btn_left=0x7f020005;
        public static final int btn_left_focused=0x7f020006;
        public static final int btn_left_pressed=0x7f020007;
        public static final int btn_right=0x7f020008;
        public static final int btn_right_focused=0x7f020009;
        public static final int btn_right_pressed=0x7f02000a;
        public static final int btn_share=0x7f02000b;
        public static final int btn_share_focused=0x7f02000c;
        public static final int btn_share_pressed=0x7f02000d;
        public static final int btn_up=0x7f02000e;
        public static final int button_left_custom=0x7f02000f;
        public static final int button_right_custom=0x7f020010;
        public static final int button_share_custom=0x7f020011;
        public static final int degrade=0x7f020012;
        public static final int ic_back=0x7f020013;
        public static final int ic_border_img=0x7f020014;
        public static final int ic_bottombar=0x7f020015;
        public static final int ic_bullet=0x7f020016;
        public static final int ic_bullet_selected=0x7f020017;
        public static final int ic_defaultfeed=0x7f020018;
        public static final int ic_defaulticon=0x7f020019;
        public static final int ic_feed=0x7f02001a;
        public static final int ic_launcher=0x7f02001b;
        public static final int ic_launcher_ps=0x7f02001c;
        public static final int ic_mais=0x7f02001d;
        public static final int ic_more=0x7f02001e;
        public static final int ic_next=0x7f02001f;
        public static final int ic_nossaclasse=0x7f020020;
        public static final int ic_refresh=0x7f020021;
        public static final int ic_search=0x7f020022;
        public static final int ic_servicopublico=0x7f020023;
        public static final int ic_topbar=0x7f020024;
        public static final int ic_topshadow=0x7f020025;
        public static final int list_selector=0x7f020026;
        public static final int splash=0x7f020027;
        public static final int tab_focus=0x7f020028;
        public static final int tab_indicator=0x7f020029;
        public static final int tab_press=0x7f02002a;
        public static final int tab_selected=0x7f02002b;
        public static final int tab_unselected=0x7f02002c;
        public static final int wl_logo=0x7f02002d;
    }
    public static final class id {
        public static final int border_text=0x7f090003;
        public static final int btn_back=0x7f09000f;
        public static final int btn_down=0x7f090010;
        public static final int btn_info=0x7f090018;
        public static final int btn_left=0x7f09001d;
        public static final int btn_right=0x7f09001e;
        public static final int btn_share=0x7f090012;
        public static final int btn_topshare=0x7f09001c;
        public static final int btn_up=0x7f090011;
        public static final int category=0x7f09000d;
        public static final int control_feed=0x7f09000a;
        public static final int date=0x7f09000c;
        public static final int ic_border_img=0x7f090002;
        public static final int ic_topshadow=0x7f090008;
        public static final int icon=0x7f09001b;
        public static final int info_view=0x7f090000;
        public static final int item_date_day=0x7f090006;
        public static final int item_date_month=0x7f090007;
        public static final int item_description=0x7f090005;
        public static final int item_destaque=0x7f090013;
        public static final int item_destaque_text=0x7f090014;
        public static final int item_img=0x7f090001;
        public static final int item_list=0x7f090019;
        public static final int item_scroll=0x7f090009;
        public static final int item_title=0x7f090004;
        public static final int item_webview=0x7f09001f;
        public static final int logo_topbar=0x7f090016;
        public static final int tabTitle=0x7f090017;
        public static final int text=0x7f09001a;
        public static final int title=0x7f09000b;
        public static final int titulo=0x7f090015;
        public static final int webview=0x7f09000e;
    }
    public static final class layout {
        public static final int info=0x7f030000;
        public static final int item_row=0x7f030001;
        public static final int item_view=0x7f030002;
        public static final int list_item_header=0x7f030003;
        public static final int list_item_row=0x7f030004;
        public static final int listview=0x7f030005;
        public static final int multiple_modules=0x7f030006;
        public static final int simple_module=0x7f030007;
        public static final int splash=0x7f030008;
        public static final int tab=0x7f030009;
        public static final int tab_bar=0x7f03000a;
        public static final int tab_indicator=0x7f03000b;
        public static final int webview=0x7f03000c;
    }
    public static final class string {
        public static final int anterior=0x7f070007;
        public static final int app_name=0x7f070000;
        public static final int compartilhar=0x7f070008;
        public static final int google_project_id=0x7f070001;
        public static final int navegga_app_id=0x7f070004;
        public static final int proximo=0x7f070006;
        public static final int push_service_name=0x7f070003;
        public static final int push_service_sandbox=0x7f070009;
        public static final int push_service_token=0x7f070002;
        public static final int voltar=0x7f070005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
