package com.rd.pageindicatorview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int piv_animationDuration = 2130903840;
        public static final int piv_animationType = 2130903841;
        public static final int piv_autoVisibility = 2130903842;
        public static final int piv_count = 2130903843;
        public static final int piv_dynamicCount = 2130903844;
        public static final int piv_interactiveAnimation = 2130903845;
        public static final int piv_orientation = 2130903846;
        public static final int piv_padding = 2130903847;
        public static final int piv_radius = 2130903848;
        public static final int piv_rtl_mode = 2130903849;
        public static final int piv_scaleFactor = 2130903850;
        public static final int piv_select = 2130903851;
        public static final int piv_selectedColor = 2130903852;
        public static final int piv_strokeWidth = 2130903853;
        public static final int piv_unselectedColor = 2130903854;
        public static final int piv_viewPager = 2130903855;

        private attr() {
        }
    }

    public static final class id {
        public static final int auto = 2131230942;
        public static final int color = 2131231026;
        public static final int drop = 2131231084;
        public static final int fill = 2131231112;
        public static final int horizontal = 2131231144;
        public static final int none = 2131231341;
        public static final int off = 2131231348;
        public static final int on = 2131231355;
        public static final int scale = 2131231459;
        public static final int slide = 2131231499;
        public static final int swap = 2131231548;
        public static final int thinWorm = 2131231590;
        public static final int vertical = 2131231629;
        public static final int worm = 2131231650;

        private id() {
        }
    }

    public static final class styleable {
        public static final int PageIndicatorView_piv_animationDuration = 0;
        public static final int PageIndicatorView_piv_animationType = 1;
        public static final int PageIndicatorView_piv_autoVisibility = 2;
        public static final int PageIndicatorView_piv_count = 3;
        public static final int PageIndicatorView_piv_dynamicCount = 4;
        public static final int PageIndicatorView_piv_interactiveAnimation = 5;
        public static final int PageIndicatorView_piv_orientation = 6;
        public static final int PageIndicatorView_piv_padding = 7;
        public static final int PageIndicatorView_piv_radius = 8;
        public static final int PageIndicatorView_piv_rtl_mode = 9;
        public static final int PageIndicatorView_piv_scaleFactor = 10;
        public static final int PageIndicatorView_piv_select = 11;
        public static final int PageIndicatorView_piv_selectedColor = 12;
        public static final int PageIndicatorView_piv_strokeWidth = 13;
        public static final int PageIndicatorView_piv_unselectedColor = 14;
        public static final int PageIndicatorView_piv_viewPager = 15;
        public static final int[] PageIndicatorView = new int[]{2130903840,
                2130903841, 2130903842, 2130903843, 2130903844,
                2130903845, 2130903846, 2130903847, 2130903848,
                2130903849, 2130903850, 2130903851, 2130903852,
                2130903853, 2130903854, 2130903855};

        private styleable() {
        }
    }
}
