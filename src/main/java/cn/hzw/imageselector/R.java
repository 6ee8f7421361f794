package cn.hzw.imageselector;

public final class R {
    public static final class attr {
        public static final int injectListener = 2130772258;
        public static final int miv_is_ignore_alpha = 2130772161;
        public static final int miv_is_show_mask_on_click = 2130772159;
        public static final int miv_mask_color = 2130772160;
        public static final int miv_mask_level = 2130772158;
        public static final int mtv_text_color_disable = 2130772188;
        public static final int mtv_text_color_pressed = 2130772187;
        public static final int riv_height = 2130772177;
        public static final int riv_height_to_width_ratio = 2130772174;
        public static final int riv_is_height_fix_drawable_size_ratio = 2130772171;
        public static final int riv_is_width_fix_drawable_size_ratio = 2130772170;
        public static final int riv_max_height_when_height_fix_drawable = 2130772173;
        public static final int riv_max_width_when_width_fix_drawable = 2130772172;
        public static final int riv_width = 2130772176;
        public static final int riv_width_to_height_ratio = 2130772175;
        public static final int rpb_background = 2130772178;
        public static final int rpb_background_width = 2130772179;
        public static final int rpb_color = 2130772180;
        public static final int rpb_max_progress = 2130772182;
        public static final int rpb_progress = 2130772183;
        public static final int rpb_width = 2130772181;
        public static final int sel_background = 2130772259;
        public static final int sel_background_border_color = 2130772266;
        public static final int sel_background_border_pressed = 2130772269;
        public static final int sel_background_border_width = 2130772267;
        public static final int sel_background_corner_bottomLeft = 2130772264;
        public static final int sel_background_corner_bottomRight = 2130772265;
        public static final int sel_background_corner_topLeft = 2130772262;
        public static final int sel_background_corner_topRight = 2130772263;
        public static final int sel_background_corners = 2130772261;
        public static final int sel_background_pressed = 2130772268;
        public static final int sel_background_shape = 2130772260;
        public static final int siv_border_color = 2130772219;
        public static final int siv_border_size = 2130772218;
        public static final int siv_round_radius = 2130772213;
        public static final int siv_round_radius_leftBottom = 2130772215;
        public static final int siv_round_radius_leftTop = 2130772214;
        public static final int siv_round_radius_rightBottom = 2130772217;
        public static final int siv_round_radius_rightTop = 2130772216;
        public static final int siv_shape = 2130772212;
        public static final int spv_center_item_background = 2130772194;
        public static final int spv_center_item_position = 2130772196;
        public static final int spv_disallow_intercept_touch = 2130772198;
        public static final int spv_end_color = 2130772193;
        public static final int spv_is_circulation = 2130772197;
        public static final int spv_max_text_size = 2130772191;
        public static final int spv_min_text_size = 2130772190;
        public static final int spv_start_color = 2130772192;
        public static final int spv_visible_item_count = 2130772195;
    }

    public static final class drawable {
        public static final int imageselector_image_selected = 2130837646;
        public static final int imageselector_loading = 2130837647;
    }

    public static final class id {
        public static final int background = 2131427361;
        public static final int btn_back = 2131427469;
        public static final int btn_enter = 2131427470;
        public static final int circle = 2131427368;
        public static final int foreground = 2131427362;
        public static final int image = 2131427380;
        public static final int image_selected = 2131427662;
        public static final int line = 2131427373;
        public static final int list_image = 2131427471;
        public static final int oval = 2131427369;
        public static final int rect = 2131427370;
        public static final int ring = 2131427374;
    }

    public static final class layout {
        public static final int activity_image_selector = 2130903077;
        public static final int imageselector_item = 2130903109;
    }

    public static final class string {
        public static final int graffiti_imageselector_app_name = 2131099777;
    }

