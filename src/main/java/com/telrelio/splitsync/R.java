package com.telrelio.splitsync;

public final class R {
	private R() {
	}
	public static final class anim {
		private anim() {
		}
		public static int fade_in = 2130771996;
	}
	public static final class color {
		private color() {
		}
		public static int background = 2131034141;
		public static int black = 2131034146;
		public static int gray = 2131034222;
		public static int md_accent = 2131034824;
		public static int md_background = 2131034825;
		public static int md_footer_stroke = 2131034826;
		public static int md_primary = 2131034827;
		public static int md_surface = 2131034828;
		public static int md_text_input_stroke = 2131034829;
		public static int md_text_input_stroke_default = 2131034830;
		public static int md_text_primary = 2131034831;
		public static int md_text_secondary = 2131034832;
		public static int purple_200 = 2131034898;
		public static int purple_500 = 2131034899;
		public static int purple_700 = 2131034900;
		public static int red_error = 2131034901;
		public static int teal_200 = 2131034914;
		public static int teal_700 = 2131034915;
		public static int text_primary = 2131034916;
		public static int text_secondary = 2131034917;
		public static int white = 2131034920;
	}
	public static final class drawable {
		private drawable() {
		}
		public static int add_expence = 2131165304;
		public static int add_expence_blue = 2131165305;
		public static int add_team = 2131165306;
		public static int backarrow = 2131165309;
		public static int bg = 2131165310;
		public static int black_bg_landing_page = 2131165311;
		public static int circle_bg = 2131165320;
		public static int create_team_blue = 2131165340;
		public static int expence_list = 2131165346;
		public static int expence_list_blue = 2131165347;
		public static int fade_top = 2131165348;
		public static int footer_nav_bg = 2131165349;
		public static int home = 2131165352;
		public static int home_bg = 2131165353;
		public static int home_blue = 2131165354;
		public static int home_circle_bg = 2131165355;
		public static int ic_launcher_background = 2131165366;
		public static int ic_launcher_foreground = 2131165367;
		public static int ic_person = 2131165378;
		public static int join_team = 2131165381;
		public static int join_team_blue = 2131165382;
		public static int logo = 2131165383;
		public static int team_detail = 2131165456;
		public static int team_detail_blue = 2131165457;
	}
	public static final class id {
		private id() {
		}
		public static int BackArrow = 2131230723;
		public static int Header = 2131230726;
		public static int amountLayout = 2131230800;
		public static int bottomNav = 2131230819;
		public static int btnAddExpense = 2131230829;
		public static int btnCreateTeam = 2131230830;
		public static int btnDeleteExpense = 2131230831;
		public static int btnDeleteTeam = 2131230832;
		public static int btnEditExpense = 2131230833;
		public static int btnJoinTeam = 2131230834;
		public static int btnLeave = 2131230835;
		public static int btnLogin = 2131230836;
		public static int btnLogout = 2131230837;
		public static int btnRegister = 2131230838;
		public static int cardProfileSummary = 2131230843;
		public static int cardTeamsSection = 2131230844;
		public static int dateLayout = 2131230881;
		public static int emailLayout = 2131230919;
		public static int etAmount = 2131230926;
		public static int etDateTime = 2131230927;
		public static int etEditAmount = 2131230928;
		public static int etEditCategory = 2131230929;
		public static int etEditDescription = 2131230930;
		public static int etEmail = 2131230931;
		public static int etExpenseName = 2131230932;
		public static int etNote = 2131230933;
		public static int etPassword = 2131230934;
		public static int etTeamCode = 2131230935;
		public static int etTeamDesc = 2131230936;
		public static int etTeamMembers = 2131230937;
		public static int etTeamName = 2131230938;
		public static int expenseNameLayout = 2131230942;
		public static int fabAddExpense = 2131230943;
		public static int imgSplash = 2131230983;
		public static int loginCard = 2131231006;
		public static int main = 2131231008;
		public static int navAddExpense = 2131231068;
		public static int navCreateTeam = 2131231069;
		public static int navDashboard = 2131231070;
		public static int navExpenseList = 2131231071;
		public static int navJoinTeam = 2131231072;
		public static int navTeamDetails = 2131231073;
		public static int noteLayout = 2131231089;
		public static int passwordLayout = 2131231119;
		public static int progressBar = 2131231130;
		public static int progressOverlay = 2131231131;
		public static int rvBalance = 2131231145;
		public static int rvContribution = 2131231146;
		public static int rvExpense = 2131231147;
		public static int rvSettlement = 2131231148;
		public static int rvTeamMembers = 2131231149;
		public static int rvUserTeams = 2131231150;
		public static int scrollView = 2131231159;
		public static int spType = 2131231189;
		public static int swipeRefresh = 2131231213;
		public static int teamCodeLayout = 2131231228;
		public static int teamDescLayout = 2131231229;
		public static int teamMemberLayout = 2131231230;
		public static int teamNameLayout = 2131231231;
		public static int tvAmount = 2131231267;
		public static int tvDate = 2131231268;
		public static int tvEachShare = 2131231269;
		public static int tvExpense = 2131231270;
		public static int tvFrom = 2131231271;
		public static int tvHeader = 2131231272;
		public static int tvMemberEmail = 2131231273;
		public static int tvMemberName = 2131231274;
		public static int tvMyExpenses = 2131231275;
		public static int tvName = 2131231276;
		public static int tvNotes = 2131231277;
		public static int tvPaidBy = 2131231278;
		public static int tvTeamCode = 2131231279;
		public static int tvTeamExpense = 2131231280;
		public static int tvTeamMembersCount = 2131231281;
		public static int tvTeamName = 2131231282;
		public static int tvTeamsCount = 2131231283;
		public static int tvTo = 2131231284;
		public static int tvTotalAmount = 2131231285;
		public static int tvTotalExpenses = 2131231286;
		public static int tvTotalMembers = 2131231287;
		public static int tvTotalPaid = 2131231288;
		public static int tvTripName = 2131231289;
		public static int tvType = 2131231290;
		public static int tvUser = 2131231291;
		public static int tvUserEmail = 2131231292;
		public static int tvUserInitials = 2131231293;
		public static int tvUserName = 2131231294;
		public static int tvUserNumber = 2131231295;
		public static int tvYourTeams = 2131231296;
		public static int typeLayout = 2131231297;
	}
	public static final class layout {
		private layout() {
		}
		public static int activity_add_expense = 2131427356;
		public static int activity_create_team = 2131427357;
		public static int activity_expense_list = 2131427358;
		public static int activity_home_page = 2131427359;
		public static int activity_join_team = 2131427360;
		public static int activity_main = 2131427361;
		public static int activity_profile_page = 2131427362;
		public static int activity_splash_screen = 2131427363;
		public static int activity_team_details = 2131427364;
		public static int dialog_edit_expense = 2131427383;
		public static int item_balance = 2131427386;
		public static int item_contribution = 2131427387;
		public static int item_expense = 2131427388;
		public static int item_settlement = 2131427389;
		public static int team_member_item = 2131427451;
		public static int user_team_item = 2131427452;
	}
	public static final class mipmap {
		private mipmap() {
		}
		public static int ic_launcher = 2131558400;
		public static int ic_launcher_foreground = 2131558401;
		public static int ic_launcher_round = 2131558402;
	}
	public static final class string {
		private string() {
		}
		public static int app_name = 2131755038;
		public static int firebase_database_url = 2131755084;
		public static int gcm_defaultSenderId = 2131755085;
		public static int google_api_key = 2131755086;
		public static int google_app_id = 2131755087;
		public static int google_crash_reporting_api_key = 2131755088;
		public static int google_storage_bucket = 2131755089;
		public static int project_id = 2131755198;
	}
	public static final class style {
		private style() {
		}
		public static int AppTextInputLayoutOutlined = 2131820555;
		public static int Base_Theme_SplitSync = 2131820665;
		public static int Theme_SplitSync = 2131821175;
	}
	public static final class xml {
		private xml() {
		}
		public static int backup_rules = 2131951616;
		public static int data_extraction_rules = 2131951617;
	}
}
