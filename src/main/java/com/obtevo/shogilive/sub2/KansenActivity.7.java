package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.util.Locale;

public class KansenActivity extends YouTubeBaseActivity implements View.OnClickListener, View.OnTouchListener {
	public boolean isMeijin;
	public int gameId;
	public int psearchTesuu = -1;
	public int elapsedTime;
	public int waitSec;
	public String language;
	public String currentGameId;
	public String kifUrl;
	public int elapsedCounter;
	public int callGameList;
	public int freeTrialMode;
	public AiGameList aiChecker;
	public AiData aiController;
	public final Board goteData;
	public final KifuTree gameState;
	public final KifuCache2 kifu;
	public final Board boardPosition;
	public BookMarkList boardState;
	public HttpKifuLoader boardController;
	public GameListController fileCache;
	public ImageButton pauseButton;
	public ImageButton imageButton; // 最終面へ
	public boolean pendingFlag;
	public long lastModified;
	public Button updateButton;
	public ImageButton nextRapidButton;
	public ImageButton nextButton;
	public ImageButton backButton;
	public ImageButton backRapidButton;
	public ImageButton moveEndButton;
	public LinearLayout buttonLayout;
	public LinearLayout movingLayout;
	public TextView commentView2;
	public TextView bottomLabel;
	public TextView commentTopView;
	public FrameLayout container;
	public KansenView boardView;
	public KifuStats kifuStats;
	public KifuWriter commentStore;
	public Button menuButton2;
	public ScrollView commentScroll2;
	public float screenHeightDp;
	public TextView dateView;
	public int screenWidth;
	public int screenHeight;
	public LinearLayout leftPanel;
	public int commentHeight;
	public KansenActivity activity;
	public KansenActivity activityCopy;
	public boolean menuOpen;

	// 端末の画面サイズ・密度ごとのフラグ
    public boolean nexus7Flag;
    public boolean tablet2Flag;
    public boolean nexus7_2013Flag;
    public boolean gemFlag;
    public boolean xhdpiFlag;
    public boolean tablet1Flag;
    public boolean excludedFlag;
    public boolean w1200Flag;
    public boolean w1600Flag;
    public boolean w1200Dpi360Flag;
    public boolean w1200Dpi500Flag;
    public boolean fhd2Flag;
    public boolean w1440Flag;
    public boolean w1000Flag;

    public boolean hasTimeLimit;
    public boolean dellFlag;
    public boolean isAquos;
    public boolean isFhdFamily;
    public boolean isNexus6;
    public boolean bbb100Flag;
    public boolean fhdFlag;
    public boolean isStrange810;
    public boolean isW800Dpi240;
    public boolean isW810Dpi315;
    public boolean allowAuto;
    public boolean englishLocale;
    public boolean useCustomFont;
    public boolean fhd240Flag;
    public boolean fhd360Flag;
    public boolean fhd420Flag;
    public boolean fhd400Flag;
    public boolean fhd540Flag;
    public boolean galaxyNoteFlag;
    public boolean isW480Or500;
    public boolean isW580;
    public boolean isW680;
    public boolean eml129Flag;
    public boolean autoSearch;
    public boolean isCached;
    public final DisplayMetrics displayMetrics;
    public int commentHeight1st;
	public int commentHeight1stNoSg;
	public int commentHeight2;
	public boolean timeGraphEnabled;
	public boolean compactMode;
	public Typeface customTypeface;


