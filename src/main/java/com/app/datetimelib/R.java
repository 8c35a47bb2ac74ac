package com.app.datetimelib;

public final class R {
    private R() {}

    public static final class array {
        public static final int month = 2130903065;

        private array() {}
    }

    public static final class drawable {
        public static final int arrow_down = 2131230849;
        public static final int arrow_down_press = 2131230850;
        public static final int arrow_left = 2131230851;
        public static final int arrow_right = 2131230852;
        public static final int arrow_up = 2131230853;
        public static final int arrow_up_press = 2131230854;
        public static final int btn_arrow_down = 2131230859;
        public static final int btn_arrow_up = 2131230860;
        public static final int cal_bkgr = 2131230895;
        public static final int cal_item_bkgr = 2131230896;
        public static final int cal_item_event_bkgr = 2131230897;
        public static final int cal_item_sel_bkgr = 2131230898;
        public static final int ic_launcher = 2131231042;
        public static final int list_item_background = 2131231157;

        private drawable() {}
    }

    public static final class id {
        public static final int date = 2131362091;
        public static final int date_container = 2131362092;
        public static final int date_display = 2131362093;
        public static final int date_minus = 2131362094;
        public static final int date_plus = 2131362096;
        public static final int grid_item_layout = 2131362264;
        public static final int gridview = 2131362265;
        public static final int header = 2131362272;
        public static final int hour_container = 2131362293;
        public static final int hour_display = 2131362294;
        public static final int hour_minus = 2131362295;
        public static final int hour_plus = 2131362296;
        public static final int min_container = 2131362471;
        public static final int min_display = 2131362472;
        public static final int min_minus = 2131362473;
        public static final int min_plus = 2131362474;
        public static final int month_container = 2131362487;
        public static final int month_display = 2131362488;
        public static final int month_minus = 2131362490;
        public static final int month_plus = 2131362495;
        public static final int next = 2131362562;
        public static final int previous = 2131362647;
        public static final int title = 2131362929;
        public static final int year_container = 2131363027;
        public static final int year_display = 2131363028;
        public static final int year_minus = 2131363029;
        public static final int year_plus = 2131363030;

        private id() {}
    }

    public static final class layout {
        public static final int calendar = 2131558451;
        public static final int calendar_item = 2131558452;
        public static final int datepicker = 2131558474;
        public static final int timepicker = 2131558663;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131886227;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131951629;
        public static final int AppTheme = 2131951631;
        public static final int NoTitleDialog = 2131951938;

        private style() {}
    }
}