    public static final class styleable {
        public static final int MaskImageView_miv_is_ignore_alpha = 3;
        public static final int MaskImageView_miv_is_show_mask_on_click = 1;
        public static final int MaskImageView_miv_mask_color = 2;
        public static final int MaskImageView_miv_mask_level = 0;
        public static final int RatioImageView_riv_height = 7;
        public static final int RatioImageView_riv_height_to_width_ratio = 4;
        public static final int RatioImageView_riv_is_height_fix_drawable_size_ratio = 1;
        public static final int RatioImageView_riv_is_width_fix_drawable_size_ratio = 0;
        public static final int RatioImageView_riv_max_height_when_height_fix_drawable = 3;
        public static final int RatioImageView_riv_max_width_when_width_fix_drawable = 2;
        public static final int RatioImageView_riv_width = 6;
        public static final int RatioImageView_riv_width_to_height_ratio = 5;
        public static final int RoundProgressBar_rpb_background = 0;
        public static final int RoundProgressBar_rpb_background_width = 1;
        public static final int RoundProgressBar_rpb_color = 2;
        public static final int RoundProgressBar_rpb_max_progress = 4;
        public static final int RoundProgressBar_rpb_progress = 5;
        public static final int RoundProgressBar_rpb_width = 3;
        public static final int STextView_mtv_text_color_disable = 4;
        public static final int STextView_mtv_text_color_pressed = 3;
        public static final int ScrollPickerView_spv_center_item_background = 4;
        public static final int ScrollPickerView_spv_center_item_position = 6;
        public static final int ScrollPickerView_spv_disallow_intercept_touch = 8;
        public static final int ScrollPickerView_spv_end_color = 3;
        public static final int ScrollPickerView_spv_is_circulation = 7;
        public static final int ScrollPickerView_spv_max_text_size = 1;
        public static final int ScrollPickerView_spv_min_text_size = 0;
        public static final int ScrollPickerView_spv_start_color = 2;
        public static final int ScrollPickerView_spv_visible_item_count = 5;
        public static final int ShapeImageView_siv_border_color = 7;
        public static final int ShapeImageView_siv_border_size = 6;
        public static final int ShapeImageView_siv_round_radius = 1;
        public static final int ShapeImageView_siv_round_radius_leftBottom = 3;
        public static final int ShapeImageView_siv_round_radius_leftTop = 2;
        public static final int ShapeImageView_siv_round_radius_rightBottom = 5;
        public static final int ShapeImageView_siv_round_radius_rightTop = 4;
        public static final int ShapeImageView_siv_shape = 0;
        public static final int View_injectListener = 2;
        public static final int[] MaskImageView = new int[]{R.attr.miv_mask_level, R.attr.miv_is_show_mask_on_click, R.attr.miv_mask_color, R.attr.miv_is_ignore_alpha};
        public static final int[] RatioImageView = new int[]{R.attr.riv_is_width_fix_drawable_size_ratio, R.attr.riv_is_height_fix_drawable_size_ratio, R.attr.riv_max_width_when_width_fix_drawable, R.attr.riv_max_height_when_height_fix_drawable, R.attr.riv_height_to_width_ratio, R.attr.riv_width_to_height_ratio, R.attr.riv_width, R.attr.riv_height};
        public static final int[] RoundProgressBar = new int[]{R.attr.rpb_background, R.attr.rpb_background_width, R.attr.rpb_color, R.attr.rpb_width, R.attr.rpb_max_progress, R.attr.rpb_progress};
        public static final int[] STextView = new int[]{2130772184, 2130772185, 2130772186, R.attr.mtv_text_color_pressed, R.attr.mtv_text_color_disable};
        public static final int[] ScrollPickerView = new int[]{R.attr.spv_min_text_size, R.attr.spv_max_text_size, R.attr.spv_start_color, R.attr.spv_end_color, R.attr.spv_center_item_background, R.attr.spv_visible_item_count, R.attr.spv_center_item_position, R.attr.spv_is_circulation, R.attr.spv_disallow_intercept_touch};
        public static final int[] ShapeImageView = new int[]{R.attr.siv_shape, R.attr.siv_round_radius, R.attr.siv_round_radius_leftTop, R.attr.siv_round_radius_leftBottom, R.attr.siv_round_radius_rightTop, R.attr.siv_round_radius_rightBottom, R.attr.siv_border_size, R.attr.siv_border_color};
        public static final int[] View = new int[]{16842752, 16842970, R.attr.injectListener, R.attr.sel_background, R.attr.sel_background_shape, R.attr.sel_background_corners, R.attr.sel_background_corner_topLeft, R.attr.sel_background_corner_topRight, R.attr.sel_background_corner_bottomLeft, R.attr.sel_background_corner_bottomRight, R.attr.sel_background_border_color, R.attr.sel_background_border_width, R.attr.sel_background_pressed, R.attr.sel_background_border_pressed, 2130772270, 2130772271, 2130772272, 2130772273, 2130772274};
    }
}
