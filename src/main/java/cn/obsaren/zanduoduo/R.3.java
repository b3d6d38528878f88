package cn.obsaren.zanduoduo;

/** 应用程序资源索引类 */
public final class R {

	/**
	 * 存放资源id的内部类
	 */
	public static final class drawable {
		/** 保存按钮 */
		public static final int save_btn = 0x7f0201e8;
		/** 保存按钮 */
		public static final int save_btn_2x = 0x7f0201e9;
		/** 扫描图标 */
		public static final int scan = 0x7f0201ea;
		/** 搜索图标 */
		public static final int search_icon = 0x7f0201eb;
		/** 搜索图标 */
		public static final int search_img_2x = 0x7f0201ec;
		/** 搜索背景 */
		public static final int searchbar_bg = 0x7f0201ed;
		/** 选择 */
		public static final int select = 0x7f0201ee;
		/** 选择按下 */
		public static final int select_press = 0x7f0201ef;
		/** 我的账户 */
		public static final int selector_my_account = 0x7f0201f0;
		public static final int selector_yuan_btn = 0x7f0201f1;
		/** 选中 */
		public static final int selsect = 0x7f0201f2;
		/** 选中按下 */
		public static final int selsect_press = 0x7f0201f3;
		public static final int serviceno = 0x7f0201f4;
		public static final int serviceyes = 0x7f0201f5;
		public static final int shape_35_dp_circle_1 = 0x7f0201f6;
		public static final int shape_35_dp_circle_2 = 0x7f0201f7;
		public static final int shape_35_dp_circle_3 = 0x7f0201f8;
		public static final int shape_35_dp_circle_4 = 0x7f0201f9;
		/** 头像形状 */
		public static final int shape_avatar = 0x7f0201fa;
		/** 黑框 */
		public static final int shape_black_frame = 0x7f0201fb;
		/** 橙色框 */
		public static final int shape_orange_frame = 0x7f0201fc;
		/** 圆角蓝 */
		public static final int shape_round_blue = 0x7f0201fd;
		/** 圆角绿 */
		public static final int shape_round_green = 0x7f0201fe;
		/** 圆角橙 */
		public static final int shape_round_orange = 0x7f0201ff;
		/** 圆角描边灰 */
		public static final int shape_round_stroke_gray_sharp = 0x7f020200;
		/** 圆角描边白 */
		public static final int shape_round_stroke_white = 0x7f020201;
		/** 圆角描边白 */
		public static final int shape_round_stroke_white_sharp = 0x7f020202;
		/** 圆角白 */
		public static final int shape_round_white = 0x7f020203;
		public static final int shape_top_round_f8 = 0x7f020204;
		public static final int shape_withdrawal_confirm = 0x7f020205;
		/** 分享应用 */
		public static final int share_app = 0x7f020206;
		/** 分享到微信 */
		public static final int share_wechat = 0x7f020207;
		/** 购物车删除 */
		public static final int shopping_car_delete = 0x7f020208;
		/** 购物车 */
		public static final int shopping_car_drive = 0x7f020209;
		/** 购物车不选中 */
		public static final int shopping_car_no = 0x7f02020a;
		/** 购物车选中 */
		public static final int shopping_car_yes = 0x7f02020b;
		public static final int shopping_cart_item_border = 0x7f02020c;
		/** 购物车为空 */
		public static final int shoppingcar_enpty = 0x7f02020d;
		public static final int shoppingcar_full = 0x7f02020e;
		/** 购物车数量背景 */
		public static final int shoppingcar_number_back = 0x7f02020f;
		/** 显示向左箭头 */
		public static final int show_left_arrow = 0x7f020210;
		public static final int skyblue_actionbar_back_btn = 0x7f020211;
		public static final int skyblue_actionbar_ok_btn = 0x7f020212;
		public static final int skyblue_editpage_bg = 0x7f020213;
		public static final int skyblue_editpage_close = 0x7f020214;
		public static final int skyblue_editpage_divider = 0x7f020215;
		public static final int skyblue_editpage_image_bg = 0x7f020216;
		public static final int skyblue_editpage_image_remove = 0x7f020217;
		public static final int skyblue_logo_bluetooth = 0x7f020218;
		public static final int skyblue_logo_bluetooth_checked = 0x7f020219;
		public static final int skyblue_logo_douban = 0x7f02021a;
		public static final int skyblue_logo_douban_checked = 0x7f02021b;
		public static final int skyblue_logo_dropbox = 0x7f02021c;
		public static final int skyblue_logo_dropbox_checked = 0x7f02021d;
		public static final int skyblue_logo_email = 0x7f02021e;
		public static final int skyblue_logo_email_checked = 0x7f02021f;
		public static final int skyblue_logo_evernote = 0x7f020220;
		public static final int skyblue_logo_evernote_checked = 0x7f020221;
		public static final int skyblue_logo_facebook = 0x7f020222;
		public static final int skyblue_logo_facebook_checked = 0x7f020223;
		public static final int skyblue_logo_facebookmessenger = 0x7f020224;
		public static final int skyblue_logo_facebookmessenger_checked = 0x7f020225;
		public static final int skyblue_logo_flickr = 0x7f020226;
		public static final int skyblue_logo_flickr_checked = 0x7f020227;
		public static final int skyblue_logo_foursquare = 0x7f020228;
		public static final int skyblue_logo_foursquare_checked = 0x7f020229;
		public static final int skyblue_logo_googleplus = 0x7f02022a;
		public static final int skyblue_logo_googleplus_checked = 0x7f02022b;
		public static final int skyblue_logo_instagram = 0x7f02022c;
		public static final int skyblue_logo_instagram_checked = 0x7f02022d;
		public static final int skyblue_logo_instapaper = 0x7f02022e;
		public static final int skyblue_logo_instapaper_checked = 0x7f02022f;
		public static final int skyblue_logo_kaixin = 0x7f020230;
		public static final int skyblue_logo_kaixin_checked = 0x7f020231;
		public static final int skyblue_logo_kakaostory = 0x7f020232;
		public static final int skyblue_logo_kakaostory_checked = 0x7f020233;
		public static final int skyblue_logo_kakaotalk = 0x7f020234;
		public static final int skyblue_logo_kakaotalk_checked = 0x7f020235;
		public static final int skyblue_logo_line = 0x7f020236;
		public static final int skyblue_logo_line_checked = 0x7f020237;
		public static final int skyblue_logo_linkedin = 0x7f020238;
		public static final int skyblue_logo_linkedin_checked = 0x7f020239;
		public static final int skyblue_logo_mingdao = 0x7f02023a;
		public static final int skyblue_logo_mingdao_checked = 0x7f02023b;
		public static final int skyblue_logo_neteasemicroblog = 0x7f02023c;
		public static final int skyblue_logo_neteasemicroblog_checked = 0x7f02023d;
		public static final int skyblue_logo_pinterest = 0x7f02023e;
		public static final int skyblue_logo_pinterest_checked = 0x7f02023f;
		public static final int skyblue_logo_pocket = 0x7f020240;
		public static final int skyblue_logo_pocket_checked = 0x7f020241;
		public static final int skyblue_logo_qq = 0x7f020242;
		public static final int skyblue_logo_qq_checked = 0x7f020243;
		public static final int skyblue_logo_qzone = 0x7f020244;
		public static final int skyblue_logo_qzone_checked = 0x7f020245;
		public static final int skyblue_logo_renren = 0x7f020246;
		public static final int skyblue_logo_renren_checked = 0x7f020247;
		public static final int skyblue_logo_shortmessage = 0x7f020248;
		public static final int skyblue_logo_shortmessage_checked = 0x7f020249;
		public static final int skyblue_logo_sinaweibo = 0x7f02024a;
		public static final int skyblue_logo_sinaweibo_checked = 0x7f02024b;
		public static final int skyblue_logo_sohumicroblog = 0x7f02024c;
		public static final int skyblue_logo_sohumicroblog_checked = 0x7f02024d;
		public static final int skyblue_logo_sohusuishenkan = 0x7f02024e;
		public static final int skyblue_logo_sohusuishenkan_checked = 0x7f02024f;
		public static final int skyblue_logo_tencentweibo = 0x7f020250;
		public static final int skyblue_logo_tencentweibo_checked = 0x7f020251;
		public static final int skyblue_logo_tumblr = 0x7f020252;
		public static final int skyblue_logo_tumblr_checked = 0x7f020253;
		public static final int skyblue_logo_twitter = 0x7f020254;
		public static final int skyblue_logo_twitter_checked = 0x7f020255;
		public static final int skyblue_logo_vkontakte = 0x7f020256;
		public static final int skyblue_logo_vkontakte_checked = 0x7f020257;
		public static final int skyblue_logo_wechat = 0x7f020258;
		public static final int skyblue_logo_wechat_checked = 0x7f020259;
		public static final int skyblue_logo_wechatfavorite = 0x7f02025a;
		public static final int skyblue_logo_wechatfavorite_checked = 0x7f02025b;
		public static final int skyblue_logo_wechatmoments = 0x7f02025c;
		public static final int skyblue_logo_wechatmoments_checked = 0x7f02025d;
		public static final int skyblue_logo_whatsapp = 0x7f02025e;
		public static final int skyblue_logo_whatsapp_checked = 0x7f02025f;
		public static final int skyblue_logo_yixin = 0x7f020260;
		public static final int skyblue_logo_yixin_checked = 0x7f020261;
		public static final int skyblue_logo_yixinmoments = 0x7f020262;
		public static final int skyblue_logo_yixinmoments_checked = 0x7f020263;
		public static final int skyblue_logo_youdao = 0x7f020264;
		public static final int skyblue_logo_youdao_checked = 0x7f020265;
		public static final int skyblue_platform_checked = 0x7f020266;
		public static final int skyblue_platform_checked_disabled = 0x7f020267;
		public static final int skyblue_platform_list_item = 0x7f020268;
		public static final int skyblue_platform_list_item_selected = 0x7f020269;
		public static final int skyblue_platform_list_selector = 0x7f02026a;
		public static final int spinnerl_frame = 0x7f02026b;
		public static final int ssdk_auth_title_back = 0x7f02026c;
		public static final int ssdk_back_arr = 0x7f02026d;
		public static final int ssdk_logo = 0x7f02026e;
		public static final int ssdk_oks_ptr_ptr = 0x7f02026f;
		public static final int ssdk_oks_shake_to_share_back = 0x7f020270;
		public static final int ssdk_oks_yaoyiyao = 0x7f020271;
		public static final int ssdk_title_div = 0x7f020272;
		/** 开始 */
		public static final int start = 0x7f020273;
		public static final int start1 = 0x7f020274;
		public static final int start2 = 0x7f020275;
		/** 开始按钮 */
		public static final int start_btn = 0x7f020276;
		public static final int staticss = 0x7f020277;
		/** 店铺默认头像 */
		public static final int store_head_default = 0x7f020278;
		/** 没选中状态 */
		public static final int studyno = 0x7f020279;
		/** 选中状态 */
		public static final int studyyes = 0x7f02027a;
		public static final int support = 0x7f02027b;
		/** tab地点 */
		public static final int tab_addr = 0x7f02027c;
		/** tab分析 */
		public static final int tab_analyse = 0x7f02027d;
		public static final int tab_business_active = 0x7f02027e;
		public static final int tab_business_normal = 0x7f02027f;
		/** tab选中聊天背景 */
		public static final int tab_chat_active = 0x7f020280;
		/** tab未选聊天背景 */
		public static final int tab_chat_normal = 0x7f020281;
		/** tab事件 */
		public static final int tab_event = 0x7f020282;
		/** tab收益 */
		public static final int tab_income = 0x7f020283;
		/** tab消息 */
		public static final int tab_info_active = 0x7f020284;
		/** 消息未选中背景 */
		public static final int tab_info_normal = 0x7f020285;
		/** tab管理 */
		public static final int tab_manager = 0x7f020286;
		/** tab2会员 */
		public static final int tab_member = 0x7f020287;
		/** tab更多选中背景 */
		public static final int tab_more_active = 0x7f020288;
		/** tab更多未选中背景 */
		public static final int tab_more_normal = 0x7f020289;
		/** tabOA选中背景 */
		public static final int tab_oa_active = 0x7f02028a;
		/** tabOA未选中背景 */
		public static final int tab_oa_normal = 0x7f02028b;
		/** tab订单 */
		public static final int tab_order = 0x7f02028c;
		public static final int tab_red_top = 0x7f02028d;
		/** tab2服务 */
		public static final int tab_service = 0x7f02028e;
		/** tab店铺 */
		public static final int tab_store = 0x7f02028f;
		public static final int tab_study = 0x7f020290;
		public static final int tab_training_active = 0x7f020291;
		public static final int tab_training_normal = 0x7f020292;
		/** tab用户 */
		public static final int tab_user = 0x7f020293;
		/** tab2按钮背景 */
		public static final int tabswitch2button = 0x7f020294;
		/** tab3按钮背景 */
		public static final int tabswitch3button_selected = 0x7f020295;
		/** 头部返回 */
		public static final int title_back = 0x7f020296;
		/** 头部阴影 */
		public static final int title_shadow = 0x7f020297;
		public static final int titlebar_back_selector = 0x7f020298;
		public static final int training_background = 0x7f020299;
		public static final int training_left_background = 0x7f02029a;
		public static final int training_recommend_item_background = 0x7f02029b;
		public static final int training_right_background = 0x7f02029c;
		public static final int transparent = 0x7f0202b3;
		/** 转播 */
		public static final int transpond = 0x7f02029d;
		public static final int uncheck_icon = 0x7f02029e;
		/** 向上箭头 */
		public static final int up = 0x7f02029f;
		/** 用户默认头像 */
		public static final int user_avatar_default = 0x7f0202a0;
		public static final int user_icon = 0x7f0202a1;
		public static final int user_logo = 0x7f0202a2;
		public static final int user_show = 0x7f0202a3;
		public static final int userdetail_white_background = 0x7f0202a4;
		public static final int userinfo_avatar_background = 0x7f0202a5;
		public static final int video_icon = 0x7f0202a6;
		public static final int view_search_bottom = 0x7f0202a7;
		public static final int vote_btn_gray = 0x7f0202a8;
		public static final int vote_btn_orange = 0x7f0202a9;
		public static final int welcome_2x = 0x7f0202aa;
		public static final int wheel_bg = 0x7f0202ab;
		public static final int wheel_val = 0x7f0202ac;
		public static final int white_dot = 0x7f0202ad;
		/** 物品缺省wupin */
		public static final int wupin = 0x7f0202ae;
		public static final int yuan_no = 0x7f0202af;
		public static final int yuan_yes = 0x7f0202b0;
	}

