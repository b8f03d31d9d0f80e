package com.lannelix.facehr;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int left_in=0x7f010000;
        public static final int left_out=0x7f010001;
        public static final int push_bottom_in=0x7f010002;
        public static final int push_bottom_out=0x7f010003;
        public static final int right_in=0x7f010004;
        public static final int right_out=0x7f010005;
    }
    public static final class array {
        public static final int array_system_language=0x7f020000;
        public static final int array_system_language_display=0x7f020001;
        public static final int date=0x7f020002;
        public static final int msg_face_enroll_hint=0x7f020003;
        public static final int msg_yes_no=0x7f020004;
    }
    public static final class attr {
        public static final int camera_id=0x7f030000;
        public static final int coordinatorLayoutStyle=0x7f030001;
        public static final int font=0x7f030002;
        public static final int fontProviderAuthority=0x7f030003;
        public static final int fontProviderCerts=0x7f030004;
        public static final int fontProviderFetchStrategy=0x7f030005;
        public static final int fontProviderFetchTimeout=0x7f030006;
        public static final int fontProviderPackage=0x7f030007;
        public static final int fontProviderQuery=0x7f030008;
        public static final int fontStyle=0x7f030009;
        public static final int fontWeight=0x7f03000a;
        public static final int keylines=0x7f03000b;
        public static final int layout_anchor=0x7f03000c;
        public static final int layout_anchorGravity=0x7f03000d;
        public static final int layout_behavior=0x7f03000e;
        public static final int layout_dodgeInsetEdges=0x7f03000f;
        public static final int layout_insetEdge=0x7f030010;
        public static final int layout_keyline=0x7f030011;
        public static final int show_fps=0x7f030012;
        public static final int statusBarBackground=0x7f030013;
        public static final int textColor_=0x7f030014;
        public static final int textSize_=0x7f030015;
        public static final int textValue=0x7f030016;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f040000;
    }
    public static final class color {
        public static final int background=0x7f050000;
        public static final int black=0x7f050001;
        public static final int blue=0x7f050002;
        public static final int deep_green=0x7f050003;
        public static final int green=0x7f050004;
        public static final int grey=0x7f050005;
        public static final int notification_action_color_filter=0x7f050006;
        public static final int notification_icon_bg_color=0x7f050007;
        public static final int notification_material_background_media_default_color=0x7f050008;
        public static final int orange=0x7f050009;
        public static final int primary_text_default_material_dark=0x7f05000a;
        public static final int red=0x7f05000b;
        public static final int result_view=0x7f05000c;
        public static final int result_view_text=0x7f05000d;
        public static final int ripple_material_light=0x7f05000e;
        public static final int secondary_text_default_material_dark=0x7f05000f;
        public static final int secondary_text_default_material_light=0x7f050010;
        public static final int transparent=0x7f050011;
        public static final int white=0x7f050012;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material=0x7f060000;
        public static final int compat_button_inset_vertical_material=0x7f060001;
        public static final int compat_button_padding_horizontal_material=0x7f060002;
        public static final int compat_button_padding_vertical_material=0x7f060003;
        public static final int compat_control_corner_material=0x7f060004;
        public static final int notification_action_icon_size=0x7f060005;
        public static final int notification_action_text_size=0x7f060006;
        public static final int notification_big_circle_margin=0x7f060007;
        public static final int notification_content_margin_start=0x7f060008;
        public static final int notification_large_icon_height=0x7f060009;
        public static final int notification_large_icon_width=0x7f06000a;
        public static final int notification_main_column_padding_top=0x7f06000b;
        public static final int notification_media_narrow_margin=0x7f06000c;
        public static final int notification_right_icon_size=0x7f06000d;
        public static final int notification_right_side_padding_top=0x7f06000e;
        public static final int notification_small_icon_background_padding=0x7f06000f;
        public static final int notification_small_icon_size_as_large=0x7f060010;
        public static final int notification_subtext_size=0x7f060011;
        public static final int notification_top_pad=0x7f060012;
        public static final int notification_top_pad_large_text=0x7f060013;
    }
    public static final class drawable {
        public static final int about_hr=0x7f070000;
        public static final int background=0x7f070001;
        public static final int btn_style_alert_dialog_background=0x7f070002;
        public static final int btn_style_alert_dialog_button=0x7f070003;
        public static final int btn_style_alert_dialog_button_normal=0x7f070004;
        public static final int btn_style_alert_dialog_button_pressed=0x7f070005;
        public static final int btn_style_alert_dialog_cancel=0x7f070006;
        public static final int btn_style_alert_dialog_cancel_normal=0x7f070007;
        public static final int btn_style_alert_dialog_special=0x7f070008;
        public static final int btn_style_alert_dialog_special_normal=0x7f070009;
        public static final int btn_style_alert_dialog_special_pressed=0x7f07000a;
        public static final int button_1=0x7f07000b;
        public static final int button_1_2=0x7f07000c;
        public static final int button_2=0x7f07000d;
        public static final int button_att_record=0x7f07000e;
        public static final int button_att_record_normal=0x7f07000f;
        public static final int button_att_record_pressed=0x7f070010;
        public static final int button_background=0x7f070011;
        public static final int button_border_normal=0x7f070012;
        public static final int button_border_pressed=0x7f070013;
        public static final int button_cancel=0x7f070014;
        public static final int button_click=0x7f070015;
        public static final int button_day_exception=0x7f070016;
        public static final int button_day_exception_normal=0x7f070017;
        public static final int button_day_exception_pressed=0x7f070018;
        public static final int button_day_report=0x7f070019;
        public static final int button_day_report_normal=0x7f07001a;
        public static final int button_day_report_pressed=0x7f07001b;
        public static final int button_face_approval=0x7f07001c;
        public static final int button_face_approval_normal=0x7f07001d;
        public static final int button_face_approval_pressed=0x7f07001e;
        public static final int button_face_att=0x7f07001f;
        public static final int button_face_att_normal=0x7f070020;
        public static final int button_face_att_pressed=0x7f070021;
        public static final int button_face_enroll=0x7f070022;
        public static final int button_face_enroll_normal=0x7f070023;
        public static final int button_face_enroll_pressed=0x7f070024;
        public static final int button_flow=0x7f070025;
        public static final int button_flow_normal=0x7f070026;
        public static final int button_flow_pressed=0x7f070027;
        public static final int button_home=0x7f070028;
        public static final int button_home_normal=0x7f070029;
        public static final int button_home_pressed=0x7f07002a;
        public static final int button_leave_request=0x7f07002b;
        public static final int button_leave_request_normal=0x7f07002c;
        public static final int button_leave_request_pressed=0x7f07002d;
        public static final int button_left=0x7f07002e;
        public static final int button_left_normal=0x7f07002f;
        public static final int button_left_pressed=0x7f070030;
        public static final int button_month_report=0x7f070031;
        public static final int button_month_report_normal=0x7f070032;
        public static final int button_month_report_pressed=0x7f070033;
        public static final int button_more=0x7f070034;
        public static final int button_more_normal=0x7f070035;
        public static final int button_more_pressed=0x7f070036;
        public static final int button_normal=0x7f070037;
        public static final int button_notice=0x7f070038;
        public static final int button_notice_normal=0x7f070039;
        public static final int button_notice_pressed=0x7f07003a;
        public static final int button_outside_approval=0x7f07003b;
        public static final int button_outside_approval_normal=0x7f07003c;
        public static final int button_outside_approval_pressed=0x7f07003d;
        public static final int button_overtime_request=0x7f07003e;
        public static final int button_overtime_request_normal=0x7f07003f;
        public static final int button_overtime_request_pressed=0x7f070040;
        public static final int button_press_bg=0x7f070041;
        public static final int button_pressed=0x7f070042;
        public static final int button_register_request=0x7f070043;
        public static final int button_register_request_normal=0x7f070044;
        public static final int button_register_request_pressed=0x7f070045;
        public static final int button_right=0x7f070046;
        public static final int button_right_normal=0x7f070047;
        public static final int button_right_pressed=0x7f070048;
        public static final int button_selected=0x7f070049;
        public static final int button_selected_border=0x7f07004a;
        public static final int button_setting=0x7f07004b;
        public static final int button_setting_normal=0x7f07004c;
        public static final int button_setting_pressed=0x7f07004d;
        public static final int button_time_select=0x7f07004e;
        public static final int button_type_select=0x7f07004f;
        public static final int emotionstore_progresscancelbtn=0x7f070050;
        public static final int face_default=0x7f070051;
        public static final int flow_approval=0x7f070052;
        public static final int ic_launcher=0x7f070053;
        public static final int ic_switch_camera=0x7f070054;
        public static final int item_background=0x7f070055;
        public static final int item_background_selected=0x7f070056;
        public static final int little_button_background=0x7f070057;
        public static final int login3_01=0x7f070058;
        public static final int login_background=0x7f070059;
        public static final int logout=0x7f07005a;
        public static final int notice_arrived=0x7f07005b;
        public static final int notice_setting=0x7f07005c;
        public static final int notification_action_background=0x7f07005d;
        public static final int notification_bg=0x7f07005e;
        public static final int notification_bg_low=0x7f07005f;
        public static final int notification_bg_low_normal=0x7f070060;
        public static final int notification_bg_low_pressed=0x7f070061;
        public static final int notification_bg_normal=0x7f070062;
        public static final int notification_bg_normal_pressed=0x7f070063;
        public static final int notification_icon_background=0x7f070064;
        public static final int notification_template_icon_bg=0x7f070065;
        public static final int notification_template_icon_low_bg=0x7f070066;
        public static final int notification_tile_bg=0x7f070067;
        public static final int notify_panel_notification_icon_bg=0x7f070068;
        public static final int off=0x7f070069;
        public static final int on=0x7f07006a;
        public static final int password_reset=0x7f07006b;
        public static final int qr_code=0x7f07006c;
        public static final int right_arrow=0x7f07006d;
        public static final int search_bar_edit_normal=0x7f07006e;
        public static final int search_bar_edit_pressed=0x7f07006f;
        public static final int search_bar_edit_selector=0x7f070070;
        public static final int search_bar_icon_normal=0x7f070071;
        public static final int show_head_toast_bg=0x7f070072;
        public static final int sidebar_background=0x7f070073;
        public static final int system_notice=0x7f070074;
        public static final int text_view_circle=0x7f070075;
        public static final int textview_border=0x7f070076;
        public static final int textview_border_corner=0x7f070077;
        public static final int textview_green_border=0x7f070078;
        public static final int textview_green_border_corner=0x7f070079;
        public static final int title_background=0x7f07007a;
        public static final int wheel_bg=0x7f07007b;
        public static final int wheel_val=0x7f07007c;
    }
    public static final class id {
        public static final int FrameLayout1=0x7f080000;
        public static final int LinearLayout1=0x7f080001;
        public static final int TextView01=0x7f080002;
        public static final int action0=0x7f080003;
        public static final int action_container=0x7f080004;
        public static final int action_divider=0x7f080005;
        public static final int action_image=0x7f080006;
        public static final int action_text=0x7f080007;
        public static final int actions=0x7f080008;
        public static final int all=0x7f080009;
        public static final int any=0x7f08000a;
        public static final int async=0x7f08000b;
        public static final int back=0x7f08000c;
        public static final int blocking=0x7f08000d;
        public static final int bottom=0x7f08000e;
        public static final int btn_about_hr=0x7f08000f;
        public static final int btn_agree=0x7f080010;
        public static final int btn_all_select=0x7f080011;
        public static final int btn_approved=0x7f080012;
        public static final int btn_batch_approve=0x7f080013;
        public static final int btn_boot_third_next=0x7f080014;
        public static final int btn_cancel=0x7f080015;
        public static final int btn_date_select=0x7f080016;
        public static final int btn_day_report=0x7f080017;
        public static final int btn_disagree=0x7f080018;
        public static final int btn_enroll_approval=0x7f080019;
        public static final int btn_face_enroll=0x7f08001a;
        public static final int btn_face_enroll_return=0x7f08001b;
        public static final int btn_face_hr=0x7f08001c;
        public static final int btn_flow_approval=0x7f08001d;
        public static final int btn_function_introduction=0x7f08001e;
        public static final int btn_hr_my=0x7f08001f;
        public static final int btn_hr_record=0x7f080020;
        public static final int btn_hr_return=0x7f080021;
        public static final int btn_hr_under=0x7f080022;
        public static final int btn_leave_request=0x7f080023;
        public static final int btn_leave_request_new=0x7f080024;
        public static final int btn_login_out=0x7f080025;
        public static final int btn_main_flow=0x7f080026;
        public static final int btn_main_home=0x7f080027;
        public static final int btn_main_notice=0x7f080028;
        public static final int btn_main_setting=0x7f080029;
        public static final int btn_message_post=0x7f08002a;
        public static final int btn_month_report=0x7f08002b;
        public static final int btn_more=0x7f08002c;
        public static final int btn_outside_approval=0x7f08002d;
        public static final int btn_overtime_request=0x7f08002e;
        public static final int btn_register_request=0x7f08002f;
        public static final int btn_request_commit=0x7f080030;
        public static final int btn_reset_password=0x7f080031;
        public static final int btn_return=0x7f080032;
        public static final int btn_revoke=0x7f080033;
        public static final int btn_switch_camera=0x7f080034;
        public static final int btn_system_notice=0x7f080035;
        public static final int btn_time_select=0x7f080036;
        public static final int btn_unapproved=0x7f080037;
        public static final int btn_user_login=0x7f080038;
        public static final int btn_version_upgrade=0x7f080039;
        public static final int btn_vibrate_setting=0x7f08003a;
        public static final int btn_voice_setting=0x7f08003b;
        public static final int camera_surfaceview=0x7f08003c;
        public static final int cancel_action=0x7f08003d;
        public static final int catalog=0x7f08003e;
        public static final int cb_auto_login=0x7f08003f;
        public static final int cb_select=0x7f080040;
        public static final int center=0x7f080041;
        public static final int center_horizontal=0x7f080042;
        public static final int center_vertical=0x7f080043;
        public static final int chronometer=0x7f080044;
        public static final int clip_horizontal=0x7f080045;
        public static final int clip_vertical=0x7f080046;
        public static final int country_lvcountry=0x7f080047;
        public static final int daywheel=0x7f080048;
        public static final int dialog=0x7f080049;
        public static final int end=0x7f08004a;
        public static final int end_padder=0x7f08004b;
        public static final int et_approval_comment=0x7f08004c;
        public static final int et_company_account=0x7f08004d;
        public static final int et_company_address=0x7f08004e;
        public static final int et_company_code=0x7f08004f;
        public static final int et_company_mail=0x7f080050;
        public static final int et_company_name=0x7f080051;
        public static final int et_company_password=0x7f080052;
        public static final int et_company_password_again=0x7f080053;
        public static final int et_company_tel=0x7f080054;
        public static final int et_register_reason_post=0x7f080055;
        public static final int et_request_day=0x7f080056;
        public static final int et_request_hour=0x7f080057;
        public static final int et_request_reason_post=0x7f080058;
        public static final int et_user_name=0x7f080059;
        public static final int et_user_password=0x7f08005a;
        public static final int face_enroll_surface_view=0x7f08005b;
        public static final int face_view=0x7f08005c;
        public static final int fill=0x7f08005d;
        public static final int fill_horizontal=0x7f08005e;
        public static final int fill_vertical=0x7f08005f;
        public static final int filter_edit=0x7f080060;
        public static final int forever=0x7f080061;
        public static final int frame_layout=0x7f080062;
        public static final int front=0x7f080063;
        public static final int hourwheel=0x7f080064;
        public static final int ibtn_end_time_select=0x7f080065;
        public static final int ibtn_is_turn_rest_select=0x7f080066;
        public static final int ibtn_leave_type_select=0x7f080067;
        public static final int ibtn_overtime_type_select=0x7f080068;
        public static final int ibtn_register_time_select=0x7f080069;
        public static final int ibtn_register_type_select=0x7f08006a;
        public static final int ibtn_start_time_select=0x7f08006b;
        public static final int icon=0x7f08006c;
        public static final int icon_group=0x7f08006d;
        public static final int imageView2=0x7f08006e;
        public static final int info=0x7f08006f;
        public static final int italic=0x7f080070;
        public static final int iv_QR_code=0x7f080071;
        public static final int iv_employee_face=0x7f080072;
        public static final int layout_face_enroll_image=0x7f080073;
        public static final int layout_more=0x7f080074;
        public static final int leave_type=0x7f080075;
        public static final int left=0x7f080076;
        public static final int line1=0x7f080077;
        public static final int line3=0x7f080078;
        public static final int linear1=0x7f080079;
        public static final int linear2=0x7f08007a;
        public static final int linear3=0x7f08007b;
        public static final int ll_day_report_date=0x7f08007c;
        public static final int ll_image_enroll_list=0x7f08007d;
        public static final int llayout_boot_third_main=0x7f08007e;
        public static final int media_actions=0x7f08007f;
        public static final int menu_about=0x7f080080;
        public static final int menu_change_camera=0x7f080081;
        public static final int menu_exit=0x7f080082;
        public static final int menu_reg=0x7f080083;
        public static final int minutewheel=0x7f080084;
        public static final int monthwheel=0x7f080085;
        public static final int none=0x7f080086;
        public static final int normal=0x7f080087;
        public static final int notification_background=0x7f080088;
        public static final int notification_main_column=0x7f080089;
        public static final int notification_main_column_container=0x7f08008a;
        public static final int pop_layout=0x7f08008b;
        public static final int right=0x7f08008c;
        public static final int right_icon=0x7f08008d;
        public static final int right_side=0x7f08008e;
        public static final int sidrbar=0x7f08008f;
        public static final int start=0x7f080090;
        public static final int status_bar_latest_event_content=0x7f080091;
        public static final int sv_approval_step_view=0x7f080092;
        public static final int sv_hr_record_view=0x7f080093;
        public static final int sv_leave=0x7f080094;
        public static final int sv_record_view=0x7f080095;
        public static final int sv_setting=0x7f080096;
        public static final int tag_transition_group=0x7f080097;
        public static final int tbOldPassword=0x7f080098;
        public static final int tbPassword=0x7f080099;
        public static final int tbPasswordAgain=0x7f08009a;
        public static final int text=0x7f08009b;
        public static final int text2=0x7f08009c;
        public static final int textView0=0x7f08009d;
        public static final int textView1=0x7f08009e;
        public static final int textView2=0x7f08009f;
        public static final int textView3=0x7f0800a0;
        public static final int time=0x7f0800a1;
        public static final int title=0x7f0800a2;
        public static final int tl_approval_step=0x7f0800a3;
        public static final int tl_hr_record=0x7f0800a4;
        public static final int tl_leave_request_record=0x7f0800a5;
        public static final int tl_record=0x7f0800a6;
        public static final int top=0x7f0800a7;
        public static final int tvRegist=0x7f0800a8;
        public static final int tv_approval_detail=0x7f0800a9;
        public static final int tv_approval_index=0x7f0800aa;
        public static final int tv_approval_name=0x7f0800ab;
        public static final int tv_approval_notice_num=0x7f0800ac;
        public static final int tv_approval_post=0x7f0800ad;
        public static final int tv_approval_status=0x7f0800ae;
        public static final int tv_approval_time=0x7f0800af;
        public static final int tv_approval_type=0x7f0800b0;
        public static final int tv_att_address=0x7f0800b1;
        public static final int tv_att_address_desc=0x7f0800b2;
        public static final int tv_att_time=0x7f0800b3;
        public static final int tv_att_time_2=0x7f0800b4;
        public static final int tv_batch=0x7f0800b5;
        public static final int tv_card_id=0x7f0800b6;
        public static final int tv_card_id_title=0x7f0800b7;
        public static final int tv_company_account=0x7f0800b8;
        public static final int tv_company_address=0x7f0800b9;
        public static final int tv_company_mail=0x7f0800ba;
        public static final int tv_company_name=0x7f0800bb;
        public static final int tv_company_password=0x7f0800bc;
        public static final int tv_company_password_again=0x7f0800bd;
        public static final int tv_company_tel=0x7f0800be;
        public static final int tv_count_late=0x7f0800bf;
        public static final int tv_count_leave_early=0x7f0800c0;
        public static final int tv_count_register=0x7f0800c1;
        public static final int tv_day_absenteeism=0x7f0800c2;
        public static final int tv_day_annual_holiday=0x7f0800c3;
        public static final int tv_day_business=0x7f0800c4;
        public static final int tv_day_leave=0x7f0800c5;
        public static final int tv_day_report_date=0x7f0800c6;
        public static final int tv_day_report_day_status=0x7f0800c7;
        public static final int tv_day_report_week=0x7f0800c8;
        public static final int tv_days_actual=0x7f0800c9;
        public static final int tv_days_plan=0x7f0800ca;
        public static final int tv_employee_dept=0x7f0800cb;
        public static final int tv_employee_dept_title=0x7f0800cc;
        public static final int tv_employee_name=0x7f0800cd;
        public static final int tv_employee_name_title=0x7f0800ce;
        public static final int tv_employee_post=0x7f0800cf;
        public static final int tv_employee_post_title=0x7f0800d0;
        public static final int tv_end_time=0x7f0800d1;
        public static final int tv_end_time_disp=0x7f0800d2;
        public static final int tv_face_enroll_address=0x7f0800d3;
        public static final int tv_face_enroll_address_2_disp=0x7f0800d4;
        public static final int tv_face_enroll_address_disp=0x7f0800d5;
        public static final int tv_face_enroll_image_2_disp=0x7f0800d6;
        public static final int tv_face_enroll_image_disp=0x7f0800d7;
        public static final int tv_face_hint=0x7f0800d8;
        public static final int tv_face_identify_countdown=0x7f0800d9;
        public static final int tv_flow_step_disp=0x7f0800da;
        public static final int tv_hour_overtime=0x7f0800db;
        public static final int tv_hr_reason=0x7f0800dc;
        public static final int tv_hr_reason_disp=0x7f0800dd;
        public static final int tv_hr_record_date=0x7f0800de;
        public static final int tv_hr_status=0x7f0800df;
        public static final int tv_hr_status_disp=0x7f0800e0;
        public static final int tv_hr_time=0x7f0800e1;
        public static final int tv_hr_time_disp_1=0x7f0800e2;
        public static final int tv_hr_time_disp_2=0x7f0800e3;
        public static final int tv_is_finish=0x7f0800e4;
        public static final int tv_is_turn_rest=0x7f0800e5;
        public static final int tv_is_turn_rest_disp=0x7f0800e6;
        public static final int tv_leave_request=0x7f0800e7;
        public static final int tv_leave_request_employee=0x7f0800e8;
        public static final int tv_leave_request_employee_disp=0x7f0800e9;
        public static final int tv_leave_request_name=0x7f0800ea;
        public static final int tv_leave_request_name_disp=0x7f0800eb;
        public static final int tv_leave_request_reason=0x7f0800ec;
        public static final int tv_leave_request_reason_disp=0x7f0800ed;
        public static final int tv_leave_request_time=0x7f0800ee;
        public static final int tv_leave_request_time_disp=0x7f0800ef;
        public static final int tv_leave_request_type=0x7f0800f0;
        public static final int tv_leave_request_type_disp=0x7f0800f1;
        public static final int tv_leave_type=0x7f0800f2;
        public static final int tv_leave_type_disp=0x7f0800f3;
        public static final int tv_more=0x7f0800f4;
        public static final int tv_more_disp=0x7f0800f5;
        public static final int tv_my_address=0x7f0800f6;
        public static final int tv_new_notice_num=0x7f0800f7;
        public static final int tv_outside_att_address=0x7f0800f8;
        public static final int tv_outside_att_address_2_disp=0x7f0800f9;
        public static final int tv_outside_att_time=0x7f0800fa;
        public static final int tv_outside_att_time_disp=0x7f0800fb;
        public static final int tv_overtime_type=0x7f0800fc;
        public static final int tv_overtime_type_disp=0x7f0800fd;
        public static final int tv_prompt_content=0x7f0800fe;
        public static final int tv_register_code_disp=0x7f0800ff;
        public static final int tv_register_reason_3_disp=0x7f080100;
        public static final int tv_register_request=0x7f080101;
        public static final int tv_register_time=0x7f080102;
        public static final int tv_register_time_disp=0x7f080103;
        public static final int tv_register_type=0x7f080104;
        public static final int tv_register_type_disp=0x7f080105;
        public static final int tv_request_code=0x7f080106;
        public static final int tv_request_code_disp=0x7f080107;
        public static final int tv_request_day=0x7f080108;
        public static final int tv_request_day_disp=0x7f080109;
        public static final int tv_request_employee_dept=0x7f08010a;
        public static final int tv_request_employee_dept_disp=0x7f08010b;
        public static final int tv_request_hour=0x7f08010c;
        public static final int tv_request_hour_disp=0x7f08010d;
        public static final int tv_request_name=0x7f08010e;
        public static final int tv_request_name_disp=0x7f08010f;
        public static final int tv_request_reason=0x7f080110;
        public static final int tv_request_reason_2_disp=0x7f080111;
        public static final int tv_request_reason_3_disp=0x7f080112;
        public static final int tv_request_time=0x7f080113;
        public static final int tv_request_time_disp=0x7f080114;
        public static final int tv_start_time=0x7f080115;
        public static final int tv_start_time_disp=0x7f080116;
        public static final int tv_system_notice_num=0x7f080117;
        public static final int tv_title_annual_holiday=0x7f080118;
        public static final int tv_title_count_late=0x7f080119;
        public static final int tv_title_count_leave_early=0x7f08011a;
        public static final int tv_title_count_register=0x7f08011b;
        public static final int tv_title_day_absenteeism=0x7f08011c;
        public static final int tv_title_day_business=0x7f08011d;
        public static final int tv_title_day_leave=0x7f08011e;
        public static final int tv_title_days_actual=0x7f08011f;
        public static final int tv_title_days_plan=0x7f080120;
        public static final int tv_title_hour_overtime=0x7f080121;
        public static final int tv_total_title=0x7f080122;
        public static final int tv_total_title10=0x7f080123;
        public static final int tv_total_title2=0x7f080124;
        public static final int tv_total_title3=0x7f080125;
        public static final int tv_total_title4=0x7f080126;
        public static final int tv_total_title5=0x7f080127;
        public static final int tv_total_title6=0x7f080128;
        public static final int tv_total_title7=0x7f080129;
        public static final int tv_total_title8=0x7f08012a;
        public static final int tv_total_title9=0x7f08012b;
        public static final int tv_under_name=0x7f08012c;
        public static final int tv_version_code=0x7f08012d;
        public static final int tv_work_off_1=0x7f08012e;
        public static final int tv_work_off_1_disp=0x7f08012f;
        public static final int tv_work_off_2=0x7f080130;
        public static final int tv_work_off_2_disp=0x7f080131;
        public static final int tv_work_off_3=0x7f080132;
        public static final int tv_work_off_3_disp=0x7f080133;
        public static final int tv_work_off_4=0x7f080134;
        public static final int tv_work_off_4_disp=0x7f080135;
        public static final int tv_work_off_5=0x7f080136;
        public static final int tv_work_off_5_disp=0x7f080137;
        public static final int tv_work_off_6=0x7f080138;
        public static final int tv_work_off_6_disp=0x7f080139;
        public static final int tv_work_off_7=0x7f08013a;
        public static final int tv_work_off_7_disp=0x7f08013b;
        public static final int tv_work_on_1=0x7f08013c;
        public static final int tv_work_on_1_disp=0x7f08013d;
        public static final int tv_work_on_2=0x7f08013e;
        public static final int tv_work_on_2_disp=0x7f08013f;
        public static final int tv_work_on_3=0x7f080140;
        public static final int tv_work_on_3_disp=0x7f080141;
        public static final int tv_work_on_4=0x7f080142;
        public static final int tv_work_on_4_disp=0x7f080143;
        public static final int tv_work_on_5=0x7f080144;
        public static final int tv_work_on_5_disp=0x7f080145;
        public static final int tv_work_on_6=0x7f080146;
        public static final int tv_work_on_6_disp=0x7f080147;
        public static final int tv_work_on_7=0x7f080148;
        public static final int tv_work_on_7_disp=0x7f080149;
        public static final int vf_flow_approval=0x7f08014a;
        public static final int vf_hr_record=0x7f08014b;
        public static final int vf_main=0x7f08014c;
        public static final int yearwheel=0x7f08014d;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f090000;
        public static final int status_bar_notification_info_maxnum=0x7f090001;
    }
    public static final class layout {
        public static final int about=0x7f0a0000;
        public static final int approval_comment=0x7f0a0001;
        public static final int approval_step_row=0x7f0a0002;
        public static final int approval_step_row_addition=0x7f0a0003;
        public static final int boot_surface_view_3=0x7f0a0004;
        public static final int company_register=0x7f0a0005;
        public static final int day_report_date=0x7f0a0006;
        public static final int day_report_row=0x7f0a0007;
        public static final int day_report_row_more=0x7f0a0008;
        public static final int day_report_view=0x7f0a0009;
        public static final int dialog_flow_approval_menu=0x7f0a000a;
        public static final int dialog_prompt=0x7f0a000b;
        public static final int face_enroll_approval_row_batch=0x7f0a000c;
        public static final int face_enroll_request_detail=0x7f0a000d;
        public static final int face_enroll_request_row=0x7f0a000e;
        public static final int face_enroll_surface_view=0x7f0a000f;
        public static final int face_identify_surface_view=0x7f0a0010;
        public static final int flow_approval_batch_view=0x7f0a0011;
        public static final int flow_approval_row=0x7f0a0012;
        public static final int flow_approval_row_batch=0x7f0a0013;
        public static final int flow_approval_view=0x7f0a0014;
        public static final int hr_record_date=0x7f0a0015;
        public static final int hr_record_row=0x7f0a0016;
        public static final int hr_record_view=0x7f0a0017;
        public static final int hr_table=0x7f0a0018;
        public static final int item=0x7f0a0019;
        public static final int leave_request_detail=0x7f0a001a;
        public static final int leave_request_main=0x7f0a001b;
        public static final int leave_request_new=0x7f0a001c;
        public static final int leave_request_row=0x7f0a001d;
        public static final int leave_types=0x7f0a001e;
        public static final int main_view=0x7f0a001f;
        public static final int month_report_view=0x7f0a0020;
        public static final int notice_arrived_setting=0x7f0a0021;
        public static final int notification_action=0x7f0a0022;
        public static final int notification_action_tombstone=0x7f0a0023;
        public static final int notification_media_action=0x7f0a0024;
        public static final int notification_media_cancel_action=0x7f0a0025;
        public static final int notification_template_big_media=0x7f0a0026;
        public static final int notification_template_big_media_custom=0x7f0a0027;
        public static final int notification_template_big_media_narrow=0x7f0a0028;
        public static final int notification_template_big_media_narrow_custom=0x7f0a0029;
        public static final int notification_template_custom_big=0x7f0a002a;
        public static final int notification_template_icon_group=0x7f0a002b;
        public static final int notification_template_lines_media=0x7f0a002c;
        public static final int notification_template_media=0x7f0a002d;
        public static final int notification_template_media_custom=0x7f0a002e;
        public static final int notification_template_part_chronometer=0x7f0a002f;
        public static final int notification_template_part_time=0x7f0a0030;
        public static final int outside_att_approval_row_batch=0x7f0a0031;
        public static final int outside_att_request_detail=0x7f0a0032;
        public static final int outside_att_request_row=0x7f0a0033;
        public static final int overtime_request_detail=0x7f0a0034;
        public static final int overtime_request_new=0x7f0a0035;
        public static final int page_home=0x7f0a0036;
        public static final int page_notice=0x7f0a0037;
        public static final int page_setting=0x7f0a0038;
        public static final int page_setting_bak=0x7f0a0039;
        public static final int page_work_flow=0x7f0a003a;
        public static final int password_setting=0x7f0a003b;
        public static final int picker_month=0x7f0a003c;
        public static final int picker_time=0x7f0a003d;
        public static final int register_request_detail=0x7f0a003e;
        public static final int register_request_new=0x7f0a003f;
        public static final int sort_list_view=0x7f0a0040;
        public static final int system_notice_view=0x7f0a0041;
        public static final int title_bar_hr=0x7f0a0042;
        public static final int user_login=0x7f0a0043;
    }
    public static final class menu {
        public static final int options_menu=0x7f0b0000;
    }
    public static final class raw {
        public static final int lbpcascade_frontalface=0x7f0c0000;
    }
    public static final class string {
        public static final int Failure_of_attendance=0x7f0d0000;
        public static final int app_name=0x7f0d0001;
        public static final int help_dialog_text=0x7f0d0002;
        public static final int menu_about=0x7f0d0003;
        public static final int menu_change_camera=0x7f0d0004;
        public static final int menu_exit=0x7f0d0005;
        public static final int msg_about_hr=0x7f0d0006;
        public static final int msg_absenteeism=0x7f0d0007;
        public static final int msg_agree=0x7f0d0008;
        public static final int msg_all_select=0x7f0d0009;
        public static final int msg_approval=0x7f0d000a;
        public static final int msg_approval_comment=0x7f0d000b;
        public static final int msg_approval_commit=0x7f0d000c;
        public static final int msg_approval_unit=0x7f0d000d;
        public static final int msg_approved=0x7f0d000e;
        public static final int msg_approving=0x7f0d000f;
        public static final int msg_att_address=0x7f0d0010;
        public static final int msg_att_address_2=0x7f0d0011;
        public static final int msg_att_exception=0x7f0d0012;
        public static final int msg_att_record=0x7f0d0013;
        public static final int msg_att_time=0x7f0d0014;
        public static final int msg_att_time_2=0x7f0d0015;
        public static final int msg_auto_login=0x7f0d0016;
        public static final int msg_batch_approve=0x7f0d0017;
        public static final int msg_camera_is_hibit=0x7f0d0018;
        public static final int msg_can_not_access_server=0x7f0d0019;
        public static final int msg_cancel=0x7f0d001a;
        public static final int msg_capacity_is_full=0x7f0d001b;
        public static final int msg_card_id=0x7f0d001c;
        public static final int msg_close=0x7f0d001d;
        public static final int msg_commit_fail=0x7f0d001e;
        public static final int msg_commit_success=0x7f0d001f;
        public static final int msg_commiting=0x7f0d0020;
        public static final int msg_company_account=0x7f0d0021;
        public static final int msg_company_account_can_not_login=0x7f0d0022;
        public static final int msg_company_account_is_empty=0x7f0d0023;
        public static final int msg_company_account_prompt=0x7f0d0024;
        public static final int msg_company_address=0x7f0d0025;
        public static final int msg_company_address_prompt=0x7f0d0026;
        public static final int msg_company_code=0x7f0d0027;
        public static final int msg_company_code_is_null=0x7f0d0028;
        public static final int msg_company_code_name=0x7f0d0029;
        public static final int msg_company_mail=0x7f0d002a;
        public static final int msg_company_mail_is_empty=0x7f0d002b;
        public static final int msg_company_mail_prompt=0x7f0d002c;
        public static final int msg_company_name=0x7f0d002d;
        public static final int msg_company_name_is_empty=0x7f0d002e;
        public static final int msg_company_name_prompt=0x7f0d002f;
        public static final int msg_company_password=0x7f0d0030;
        public static final int msg_company_password_again=0x7f0d0031;
        public static final int msg_company_password_again_prompt=0x7f0d0032;
        public static final int msg_company_password_is_empty=0x7f0d0033;
        public static final int msg_company_password_is_little_six=0x7f0d0034;
        public static final int msg_company_password_is_not_same=0x7f0d0035;
        public static final int msg_company_password_prompt=0x7f0d0036;
        public static final int msg_company_regist=0x7f0d0037;
        public static final int msg_company_regist_now_prompt=0x7f0d0038;
        public static final int msg_company_regist_prompt=0x7f0d0039;
        public static final int msg_company_regist_success_prompt=0x7f0d003a;
        public static final int msg_company_regist_success_prompt_2=0x7f0d003b;
        public static final int msg_company_tel=0x7f0d003c;
        public static final int msg_company_tel_is_empty=0x7f0d003d;
        public static final int msg_company_tel_prompt=0x7f0d003e;
        public static final int msg_copyright_1=0x7f0d003f;
        public static final int msg_copyright_2=0x7f0d0040;
        public static final int msg_copyright_3=0x7f0d0041;
        public static final int msg_count_late=0x7f0d0042;
        public static final int msg_count_leave_early=0x7f0d0043;
        public static final int msg_count_register=0x7f0d0044;
        public static final int msg_current_address_text=0x7f0d0045;
        public static final int msg_data_reading=0x7f0d0046;
        public static final int msg_date_select=0x7f0d0047;
        public static final int msg_day_absenteeism=0x7f0d0048;
        public static final int msg_day_annual_holiday=0x7f0d0049;
        public static final int msg_day_business=0x7f0d004a;
        public static final int msg_day_leave=0x7f0d004b;
        public static final int msg_day_report=0x7f0d004c;
        public static final int msg_day_unit=0x7f0d004d;
        public static final int msg_days_actual=0x7f0d004e;
        public static final int msg_days_plan=0x7f0d004f;
        public static final int msg_disagree=0x7f0d0050;
        public static final int msg_employee_dept=0x7f0d0051;
        public static final int msg_employee_name=0x7f0d0052;
        public static final int msg_employee_post=0x7f0d0053;
        public static final int msg_end_time=0x7f0d0054;
        public static final int msg_enroll_approval=0x7f0d0055;
        public static final int msg_face_att=0x7f0d0056;
        public static final int msg_face_enroll=0x7f0d0057;
        public static final int msg_face_enroll_address=0x7f0d0058;
        public static final int msg_face_enroll_address_2=0x7f0d0059;
        public static final int msg_face_enroll_fail=0x7f0d005a;
        public static final int msg_face_enroll_image=0x7f0d005b;
        public static final int msg_face_enroll_image_2=0x7f0d005c;
        public static final int msg_face_enroll_prompt=0x7f0d005d;
        public static final int msg_face_enroll_success=0x7f0d005e;
        public static final int msg_face_identify_countdown=0x7f0d005f;
        public static final int msg_face_identify_prompt=0x7f0d0060;
        public static final int msg_finish=0x7f0d0061;
        public static final int msg_flow_approval=0x7f0d0062;
        public static final int msg_flow_approval_finish=0x7f0d0063;
        public static final int msg_flow_step=0x7f0d0064;
        public static final int msg_function_introduction=0x7f0d0065;
        public static final int msg_get_time_fail=0x7f0d0066;
        public static final int msg_get_type_fail=0x7f0d0067;
        public static final int msg_gps_is_off=0x7f0d0068;
        public static final int msg_gps_location_fail=0x7f0d0069;
        public static final int msg_have_new_message=0x7f0d006a;
        public static final int msg_have_new_version=0x7f0d006b;
        public static final int msg_have_revoke=0x7f0d006c;
        public static final int msg_holiday=0x7f0d006d;
        public static final int msg_hour=0x7f0d006e;
        public static final int msg_hour_overtime=0x7f0d006f;
        public static final int msg_hour_unit=0x7f0d0070;
        public static final int msg_hr_add_fail=0x7f0d0071;
        public static final int msg_hr_button_my=0x7f0d0072;
        public static final int msg_hr_button_under=0x7f0d0073;
        public static final int msg_hr_employee_update_commit=0x7f0d0074;
        public static final int msg_hr_employee_update_fail=0x7f0d0075;
        public static final int msg_hr_out_range_request_prompt=0x7f0d0076;
        public static final int msg_hr_success=0x7f0d0077;
        public static final int msg_hr_success_out_range=0x7f0d0078;
        public static final int msg_hr_time_disp=0x7f0d0079;
        public static final int msg_input_approval_comment=0x7f0d007a;
        public static final int msg_input_old_password_empty=0x7f0d007b;
        public static final int msg_input_password_empty=0x7f0d007c;
        public static final int msg_input_password_not_same=0x7f0d007d;
        public static final int msg_is_latest_version=0x7f0d007e;
        public static final int msg_is_turn_rest=0x7f0d007f;
        public static final int msg_late=0x7f0d0080;
        public static final int msg_leave_early=0x7f0d0081;
        public static final int msg_leave_prompt=0x7f0d0082;
        public static final int msg_leave_request=0x7f0d0083;
        public static final int msg_leave_time=0x7f0d0084;
        public static final int msg_leave_type=0x7f0d0085;
        public static final int msg_leave_type_can_not_empty=0x7f0d0086;
        public static final int msg_loading=0x7f0d0087;
        public static final int msg_login_hint=0x7f0d0088;
        public static final int msg_login_out=0x7f0d0089;
        public static final int msg_login_prompt=0x7f0d008a;
        public static final int msg_login_success=0x7f0d008b;
        public static final int msg_logout_confirm=0x7f0d008c;
        public static final int msg_message_notice=0x7f0d008d;
        public static final int msg_message_post=0x7f0d008e;
        public static final int msg_month_report=0x7f0d008f;
        public static final int msg_more=0x7f0d0090;
        public static final int msg_network_exception=0x7f0d0091;
        public static final int msg_new_password=0x7f0d0092;
        public static final int msg_new_password_again=0x7f0d0093;
        public static final int msg_no=0x7f0d0094;
        public static final int msg_no_face_enroll_prompt=0x7f0d0095;
        public static final int msg_no_front_camera=0x7f0d0096;
        public static final int msg_no_leave_type_select=0x7f0d0097;
        public static final int msg_no_overtime_type_select=0x7f0d0098;
        public static final int msg_no_rear_camera=0x7f0d0099;
        public static final int msg_no_record=0x7f0d009a;
        public static final int msg_no_register_type_select=0x7f0d009b;
        public static final int msg_no_scheduling=0x7f0d009c;
        public static final int msg_normal=0x7f0d009d;
        public static final int msg_notice_setting=0x7f0d009e;
        public static final int msg_ok=0x7f0d009f;
        public static final int msg_old_password=0x7f0d00a0;
        public static final int msg_out_of_date=0x7f0d00a1;
        public static final int msg_outside_approval=0x7f0d00a2;
        public static final int msg_overtime_prompt=0x7f0d00a3;
        public static final int msg_overtime_reason=0x7f0d00a4;
        public static final int msg_overtime_request=0x7f0d00a5;
        public static final int msg_overtime_type=0x7f0d00a6;
        public static final int msg_overtime_type_can_not_empty=0x7f0d00a7;
        public static final int msg_password_error=0x7f0d00a8;
        public static final int msg_password_setting_fail=0x7f0d00a9;
        public static final int msg_password_setting_success=0x7f0d00aa;
        public static final int msg_password_title=0x7f0d00ab;
        public static final int msg_please_select_bill=0x7f0d00ac;
        public static final int msg_prompt=0x7f0d00ad;
        public static final int msg_reason_disp=0x7f0d00ae;
        public static final int msg_register_prompt=0x7f0d00af;
        public static final int msg_register_reason=0x7f0d00b0;
        public static final int msg_register_request=0x7f0d00b1;
        public static final int msg_register_time=0x7f0d00b2;
        public static final int msg_register_type=0x7f0d00b3;
        public static final int msg_register_type_can_not_empty=0x7f0d00b4;
        public static final int msg_request_code=0x7f0d00b5;
        public static final int msg_request_commit=0x7f0d00b6;
        public static final int msg_request_day=0x7f0d00b7;
        public static final int msg_request_days=0x7f0d00b8;
        public static final int msg_request_detail=0x7f0d00b9;
        public static final int msg_request_employee=0x7f0d00ba;
        public static final int msg_request_employee_2=0x7f0d00bb;
        public static final int msg_request_employee_dept=0x7f0d00bc;
        public static final int msg_request_hour=0x7f0d00bd;
        public static final int msg_request_hours=0x7f0d00be;
        public static final int msg_request_new=0x7f0d00bf;
        public static final int msg_request_reason=0x7f0d00c0;
        public static final int msg_request_reason_2=0x7f0d00c1;
        public static final int msg_request_reason_3=0x7f0d00c2;
        public static final int msg_request_reason_post=0x7f0d00c3;
        public static final int msg_request_time=0x7f0d00c4;
        public static final int msg_request_time_2=0x7f0d00c5;
        public static final int msg_request_type=0x7f0d00c6;
        public static final int msg_reset_password=0x7f0d00c7;
        public static final int msg_return=0x7f0d00c8;
        public static final int msg_revoke=0x7f0d00c9;
        public static final int msg_revoke_confirm=0x7f0d00ca;
        public static final int msg_revoke_fail=0x7f0d00cb;
        public static final int msg_revoke_success=0x7f0d00cc;
        public static final int msg_rollback=0x7f0d00cd;
        public static final int msg_server_data_exception=0x7f0d00ce;
        public static final int msg_start_date_is_not_equal_end_date=0x7f0d00cf;
        public static final int msg_start_time=0x7f0d00d0;
        public static final int msg_start_time_little_end_time=0x7f0d00d1;
        public static final int msg_status_approved=0x7f0d00d2;
        public static final int msg_status_approving=0x7f0d00d3;
        public static final int msg_status_disp=0x7f0d00d4;
        public static final int msg_status_finish=0x7f0d00d5;
        public static final int msg_status_revoke=0x7f0d00d6;
        public static final int msg_system_notice=0x7f0d00d7;
        public static final int msg_system_upgrade_button_cancel=0x7f0d00d8;
        public static final int msg_system_upgrade_button_ok=0x7f0d00d9;
        public static final int msg_system_upgrade_current_version=0x7f0d00da;
        public static final int msg_system_upgrade_latest_version=0x7f0d00db;
        public static final int msg_system_upgrade_new_version_prompt_1=0x7f0d00dc;
        public static final int msg_system_upgrade_new_version_prompt_2=0x7f0d00dd;
        public static final int msg_system_upgrade_progress_title=0x7f0d00de;
        public static final int msg_system_upgrade_progress_waiting=0x7f0d00df;
        public static final int msg_system_upgrade_title=0x7f0d00e0;
        public static final int msg_time_select=0x7f0d00e1;
        public static final int msg_times=0x7f0d00e2;
        public static final int msg_title_about_hr=0x7f0d00e3;
        public static final int msg_title_flow=0x7f0d00e4;
        public static final int msg_title_home=0x7f0d00e5;
        public static final int msg_title_notice=0x7f0d00e6;
        public static final int msg_title_setting=0x7f0d00e7;
        public static final int msg_total=0x7f0d00e8;
        public static final int msg_unapproved=0x7f0d00e9;
        public static final int msg_unnormal=0x7f0d00ea;
        public static final int msg_unopen=0x7f0d00eb;
        public static final int msg_update_face_prompt=0x7f0d00ec;
        public static final int msg_user_login=0x7f0d00ed;
        public static final int msg_user_name=0x7f0d00ee;
        public static final int msg_user_name_is_null=0x7f0d00ef;
        public static final int msg_user_name_prompt=0x7f0d00f0;
        public static final int msg_user_password=0x7f0d00f1;
        public static final int msg_user_password_is_error=0x7f0d00f2;
        public static final int msg_user_password_is_null=0x7f0d00f3;
        public static final int msg_version_upgrade=0x7f0d00f4;
        public static final int msg_vibrate=0x7f0d00f5;
        public static final int msg_voice=0x7f0d00f6;
        public static final int msg_weekday=0x7f0d00f7;
        public static final int msg_weekend=0x7f0d00f8;
        public static final int msg_work_off=0x7f0d00f9;
        public static final int msg_work_off_1=0x7f0d00fa;
        public static final int msg_work_off_2=0x7f0d00fb;
        public static final int msg_work_off_3=0x7f0d00fc;
        public static final int msg_work_on=0x7f0d00fd;
        public static final int msg_work_on_1=0x7f0d00fe;
        public static final int msg_work_on_2=0x7f0d00ff;
        public static final int msg_work_on_3=0x7f0d0100;
        public static final int msg_workday=0x7f0d0101;
        public static final int msg_workend=0x7f0d0102;
        public static final int msg_yes=0x7f0d0103;
        public static final int no_camera=0x7f0d0104;
        public static final int reg_type=0x7f0d0105;
        public static final int status_bar_notification_info_overflow=0x7f0d0106;
        public static final int successful_attendance=0x7f0d0107;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0e0000;
        public static final int AppTheme=0x7f0e0001;
        public static final int TextAppearance=0x7f0e0002;
        public static final int TextAppearance_Compat_Notification=0x7f0e0003;
        public static final int TextAppearance_Compat_Notification_Info=0x7f0e0004;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0e0005;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f0e0006;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0e0007;
        public static final int TextAppearance_Compat_Notification_Media=0x7f0e0008;
        public static final int TextAppearance_Compat_Notification_Time=0x7f0e0009;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0e000a;
        public static final int TextAppearance_Compat_Notification_Title=0x7f0e000b;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0e000c;
        public static final int TextAppearance_Small=0x7f0e000d;
        public static final int Widget_Compat_NotificationActionContainer=0x7f0e000e;
        public static final int Widget_Compat_NotificationActionText=0x7f0e000f;
        public static final int Widget_Support_CoordinatorLayout=0x7f0e0010;
        public static final int dialog=0x7f0e0011;
        public static final int layout_full=0x7f0e0012;
        public static final int layout_horizontal=0x7f0e0013;
        public static final int layout_vertical=0x7f0e0014;
        public static final int layout_wrap=0x7f0e0015;
        public static final int mypopwindow_style=0x7f0e0016;
        public static final int styleName=0x7f0e0017;
    }
    public static final class styleable {
        /** Attributes that can be used with a ButtonAttrs.
           <p>Includes the following attribute:</p>
           <ul>
           <li>{@link com.lannelix.facehr.R.attr#textColor_}</li>
           <li>{@link com.lannelix.facehr.R.attr#textSize_}</li>
           <li>{@link com.lannelix.facehr.R.attr#textValue}</li>
           </ul>
           @see com.lannelix.facehr.R.attr#textColor_
           @see com.lannelix.facehr.R.attr#textSize_
           @see com.lannelix.facehr.R.attr#textValue
         */
        public static final int[] ButtonAttrs={
            0x7f030014, 0x7f030015, 0x7f030016
        };
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#textColor_}
          attribute's value can be found in the {@link #ButtonAttrs} array.
          @attr name com.lannelix.facehr:textColor_
        */
        public static final int ButtonAttrs_textColor_=0;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#textSize_}
          attribute's value can be found in the {@link #ButtonAttrs} array.
          @attr name com.lannelix.facehr:textSize_
        */
        public static final int ButtonAttrs_textSize_=1;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#textValue}
          attribute's value can be found in the {@link #ButtonAttrs} array.
          @attr name com.lannelix.facehr:textValue
        */
        public static final int ButtonAttrs_textValue=2;
        /** <p>Includes the following attributes:</p>
         <ul>
         <li>{@link com.lannelix.facehr.R.attr#camera_id}</li>
         <li>{@link com.lannelix.facehr.R.attr#show_fps}</li>
         </ul>
         @see com.lannelix.facehr.R.attr#camera_id
         @see com.lannelix.facehr.R.attr#show_fps
         */
        public static final int[] CameraBridgeViewBase={
            0x7f030000, 0x7f030012
        };
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#camera_id}
          attribute's value can be found in the {@link #CameraBridgeViewBase} array.
          @attr name com.lannelix.facehr:camera_id
        */
        public static final int CameraBridgeViewBase_camera_id=0;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#show_fps}
          attribute's value can be found in the {@link #CameraBridgeViewBase} array.
          @attr name com.lannelix.facehr:show_fps
        */
        public static final int CameraBridgeViewBase_show_fps=1;
        /** <p>Attributes that can be used with a CoordinatorLayout
         <p>Includes the following attributes:</p>
         <ul>
         <li>{@link com.lannelix.facehr.R.attr#keylines keylines}</li>
         <li>{@link com.lannelix.facehr.R.attr#statusBarBackground statusBarBackground}</li>
         </ul>
         @see #CoordinatorLayout_keylines
         @see #CoordinatorLayout_statusBarBackground
         */
        public static final int[] CoordinatorLayout={
            0x7f03000b, 0x7f030013
        };
        /** <p>Attributes that can be used with a CoordinatorLayout_Layout
         <p>Includes the following attributes:</p>
         <ul>
         <li>{@link android.R.attr#layout_gravity android:layout_gravity}</li>
         <li>{@link com.lannelix.facehr.R.attr#layout_anchor layout_anchor}</li>
         <li>{@link com.lannelix.facehr.R.attr#layout_anchorGravity layout_anchorGravity}</li>
         <li>{@link com.lannelix.facehr.R.attr#layout_behavior layout_behavior}</li>
         <li>{@link com.lannelix.facehr.R.attr#layout_dodgeInsetEdges layout_dodgeInsetEdges}</li>
         <li>{@link com.lannelix.facehr.R.attr#layout_insetEdge layout_insetEdge}</li>
         <li>{@link com.lannelix.facehr.R.attr#layout_keyline layout_keyline}</li>
         </ul>
         */
        public static final int[] CoordinatorLayout_Layout={
            0x010100b3, 0x7f03000c, 0x7f03000d, 0x7f03000e, 
            0x7f03000f, 0x7f030010, 0x7f030011
        };
        /**
         <p>This symbol is the offset where the {@link android.R.attr#layout_gravity}
         attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
         @attr name android:layout_gravity
        */
        public static final int CoordinatorLayout_Layout_android_layout_gravity=0;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#layout_anchor}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
          @attr name com.lannelix.facehr:layout_anchor
        */
        public static final int CoordinatorLayout_Layout_layout_anchor=1;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#layout_anchorGravity}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
          @attr name com.lannelix.facehr:layout_anchorGravity
        */
        public static final int CoordinatorLayout_Layout_layout_anchorGravity=2;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#layout_behavior}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
          @attr name com.lannelix.facehr:layout_behavior
        */
        public static final int CoordinatorLayout_Layout_layout_behavior=3;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#layout_dodgeInsetEdges}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
          @attr name com.lannelix.facehr:layout_dodgeInsetEdges
        */
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges=4;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#layout_insetEdge}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
          @attr name com.lannelix.facehr:layout_insetEdge
        */
        public static final int CoordinatorLayout_Layout_layout_insetEdge=5;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#layout_keyline}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
          @attr name com.lannelix.facehr:layout_keyline
        */
        public static final int CoordinatorLayout_Layout_layout_keyline=6;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#keylines}
          attribute's value can be found in the {@link #CoordinatorLayout} array.
          @attr name com.lannelix.facehr:keylines
        */
        public static final int CoordinatorLayout_keylines=0;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#statusBarBackground}
          attribute's value can be found in the {@link #CoordinatorLayout} array.
          @attr name com.lannelix.facehr:statusBarBackground
        */
        public static final int CoordinatorLayout_statusBarBackground=1;
        /** <p>Attributes that can be used with a FontFamily.
         <p>Includes the following attributes:</p>
         <ul>
         <li>{@link com.lannelix.facehr.R.attr#fontProviderAuthority fontProviderAuthority}</li>
         <li>{@link com.lannelix.facehr.R.attr#fontProviderCerts fontProviderCerts}</li>
         <li>{@link com.lannelix.facehr.R.attr#fontProviderFetchStrategy fontProviderFetchStrategy}</li>
         <li>{@link com.lannelix.facehr.R.attr#fontProviderFetchTimeout fontProviderFetchTimeout}</li>
         <li>{@link com.lannelix.facehr.R.attr#fontProviderPackage fontProviderPackage}</li>
         <li>{@link com.lannelix.facehr.R.attr#fontProviderQuery fontProviderQuery}</li>
         </ul>
         @see #FontFamily_fontProviderAuthority
         @see #FontFamily_fontProviderCerts
         @see #FontFamily_fontProviderFetchStrategy
         @see #FontFamily_fontProviderFetchTimeout
         @see #FontFamily_fontProviderPackage
         @see #FontFamily_fontProviderQuery
         */
        public static final int[] FontFamily={
            0x7f030003, 0x7f030004, 0x7f030005, 0x7f030006, 
            0x7f030007, 0x7f030008
        };
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#fontProviderAuthority}
          attribute's value can be found in the {@link #FontFamily} array.
          @attr name com.lannelix.facehr:fontProviderAuthority
        */
        public static final int FontFamily_fontProviderAuthority=0;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#fontProviderCerts}
          attribute's value can be found in the {@link #FontFamily} array.
          @attr name com.lannelix.facehr:fontProviderCerts
        */
        public static final int FontFamily_fontProviderCerts=1;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#fontProviderFetchStrategy}
          attribute's value can be found in the {@link #FontFamily} array.
          @attr name com.lannelix.facehr:fontProviderFetchStrategy
        */
        public static final int FontFamily_fontProviderFetchStrategy=2;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#fontProviderFetchTimeout}
          attribute's value can be found in the {@link #FontFamily} array.
          @attr name com.lannelix.facehr:fontProviderFetchTimeout
        */
        public static final int FontFamily_fontProviderFetchTimeout=3;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#fontProviderPackage}
          attribute's value can be found in the {@link #FontFamily} array.
          @attr name com.lannelix.facehr:fontProviderPackage
        */
        public static final int FontFamily_fontProviderPackage=4;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#fontProviderQuery}
          attribute's value can be found in the {@link #FontFamily} array.
          @attr name com.lannelix.facehr:fontProviderQuery
        */
        public static final int FontFamily_fontProviderQuery=5;
        /** <p>Attributes that can be used with a FontFamilyFont.
         <p>Includes the following attributes:</p>
         <ul>
         <li>{@link android.R.attr#font android:font}</li>
         <li>{@link android.R.attr#fontStyle android:fontStyle}</li>
         <li>{@link android.R.attr#fontWeight android:fontWeight}</li>
         <li>{@link com.lannelix.facehr.R.attr#font font}</li>
         <li>{@link com.lannelix.facehr.R.attr#fontStyle fontStyle}</li>
         <li>{@link com.lannelix.facehr.R.attr#fontWeight fontWeight}</li>
         </ul>
         @see #FontFamilyFont_android_font
         @see #FontFamilyFont_android_fontStyle
         @see #FontFamilyFont_android_fontWeight
         @see #FontFamilyFont_font
         @see #FontFamilyFont_fontStyle
         @see #FontFamilyFont_fontWeight
         */
        public static final int[] FontFamilyFont={
            0x01010532, 0x01010533, 0x0101053f, 0x7f030002, 
            0x7f030009, 0x7f03000a
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#font}
          attribute's value can be found in the {@link #FontFamilyFont} array.
          @attr name android:font
        */
        public static final int FontFamilyFont_android_font=0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
          attribute's value can be found in the {@link #FontFamilyFont} array.
          @attr name android:fontStyle
        */
        public static final int FontFamilyFont_android_fontStyle=2;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
          attribute's value can be found in the {@link #FontFamilyFont} array.
          @attr name android:fontWeight
        */
        public static final int FontFamilyFont_android_fontWeight=1;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#font}
          attribute's value can be found in the {@link #FontFamilyFont} array.
          @attr name com.lannelix.facehr:font
        */
        public static final int FontFamilyFont_font=3;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#fontStyle}
          attribute's value can be found in the {@link #FontFamilyFont} array.
          @attr name com.lannelix.facehr:fontStyle
        */
        public static final int FontFamilyFont_fontStyle=4;
        /**
          <p>This symbol is the offset where the {@link com.lannelix.facehr.R.attr#fontWeight}
          attribute's value can be found in the {@link #FontFamilyFont} array.
          @attr name com.lannelix.facehr:fontWeight
        */
        public static final int FontFamilyFont_fontWeight=5;
    }
}
