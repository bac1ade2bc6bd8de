package com.dravitro.predictionsfootballtips;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int fond_menu = 2131165343;
        public static int ic_launcher_background = 2131165356;
        public static int ic_launcher_foreground = 2131165357;
        public static int ic_notification = 2131165365;
        public static int image_duhaut = 2131165367;

        private drawable() {
        }
    }

    public static final class string {
        public static int ad_unit_id = 2131755035;
        public static int app_name = 2131755037;
        public static int channel_description = 2131755053;
        public static int channel_name = 2131755054;
        public static int default_notification_channel_id = 2131755078;
        public static int default_web_client_id = 2131755079;
        public static int gcm_defaultSenderId = 2131755089;
        public static int google_api_key = 2131755090;
        public static int google_app_id = 2131755091;
        public static int google_crash_reporting_api_key = 2131755092;
        public static int google_storage_bucket = 2131755093;
        public static int idmob = 2131755096;
        public static int mon_url = 2131755138;
        public static int mon_urlfree = 2131755139;
        public static int project_id = 2131755221;
        public static int txt_15b = 2131755236;
        public static int txt_25b = 2131755237;
        public static int txt_actimsgnot = 2131755238;
        public static int txt_double = 2131755239;
        public static int txt_les2marq = 2131755240;
        public static int txt_matchnu = 2131755241;
        public static int txt_noterappli = 2131755242;
        public static int txt_notreselec = 2131755243;
        public static int txt_partager = 2131755244;
        public static int txt_partagerappli = 2131755245;
        public static int txt_patient = 2131755246;
        public static int txt_predi = 2131755247;
        public static int txt_reponseoui = 2131755248;
        public static int txt_retourme = 2131755249;
        public static int txt_vip = 2131755250;
        public static int txt_vipfree = 2131755251;

        private string() {
        }
    }

    public static final class layout {
        public static int activity_bouton1 = 2131427356;

        public static int activity_bouton2 = 2131427357;

        public static int activity_bouton3 = 2131427358;

        public static int activity_bouton4 = 2131427359;

        public static int activity_bouton5 = 2131427360;

        public static int activity_bouton6 = 2131427361;

        public static int activity_bouton7 = 2131427362;

        public static int activity_main = 2131427363;

        public static int table_row_item = 2131427463;

        private layout() {
        }
    }

    public static final class id {
        public static int button1 = 2131230833;
        public static int button2 = 2131230834;
        public static int button3 = 2131230835;
        public static int button4 = 2131230836;
        public static int button5 = 2131230837;
        public static int button6 = 2131230838;
        public static int button7 = 2131230839;
        public static int button8 = 2131230840;
        public static int button9 = 2131230841;
        public static int button_rate = 2131230843;
        public static int button_row = 2131230844;
        public static int button_share = 2131230845;
        public static int dataLayout = 2131230889;
        public static int header_image = 2131230963;
        public static int loadingProgressBar = 2131231002;
        public static int main_layout = 2131231004;
        public static int parentLayout = 2131231113;
        public static int textViewHoraire = 2131231224;
        public static int textViewLeague = 2131231225;
        public static int textViewMatch = 2131231226;
        public static int textViewPrediction = 2131231227;
        public static int textchargem = 2131231231;

        private id() {
        }
    }

    public static final class color {
        public static int BorDea = 2131034112;
        public static int black = 2131034146;
        public static int bleu = 2131034147;
        public static int couleur_vertfonc = 2131034177;
        public static int marron = 2131034661;
        public static int unbleu = 2131034906;
        public static int white = 2131034907;

        private color() {
        }
    }

    public static final class style {
        public static int Base_Theme_predictionsfootballtips = 2131820664;

        public static int Theme_predictionsfootballtips = 2131821194;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    public static final class dimen {
        public static int text_size_large = 2131100456;
        public static int text_size_medium = 2131100457;
        public static int text_size_small = 2131100458;

        private dimen() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }
}