	/**
	 * 存放资源id的内部类
	 */
	public static final class id {

		public static final int ItemImage = 0x7f08037a;
		public static final int ItemText = 0x7f08037b;
		public static final int RelativeLayout01 = 0x7f080469;
		public static final int RelativeLayout01Text = 0x7f08046b;
		public static final int Ttitle = 0x7f0803a8;
		/** 账户余额 */
		public static final int account_balance = 0x7f0800c2;
		/** 提交投票 */
		public static final int acitvity_event_votedetail_submit = 0x7f080102;
		/** 网页标题 */
		public static final int acivity_infowebview_head = 0x7f08017a;
		public static final int act_cut_notice = 0x7f0800bd;
		public static final int action_settings = 0x7f080478;
		public static final int actionbarLayout = 0x7f080417;
		/** 评论 */
		public static final int activity_discusslist_layout = 0x7f0800c9;
		/** 提交评论 */
		public static final int activity_discusslist_rl_submitdiscuss = 0x7f0800cc;
		public static final int activity_down_manager_bt_cancel = 0x7f0800d6;
		public static final int activity_down_manager_bt_confirm = 0x7f0800d7;
		public static final int activity_down_manager_ll_btns = 0x7f0800d5;
		public static final int activity_event_apply_userlist_gridview = 0x7f0800d9;
		/** 活动报名 */
		public static final int activity_event_detail_rl_signup = 0x7f0800fd;
		public static final int activity_event_more_tv_html = 0x7f0800fe;
		public static final int activity_event_votedetail_ll_OptionsLayout = 0x7f080101;
		public static final int activity_event_votedetail_ll_layout1 = 0x7f0800ff;
		public static final int activity_event_votedetail_tv_title = 0x7f080100;
		public static final int activity_event_votelist_lv_listview = 0x7f080104;
		public static final int activity_event_votelist_tv_prompt = 0x7f080103;
		public static final int activity_eventlist_detail_bt_registration = 0x7f0800e3;
		public static final int activity_eventlist_detail_bt_share = 0x7f0800fc;
		public static final int activity_eventlist_detail_bt_vote = 0x7f0800fb;
		/** 活动图片 */
		public static final int activity_eventlist_detail_iv_photo = 0x7f0800dd;
		public static final int activity_eventlist_detail_ll_add2calendar = 0x7f0800ee;
		public static final int activity_eventlist_detail_ll_content = 0x7f0800da;
		public static final int activity_eventlist_detail_ll_discuss = 0x7f0800ca;
		public static final int activity_eventlist_detail_ll_registandcheckin = 0x7f0800df;
		public static final int activity_eventlist_detail_ll_tab = 0x7f0800db;
		public static final int activity_eventlist_detail_rl_hostName = 0x7f0800e7;
		public static final int activity_eventlist_detail_rl_objectives = 0x7f0800f2;
		public static final int activity_eventlist_detail_rl_participants = 0x7f0800f6;
		public static final int activity_eventlist_detail_rl_registration = 0x7f0800e0;
		public static final int activity_eventlist_detail_rl_registration_tv = 0x7f0800e1;
		/** 签到条框 */
		public static final int activity_eventlist_detail_rl_sign = 0x7f0800e4;
		public static final int activity_eventlist_detail_scroll = 0x7f0800dc;
		public static final int activity_eventlist_detail_title = 0x7f0800d8;
		public static final int activity_eventlist_detail_tv_address = 0x7f0800f1;
		public static final int activity_eventlist_detail_tv_date = 0x7f0800ed;
		/** 评论数 */
		public static final int activity_eventlist_detail_tv_discuss = 0x7f0800cb;
		public static final int activity_eventlist_detail_tv_eventName = 0x7f0800de;
		public static final int activity_eventlist_detail_tv_name = 0x7f0800ea;
		public static final int activity_eventlist_detail_tv_objectives = 0x7f0800f5;
		public static final int activity_eventlist_detail_tv_participants = 0x7f0800f9;
		/** 报名 */
		public static final int activity_eventlist_detail_tv_registration_num = 0x7f0800e2;
		/** 签到 */
		public static final int activity_eventlist_detail_tv_sign_num = 0x7f0800e6;
		public static final int activity_eventlist_detail_tv_viewMore = 0x7f0800fa;
		public static final int activity_eventlist_rl_eventTime = 0x7f0800eb;
		/** 地址 */
		public static final int activity_eventlist_rl_map_address = 0x7f0800ef;
		public static final int activity_eventslist_bt_preview = 0x7f080106;
		public static final int activity_eventslist_bt_review = 0x7f080107;
		public static final int activity_eventslist_iv_nav1 = 0x7f080108;
		public static final int activity_eventslist_iv_nav2 = 0x7f080109;
		public static final int activity_eventslist_ll_topButton = 0x7f080105;
		public static final int activity_feedback_bt_submit = 0x7f08010b;
		public static final int activity_feedback_et_suggestion = 0x7f08010a;
		public static final int activity_group_bt_choose_member = 0x7f0802ae;
		public static final int activity_group_bt_pic = 0x7f0802af;
		public static final int activity_group_et_username = 0x7f0802ac;
		public static final int activity_group_userlist_bottom = 0x7f08011e;
		public static final int activity_group_userlist_bt_confirm = 0x7f080121;
		public static final int activity_group_userlist_horScrollview = 0x7f080120;
		public static final int activity_group_userlist_ll_horScrollview = 0x7f080122;
		/** 添加群用户列表 */
		public static final int activity_group_userlist_lv_listview = 0x7f08008d;
		public static final int activity_groupchat_rl_chatView = 0x7f0802b9;
		public static final int activity_groupdetail_bt_Submit = 0x7f080133;
		public static final int activity_groupdetail_gridview = 0x7f080124;
		/** 添加管理员 */
		public static final int activity_groupdetail_iv_adminAdd = 0x7f080126;
		/** 群信息ICON */
		public static final int activity_groupdetail_iv_icon = 0x7f08012a;
		/** 群信息箭头 */
		public static final int activity_groupdetail_iv_info = 0x7f08012c;
		/** 群名称箭头 */
		public static final int activity_groupdetail_iv_name = 0x7f080128;
		/** 添加管理员布局 */
		public static final int activity_groupdetail_rl_adminAdd = 0x7f080125;
		public static final int activity_groupdetail_rl_email = 0x7f08012f;
		public static final int activity_groupdetail_rl_icon = 0x7f080129;
		public static final int activity_groupdetail_rl_info = 0x7f08012b;
		/** 群名称 */
		public static final int activity_groupdetail_rl_name = 0x7f080127;
		public static final int activity_groupdetail_rl_phone = 0x7f08012d;
		public static final int activity_groupdetail_rl_website = 0x7f080131;
		public static final int activity_groupdetail_tv_email = 0x7f080130;
		public static final int activity_groupdetail_tv_phone = 0x7f08012e;
		public static final int activity_groupdetail_tv_website = 0x7f080132;
		public static final int activity_groupedit_et_groupDesc = 0x7f080135;
		public static final int activity_groupedit_iv_delete = 0x7f080138;
		/** 添加群信息ICON */
		public static final int activity_groupedit_iv_groupimage = 0x7f08013a;
		public static final int activity_groupedit_rl_infolayout1 = 0x7f080134;
		public static final int activity_groupedit_rl_infolayout2 = 0x7f080136;
		public static final int activity_groupedit_rl_infolayout3 = 0x7f080139;
		public static final int activity_groupedit_tv_groupname = 0x7f080137;
		public static final int activity_header_bt_left = 0x7f080142;
		public static final int activity_header_bt_right = 0x7f080143;
		public static final int activity_header_ll_center = 0x7f080141;
		public static final int activity_header_rl_left = 0x7f080087;
		/** 标题右边 */
		public static final int activity_header_rl_right = 0x7f080144;
		public static final int activity_header_tv_center = 0x7f080140;
		public static final int activity_info1_layout = 0x7f080052;
		public static final int activity_info1_tv = 0x7f080054;
		public static final int activity_info2_layout = 0x7f080055;
		public static final int activity_info2_tv = 0x7f080057;
		public static final int activity_info3_layout = 0x7f080058;
		public static final int activity_info3_tv = 0x7f080059;
		public static final int activity_info4_layout = 0x7f08005a;
		public static final int activity_info4_tv = 0x7f08005b;
		public static final int activity_info_layout = 0x7f080056;
		public static final int activity_infowebview_ll_Comment = 0x7f08017f;
		/** 阅读  */
		public static final int activity_infowebview_ll_Read = 0x7f08017d;
		/** 分享 */
		public static final int activity_infowebview_ll_Share = 0x7f080181;
		public static final int activity_infowebview_ll_bottom = 0x7f08017c;
		public static final int activity_infowebview_ll_webview = 0x7f08017b;
		public static final int activity_infowebview_tv_Comment = 0x7f080180;
		public static final int activity_infowebview_tv_Read = 0x7f08017e;
		public static final int activity_infowebview_tv_Share = 0x7f080182;
		public static final int activity_lesson_chapter_num_tv = 0x7f08023b;
		/** 章节 */
		public static final int activity_lesson_chapter_tv = 0x7f08023a;
		public static final int activity_lesson_content_tv = 0x7f080240;
		/** 课程描述 */
		public static final int activity_lesson_desc_tv = 0x7f08023f;
		/** 学习 */
		public static final int activity_lesson_learn_num_tv = 0x7f08023d;
		/** 学习状况 */
		public static final int activity_lesson_learn_tv = 0x7f08023c;
		public static final int activity_lesson_summary_tv = 0x7f08023e;
		public static final int activity_lesson_title_tv = 0x7f080239;
		public static final int activity_login_bt_help = 0x7f08018a;
		public static final int activity_login_bt_login = 0x7f080188;
		public static final int activity_login_bt_re = 0x7f080189;
		public static final int activity_login_bt_register = 0x7f0802b3;
		public static final int activity_login_cb_remberPass = 0x7f08018f;
		public static final int activity_login_et_password = 0x7f08018d;
		/** 用户登陆名栏 */
		public static final int activity_login_et_user = 0x7f08018c;
		public static final int activity_login_iv_loginlogo = 0x7f080185;
		public static final int activity_login_ll_editlayout = 0x7f08018b;
		public static final int activity_login_ll_login = 0x7f0802ad;
		public static final int activity_login_ll_loginHelp = 0x7f08018e;
		public static final int activity_login_rl_content = 0x7f0802aa;
		/** 标题 */
		public static final int activity_login_rl_title = 0x7f0802a7;
		public static final int activity_login_rl_user = 0x7f0802ab;
		public static final int activity_member_list_rl = 0x7f0802b1;
		public static final int activity_more = 0x7f0800d2;
		public static final int activity_more1_layout = 0x7f08005f;
		public static final int activity_more2_layout = 0x7f080060;
		/** MORE描述 */
		public static final int activity_more_info = 0x7f08005c;
		public static final int activity_more_layout = 0x7f08005e;
		public static final int activity_more_ll_tab = 0x7f0800d1;
		public static final int activity_more_tab = 0x7f0800d3;
		public static final int activity_more_tv = 0x7f08005d;
	}
}