	@Override
	public final void onCreate(Bundle b) {
		super.onCreate(b);
		Log.w("KansenLog", "");
		Log.w("KansenLog", "===== KansenActivity onCreate =====");
		elapsedCounter = 0;

		TrialCounter.loadWatched(this);

		// Window features must be requested before any content is attached, so this has to stay
		// ahead of setContentView below. Moving it later makes the platform throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// KifuStats below receives this.activity, so this assignment must come before it.
		activity = activityCopy = this;

		compactMode = false;
		Log.w("KansenLog", "# smallestScreenWidthDp=" + getResources().getConfiguration().smallestScreenWidthDp);
		// Any device whose smallest width is at least 600 dp uses compact mode.
		if (getResources().getConfiguration().smallestScreenWidthDp >= 600)
			compactMode = true;

		Log.d("KansenLog", "MODEL='" + Build.MODEL + "'");
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();
		Log.d("KansenLog", "width=" + screenWidth + " height=" + screenHeight);

		Display display2 = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = this.displayMetrics;
		// The final displayMetrics field is filled in place here. Every density test below reads
		// it, so this must run before classification.
		display2.getMetrics(displayMetrics);
		androidx.activity.b_2.w(new StringBuilder("densityDpi="), displayMetrics.densityDpi, "KansenLog");
		// Converts pixel height to dp, e.g. 1920 px at density 3.0 gives 640 dp.
		this.screenHeightDp = screenHeight / displayMetrics.density;
		this.container = new FrameLayout(this);
        this.container.setBackgroundColor(Color.rgb(255, 255, 255));
        this.setContentView(this.container);

		this.lastModified = 0L;
		Locale locale = Locale.getDefault();
		this.language = locale.getLanguage();

		final Intent intentX = this.getIntent();
		String gameIdStr = intentX.getStringExtra("game_id");
		if (gameIdStr != null) {
			// When present, game_id must be a decimal integer string, because parseInt throws
			// otherwise. When absent, gameId keeps its default of 0, which AiData and KifuStats
			// then receive.
			this.gameId = Integer.parseInt(gameIdStr);
			androidx.activity.b_2.C(new StringBuilder("## call game_id="), this.gameId, "KansenLog");
		} else
			Log.d("KansenLog", "*** game_id_str == null");
		String psearchTesuuStr = intentX.getStringExtra("psearch_tesuu");
		if (psearchTesuuStr != null) {
			// psearchTesuu stays −1 unless the extra is present; it must also be a decimal
			// integer.
			psearchTesuu = Integer.parseInt(psearchTesuuStr);
			androidx.activity.b_2.w(new StringBuilder("# psearch_tesuu="), psearchTesuu, "KansenLog");
		} else
			Log.d("KansenLog", "psearch_tesuu_str == null");

		String todayStr = intentX.getStringExtra("today_flg");
		Log.w("KansenLog", "## today_str=" + todayStr);
		this.freeTrialMode = 0;

		if (todayStr != null) {
			this.freeTrialMode = Integer.parseInt(todayStr);
		}

		this.callGameList = intentX.getIntExtra("call_game_list", 0);
		androidx.activity.b_2.w(new StringBuilder("## call_game_list="), this.callGameList, "KansenLog");

		this.isMeijin = false;
		currentGameId = intentX.getStringExtra("kif_key");
		androidx.activity.b_2.x(new StringBuilder("### call kif_key="), this.currentGameId, "KansenLog");
		// An empty or absent kif_key leaves isMeijin false and kifUrl null. The key is appended
		// directly to the URL prefix with no separator.
		if (currentGameId != null && !currentGameId.isEmpty()) {
			this.kifUrl = "https://member.kifu.example" + currentGameId;
			this.isMeijin = true;

			this.elapsedTime = GameFile.parseFileId(this.currentGameId);
		} else
			this.kifUrl = null;

		Log.d("KansenLog", "## kif_url=" + this.kifUrl);
		Log.d("KansenLog", "## meijin_flg=" + this.isMeijin);

		// BookMarkList depends on isMeijin, so it must be created after the kif_key check.
		this.boardState = new BookMarkList(this.isMeijin);
		// Any positive today_flg passes the smaller of the two values to the loader; zero or an
		// absent extra passes 1000.
		this.boardController = new HttpKifuLoader(this.gameState, this.boardPosition, this.goteData, (this.freeTrialMode > 0) ? 30 : 1000);
		try {
			// A failed cache load is only logged; startup continues without the cached data.
			this.kifu.load(this);
		} catch (Exception e) {
			Log.d("KansenLog", e.getMessage());
		}
		this.commentStore = new KifuWriter(this, this.gameState, this.boardPosition, this.goteData);
		this.fileCache = new GameListController(this.gameState, this.boardPosition, this.goteData);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SharedPreferences sp = this.getSharedPreferences("ShogiLive", Activity.MODE_PRIVATE);
		// If the preference was never saved, wait_sec defaults to 10.
		this.waitSec = sp.getInt("wait_sec", 10);
		Log.d("KansenLog", "### wait_sec=" + this.waitSec);

		this.aiChecker = new AiGameList();
		this.aiChecker.load(this);
		this.aiController = new AiData(this.gameId);

		// aiController always exists, but its data is loaded only when either AI check passes.
		if (this.isAiEnabled() || this.isNextTimeEnabled()) {
			Log.d("KansenLog", "## AI 対象");
			this.aiController.load(this);
		}

		this.kifuStats = new KifuStats(this.activity, this.gameId);

		// 画面サイズと密度から端末の種類を判定する
		if (this.screenWidth >= 1600 && this.screenHeight >= 2300) {
			// Each tier also sets the flags of every lower tier, so code that tests w1200Flag or
			// fhdFlag also covers the larger screens.
			this.w1600Flag = true;
			Log.d("KansenLog", "## w1600_flg");
			this.w1440Flag = true;
			this.w1200Flag = true;
			this.fhdFlag = true;
			this.isFhdFamily = true;
			this.xhdpiFlag = true;
		} else if (this.screenWidth >= 1440 && this.screenHeight >= 1952) {
			this.w1440Flag = true;
			Log.d("KansenLog", "## w1440_flg");
			this.w1200Flag = true;
			this.fhdFlag = true;
			this.isFhdFamily = true;
			this.xhdpiFlag = true;
			if (displayMetrics.densityDpi == 560) {
				this.isNexus6 = true;
				Log.d("KansenLog", "### nexus6_flg");
			}
			if (displayMetrics.densityDpi >= 200 && displayMetrics.densityDpi <= 300) {
				this.autoSearch = true;
				Log.d("KansenLog", "### w1440_240_flg");
			}
			// englishLocale is decided only by an exact 1536x1952 size, not by the locale. At
			// layout selection it picks the w1440 layout ahead of every check except isStrange810.
			if (this.screenWidth == 1536 && this.screenHeight == 1952) {
				this.englishLocale = true;
				Log.d("KansenLog", "### ZenPadS8_flg");
			}
		} else if (this.screenWidth >= 1200 && this.screenHeight >= 1700) {
			this.w1200Flag = true;
			Log.d("KansenLog", "## w1200_flg");
			this.fhdFlag = true;
			this.isFhdFamily = true;
			this.xhdpiFlag = true;
			if (displayMetrics.density == 2.0f) {
				this.nexus7_2013Flag = true;
				Log.d("KansenLog", "### nexus7_2013_flg");
			} else if (displayMetrics.density == 2.5f) {
				this.gemFlag = true;
				Log.d("KansenLog", "### gem_flg");
			} else if (displayMetrics.densityDpi == 360) {
				this.w1200Dpi360Flag = true;
				Log.d("KansenLog", "### w1200_360_flg");
			} else if (displayMetrics.densityDpi >= 500) {
				this.w1200Dpi500Flag = true;
				Log.d("KansenLog", "### w1200_500_flg");
			}
		} else if (this.screenWidth >= 960 && this.screenHeight >= 1464) {
			this.fhdFlag = true;
			Log.d("KansenLog", "## fhd_flg");
			// Width below 1070 takes priority over every density test in this tier, so such
			// screens never get the fhd2/fhd360/fhd420 flags.
			if (this.screenWidth < 1070) {
				this.w1000Flag = true;
				Log.d("KansenLog", "### w1000_flg 縮小");
			} else if (this.screenHeight >= 1930) {
				this.eml129Flag = true;
				Log.d("KansenLog", "### eml_l29_flg");
			} else if (displayMetrics.density == 2.0f) {
				this.fhd2Flag = true;
				Log.d("KansenLog", "### fhd2_flg");
			} else if (displayMetrics.densityDpi == 420) {
				this.fhd420Flag = true;
				Log.d("KansenLog", "### fhd420_flg");
				if (this.screenHeight <= 1620) {
					this.bbb100Flag = true;
					Log.d("KansenLog", "### bbb100_flg");
				}
			} else if (displayMetrics.densityDpi == 360) {
				this.fhd360Flag = true;
				Log.d("KansenLog", "### fhd360_flg");
			} else if (displayMetrics.density >= 2.4 && displayMetrics.density <= 2.6) {
				this.fhd400Flag = true;
				Log.d("KansenLog", "### fhd400_flg");
			} else if (displayMetrics.density >= 3.35) {
				this.fhd540Flag = true;
				Log.d("KansenLog", "### fhd540_flg");
			} else if (displayMetrics.densityDpi == 240) {
				this.fhd240Flag = true;
				Log.d("KansenLog", "### fhd240_flg");
			}
			this.isFhdFamily = true;
			this.xhdpiFlag = true;
		}

		// Screens above 480 dpi skip this branch even when large. Any density not matched by the
		// inner tests falls through to galaxyNoteFlag.
		if (this.screenWidth >= 800 && this.screenHeight >= 1100 && displayMetrics.densityDpi <= 480) {
			if (this.screenWidth == 800 && displayMetrics.densityDpi >= 240 && displayMetrics.densityDpi <= 300) {
				this.isW800Dpi240 = true;
				Log.d("KansenLog", "### w800_240_flg");
			} else if (this.screenWidth == 810 && (displayMetrics.densityDpi >= 315 && displayMetrics.densityDpi <= 350)) {
				this.isW810Dpi315 = true;
				Log.d("KansenLog", "### w810_dpi315_flg");
			} else if (this.screenWidth == 810 && (displayMetrics.densityDpi == 360)) {
				this.isStrange810 = true;
				Log.d("KansenLog", "### strange_810_flg");
			} else if (displayMetrics.densityDpi >= 160 && displayMetrics.densityDpi <= 200) {
				this.tablet2Flag = true;
				Log.d("KansenLog", "### tablet2_flg");
			} else if (displayMetrics.density >= 1.3 && displayMetrics.density <= 1.4) {
				this.nexus7Flag = true;
				Log.d("KansenLog", "### nexus7_flg");
			} else {
				this.galaxyNoteFlag = true;
				Log.d("KansenLog", "### galaxy_note_flg");
			}
			this.isFhdFamily = true;
			this.xhdpiFlag = true;
		} else if (this.screenWidth >= 768 && this.screenHeight >= 1100) {
			Log.d("KansenLog", "## Nexus4");
			this.xhdpiFlag = true;
			this.hasTimeLimit = true;
			if (displayMetrics.density == 1.0f) {
				this.tablet2Flag = true;
				Log.d("KansenLog", "# L-06C tablet2_flg");
			}
		} else if (this.screenWidth >= 600 && this.screenHeight >= 900 && displayMetrics.density >= 0.9 && displayMetrics.density <= 1.1) {
			this.tablet1Flag = true;
			Log.d("KansenLog", "### tablet1_flg");
		} else if (this.screenWidth > 480) {
			this.isCached = true;
			this.isW480Or500 = true;
			Log.d("KansenLog", "### w500_flg");
		} else if (this.screenWidth == 480) {
			this.isW480Or500 = true;
			Log.d("KansenLog", "### w480_flg");
		} else {
			Log.d("KansenLog", "### その他1");
		}

		if (this.screenWidth == 720 && this.screenHeight >= 1280 && displayMetrics.densityDpi == 320) {
			this.xhdpiFlag = true;
			LogUtil.logFlag(new StringBuilder("### xhdpi_flg="), this.xhdpiFlag, "KansenLog");
		} else if (this.screenWidth == 720 &&  this.screenHeight >= 1100) {
			this.hasTimeLimit = true;
			this.xhdpiFlag = true;
			LogUtil.logFlag(new StringBuilder("## nexus_flg="), this.hasTimeLimit, "KansenLog");
			if (displayMetrics.densityDpi >= 280 && displayMetrics.densityDpi < 320) {
				this.allowAuto = true;
				LogUtil.logFlag(new StringBuilder("### w720_dpi300_flg="), this.allowAuto, "KansenLog");
			}
		}

		// This chain must run after tablet1Flag is set above, because its tablet1 branch turns
		// that flag into isAquos for layout selection.
		if (this.screenWidth >= 500 && this.screenWidth < 720 && this.screenHeight >= 1080 && displayMetrics.densityDpi >= 230 && displayMetrics.densityDpi <= 280) {
			this.xhdpiFlag = true;
			this.isW580 = true;
			Log.w("KansenLog", "### w580_flg=" + this.isW580);
		} else if (this.screenWidth >= 680 && this.screenWidth <= 720 && this.screenHeight >= 1280 && displayMetrics.densityDpi >= 280 && displayMetrics.densityDpi <= 320) {
			this.xhdpiFlag = true;
			this.isW680 = true;
			LogUtil.logFlag(new StringBuilder("### w680_flg="), this.isW680, "KansenLog");
		} else if (this.screenWidth == 480 && (this.screenHeight == 800 || this.screenHeight == 854) && displayMetrics.densityDpi == 160) {
			this.dellFlag = true;
			LogUtil.logFlag(new StringBuilder("### dell_flg="), this.dellFlag, "KansenLog");
		} else if (Build.MODEL.contentEquals("IS03") || this.screenWidth == 640 && displayMetrics.densityDpi == 320) {
			this.excludedFlag = true;
			LogUtil.logFlag(new StringBuilder("### is03_flg="), this.excludedFlag, "KansenLog");
		} else if (this.screenWidth == 540 && this.screenHeight > 880 && displayMetrics.densityDpi == 240) {
			this.isAquos = true;
			LogUtil.logFlag(new StringBuilder("### aquos_flg="), this.isAquos, "KansenLog");
		} else if (Build.MODEL.contentEquals("GALAXY_Tab")) {
			this.isAquos = true;
			LogUtil.logFlag(new StringBuilder("### GALAXY_Tab aquos_flg="), this.isAquos, "KansenLog");
		} else if (this.tablet1Flag) {
			this.isAquos = true;
			LogUtil.logFlag(new StringBuilder("### tablet1 tablet1_flg="), this.tablet1Flag, "KansenLog");
		} else {
			this.excludedFlag = false;
			Log.d("KansenLog", "### その他2");
		}

		// Layout priority follows this order: isStrange810, englishLocale, w1440Flag, then the
		// height ≥ 800 group unless excludedFlag is set, and otherwise the is03 layout. Every
		// inflated layout must contain textview_comment and ScrollView01, since both are used
		// without a null check. textViewDate may be absent.
		if (this.isStrange810) {
			Log.d("KansenLog", "### layout_kansen_fhd3");
			this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_fhd3, null, false);
		} else if (this.englishLocale) {
			Log.d("KansenLog", "### layout_kansen_w1440");
			this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_w1440, null, false);
		} else if (this.w1440Flag) {
			if (this.isNexus6) {
				Log.d("KansenLog", "### layout_kansen_nexus6");
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_nexus6, null, false);
			} else {
				Log.d("KansenLog", "### layout_kansen_w1440");
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_w1440, null, false);
			}
		} else if (this.screenHeight >= 800 && !this.excludedFlag) {
			if (this.nexus7_2013Flag) {
				Log.d("KansenLog", "### layout_kansen_nexus7_2013");
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_nexus7_2013, null, false);
			} else if (this.w1200Flag) {
                Log.d("KansenLog", "### layout_kansen_w1200");
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_w1200, null, false);
            } else if (this.fhdFlag) {
				if (this.fhd360Flag || this.fhd420Flag || this.fhd240Flag) {
					Log.d("KansenLog", "### FHD3 layout_kansen_fhd3");
					this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_fhd3, null, false);
				} else if (this.fhd2Flag) {
					Log.d("KansenLog", "### FHD2 layout_kansen_fhd2");
					this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_fhd2, null, false);
				} else {
					Log.d("KansenLog", "## FHD layout_kansen_fhd");
					this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_fhd, null, false);
				}
			} else if (this.tablet1Flag) {
				Log.d("KansenLog", "### layout_kansen_tablet1");
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_tablet1, null, false);
			} else if (this.galaxyNoteFlag) {
				Log.d("KansenLog", "### layout_kansen_galaxy_note");
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_galaxy_note, null, false);
			} else if (this.nexus7Flag) {
				Log.d("KansenLog", "### layout_kansen_nexus7");
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_nexus7, null, false);
			} else if (this.tablet2Flag) {
				Log.d("KansenLog", "## layout_kansen_tablet2");
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_tablet2, null, false);
			} else if (this.isAquos) {
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_aquos, null, false);
			} else if (this.dellFlag) {
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_dell, null, false);
			} else if (this.hasTimeLimit) {
				Log.d("KansenLog", "## layout_kansen_nexus");
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_nexus, null, false);
			} else if (this.xhdpiFlag) {
				Log.d("KansenLog", "## layout_kansen_xhdpi");
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_xhdpi, null, false);
			} else
				this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen, null, false);
		} else {
			this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_is03, null, false);
		}
		this.commentView2 = (TextView) this.leftPanel.findViewById(R.id.textview_comment);
		this.commentView2.setTextColor(Color.rgb(0, 0, 0));
		this.commentView2.setBackgroundColor(Color.WHITE);

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final String KEY_TYPE = getApplicationContext().getString(R.string.pref_font_checkbox);
		this.useCustomFont = pref.getBoolean(KEY_TYPE, false);
		if (this.useCustomFont) {
			// フォントが無かったらfalseに戻す処理が必要
			this.customTypeface = Typeface.createFromAsset(getAssets(), "ipag.ttf");
			if (customTypeface != null) {
				this.commentView2.setTypeface(customTypeface);
			} else {
				Log.e("KansenLog", "*** tf == null");
				this.useCustomFont = false;
			}
		}

		this.dateView = (TextView) this.leftPanel.findViewById(R.id.textViewDate);
		if (dateView != null)
			this.dateView.setVisibility(View.INVISIBLE);
		this.commentScroll2 = (ScrollView) this.leftPanel.findViewById(R.id.ScrollView01);

		// Only these screen classes get the framed comment area; the others keep the layout's own
		// background.
		if (this.w1440Flag || this.w1200Flag || this.eml129Flag || this.isW810Dpi315 || this.tablet2Flag || this.isW800Dpi240 || this.allowAuto
				|| this.hasTimeLimit || this.fhdFlag || this.isW580) {
			// 枠線付けるてみる
			commentScroll2.setBackgroundResource(R.drawable.kansen_comment_frame_style);
		}

		// FrameLayout draws later children on top. The board goes in first, then the left panel,
		// then the two labels, so the labels stay visible over the board.
		this.boardView = new KansenView(this, this, this.gameState, this.boardPosition, this.goteData);
		this.container.addView(boardView);
		this.container.addView(leftPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The gap between the board's left edge and its piece margin is used as the width of both
		// side labels.
		final int padding = this.boardView.boardLeft - this.boardView.pieceMargin;

		// 盤の右側・上寄りのラベル
		this.commentTopView = new TextView(this);
		// This places the label just right of the nine board columns. With boardLeft 20,
		// squareWidth 100 and pieceMargin 5, X = 20 + 900 + 5 + 4 = 929.
		this.commentTopView.setX(this.boardView.boardLeft + this.boardView.squareWidth * 9 + this.boardView.pieceMargin + 4);
		// Subtracting the 50 px label height makes the label's bottom edge sit 2.5 squares below
		// handTop. With handTop 200 and squareHeight 100, Y = 200 + 200 + 50 − 50 = 400, so the
		// label spans 400 to 450.
		this.commentTopView.setY(this.boardView.handTop + this.boardView.squareHeight * 2 + this.boardView.squareHeight / 2 - 50);
		this.commentTopView.setTextSize(18);
		this.commentTopView.setTextColor(Color.BLACK);
		this.commentTopView.setGravity(Gravity.CENTER);
		this.commentTopView.setLayoutParams(new FrameLayout.LayoutParams(padding, 50));
		this.commentTopView.setBackgroundColor(Color.argb(0,0,0,0));
		this.container.addView(commentTopView);

		// 盤の下寄りのラベル
		this.bottomLabel = new TextView(this);
		// X is left unset, so this label stays at the container's left edge. Its bottom edge lands
		// 7 squares below handTop.
		this.bottomLabel.setY(this.boardView.handTop + this.boardView.squareHeight * 7 - 50);
		this.bottomLabel.setLayoutParams(new FrameLayout.LayoutParams(padding, 50));
		this.bottomLabel.setTextSize(18);
		this.bottomLabel.setTextColor(Color.BLACK);
		this.bottomLabel.setBackgroundColor(Color.argb(0,0,0,0));
		this.bottomLabel.setGravity(Gravity.CENTER);
		this.container.addView(bottomLabel);

		setCommentTextSize();
		// Label taps are wired only outside play modes 1 and 2 and when AI is enabled. The top
		// label toggles the white side and the bottom label the black side; long presses set
		// search depth 1 and 0 respectively.
		if (this.boardView.playMode != 1 && this.boardView.playMode != 2 && this.isAiEnabled()) {
			this.commentTopView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					KansenActivity.this.toggleFromWhiteFlag();
				}
			});
			this.bottomLabel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					KansenActivity.this.toggleFromBlackFlag();
				}
			});
			this.commentTopView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					return KansenActivity.this.setSearchDepth(1);
				}
			});
			this.bottomLabel.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					return KansenActivity.this.setSearchDepth(0);
				}
			});
		}

		final int sdkNum = Build.VERSION.SDK_INT;
		this.buttonLayout = ((LinearLayout)inflater.inflate(R.layout.layout_replay, null, false));
		this.updateButton = (Button)this.buttonLayout.findViewById(R.id.button_update);
		this.updateButton.setOnClickListener(this);
		this.backRapidButton = ((ImageButton)this.buttonLayout.findViewById(R.id.button_backr));
		this.backRapidButton.setOnClickListener(this);
		this.backButton = ((ImageButton)this.buttonLayout.findViewById(R.id.button_back));
		this.backButton.setOnClickListener(this);
		this.nextButton = ((ImageButton)this.buttonLayout.findViewById(R.id.button_next));
		this.nextButton.setOnClickListener(this);
		this.nextRapidButton = ((ImageButton)this.buttonLayout.findViewById(R.id.button_nextr));
		this.nextRapidButton.setOnClickListener(this);
		this.menuButton2 = (Button)this.buttonLayout.findViewById(R.id.button_menu);
		this.menuButton2.setOnClickListener(this);

		this.movingLayout = (LinearLayout)inflater.inflate(R.layout.layout_moving, null, false);
		this.moveEndButton = (ImageButton)this.movingLayout.findViewById(R.id.button_replay_top);
		this.moveEndButton.setOnClickListener(this);
		this.pauseButton = (ImageButton)this.movingLayout.findViewById(R.id.button_replay_pause);
		this.pauseButton.setOnClickListener(this);
		this.imageButton = (ImageButton)this.movingLayout.findViewById(R.id.button_replay_end);
		this.imageButton.setOnClickListener(this);
		if (this.w1600Flag) {
			this.updateButton.setTextSize(20);
		} else if (!this.w1440Flag && this.w1200Flag) {
			this.updateButton.setTextSize(23);
		}
		hideMovingLayout();

		if (isTimeGraphTarget()) {
			setupTimeGraph();
		}

		CrashReporter.install(this);
		// The bug report is shown unless the user has turned the preference off; it defaults to
		// on.
		if (pref.getBoolean(getString(R.string.pref_bug_report_checkbox), true)) {
			CrashReporter.showBugReport(this);
		}

		Log.d("KansenLog", "# 最初の棋譜読み込み");

		// kifUrl is non-null only when a non-empty kif_key extra was given. That case loads
		// through MeijinHttpTask, and everything else uses HttpTask.
		if (kifUrl != null) {
			Log.d("KansenLog", "### meijinLoadFromWebAsync ---");
			try {
				final KansenActivity activity = this;
				final String url = this.kifUrl;
				new MeijinHttpTask(activity, url).execute(new String[0]);
			} catch (Exception e) {
				Toast.makeText(this, androidx.activity.b_2.m("*** meijinLoadFromWebAsync ", e, "KansenLog", "error: ", e),
						Toast.LENGTH_LONG).show();
			}
		} else {
			new HttpTask().execute(new String[0]);
		}

        // From API 35 the app window is drawn edge to edge, so margins are applied from window
        // insets only there.
        if (sdkNum >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View contentView = getWindow().getDecorView();
            final InsetsMarginListener insetsMarginListener = new InsetsMarginListener(this, 16);
            ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsMarginListener);
        }

        pref.getBoolean("pref_time_graph_checkbox", true);
        this.commentHeight = pref.getInt("pref_comment_height", 0);
        androidx.activity.b_2.w(new StringBuilder("### start_comment_height_adjust="), this.commentHeight, "KansenLog");
        // This must run after the stored comment height and the time-graph setup are known. The
        // resulting commentHeight2 is saved as the starting height for whichever mode, with or
        // without the time graph, is active.
        setCommentViewSize(0, true);
        if (this.timeGraphEnabled) {
            this.commentHeight1st = this.commentHeight2;
            Log.w("KansenLog", "### onCreate 最後 comment_height_1st=" + this.commentHeight1st);
        } else {
            this.commentHeight1stNoSg = this.commentHeight2;
            Log.w("KansenLog", "### onCreate 最後 comment_height_1st_no_sg=" + this.commentHeight1stNoSg);
        }
        Log.w("KansenLog", "");
	}
}
