/*
 * Shows a one-time terms dialog and then builds the game screen in this activity. onCreate sets up
 * the shared AppState singleton, points its context at this activity, and looks for the agreed.dat
 * marker under externalDirPath. Agreeing writes that marker and calls initGameView, so later
 * launches go straight to the game. The keyboard helpers share one InputMethodManager that is
 * fetched lazily. Both the quit dialog and the terms dialog's cancel button end in exitApp, which
 * releases the surface and ends the process.
 */
package com.jalbevex.numbermatchinggame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Entry activity. It shows the terms dialog until agreed.dat exists, then hosts GameSurfaceView
 * inside mainLayout with the ad overlay, and forwards pause, resume and destroy to both.
 */
public class MainActivity  extends Activity
//=============================================================================

{
    /**
     * Initialized to true, so initGameView skips the device model lookup and showOverlay passes
     * false as AdManager's third argument. Both behaviours hang on this one flag.
     */
    public boolean skipDeviceCheck = true;
    /**
     * Copied into appState.musicEnabled only once, inside initGameView; later changes to this
     * field are not pushed there by this class.
     */
    public boolean soundEnabled = true;
	AdManager gameOverlay;
	/**
	 * Stays null until one of the three keyboard helpers first fetches the service; after that it
	 * is reused.
	 */
	InputMethodManager inputMethodManager;
	public RelativeLayout mainLayout;
	AppState appState;
	public GameSurfaceView    gameSurface;
	/**
	 * Set to this in onCreate; the MessageDialog constructors in the permission and terms dialogs
	 * receive it.
	 */
	MainActivity activity;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	//----------------------------------------------------------------------
	{
		try
		{
			super.onCreate(savedInstanceState);
			appState = AppState.getInstance();
			appState.context = this;
			activity = this;
			//=====================================
			appState.initialize();

			// A missing marker calls showAgreement with null text and null permissions.
			// showAgreement then shows the built-in terms, and on agreement takes the branch that
			// writes the marker and starts the game.
			if (!Helpers.fileExists(appState.externalDirPath + "agreed.dat"))   // terms not yet agreed?
				showAgreement(null, null);
			else
				initGameView();
		}
		catch (Exception ex) { ex.printStackTrace(); }
    }
	/**
	 * Runs from onCreate when the marker exists, and from the terms listener just after agreed.dat
	 * is written. It inflates the layout, optionally checks the device model, attaches a new
	 * GameSurfaceView, opens the main menu, then adds the ad overlay.
	 */
	private void initGameView()
	//----------------------------------------------------------------------
	{
		try
		{
			// setContentView must come before findViewById; mainLayout is null until then, and
			// both the surface and the overlay are placed into it.
			setContentView(R.layout.activity_main);
			mainLayout = findViewById(R.id.mainlayout);
			//-----------------------------------------------------
			if (!skipDeviceCheck) {
				appState.deviceModel = Helpers.deviceModel();
				// A null model is replaced by "NullDevice". Only the three listed models turn
				// Helpers.deviceCheckEnabled off.
				if (appState.deviceModel != null) {
					if (appState.deviceModel.equals("Samsung SM-G935S") || appState.deviceModel.equals("Samsung SM-N950N") ||
							appState.deviceModel.equals("Samsung SM-G950N"))
						Helpers.deviceCheckEnabled = false;
				} else
					appState.deviceModel = "NullDevice";
			}
			//-----------------------------------------------------
			appState.musicEnabled = soundEnabled;
			// Both constructor arguments receive this activity.
			gameSurface = new GameSurfaceView(this, this);
			mainLayout.addView (gameSurface);
			appState.verbose = false;
			gameSurface.showMainMenu ();
			// Called only after the surface is attached, so AdManager gets the same, already
			// populated mainLayout.
			showOverlay();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Each call builds a new AdManager and replaces any earlier gameOverlay reference. The banner
	 * is requested with 0.0F, then the interstitial.
	 */
	public void showOverlay()
	//---------------------------
	{
		try
		{
			gameOverlay = new AdManager(this, mainLayout, !skipDeviceCheck);
			gameOverlay.loadBanner(0.0F);
			gameOverlay.loadInterstitial();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	void showKeyboard(EditText edText)
	//--------------------------------------
	{
		// A null field is ignored. Focus is requested before showSoftInput so that the field is
		// the view the keyboard attaches to.
		if (edText == null) return;
		try {
			// The service is looked up only when the field is still null; the second check covers
			// getSystemService returning null.
			if (inputMethodManager == null)
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			edText.requestFocus();
			if (inputMethodManager != null)
				inputMethodManager.showSoftInput(edText, 0);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	void toggleKeyboard ()
	//--------------------------------------
	{
		try {
			if (inputMethodManager == null)
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// This helper takes no EditText. toggleSoftInput flips the keyboard for whichever view
			// holds input focus, so repeated calls alternate between showing and hiding.
			if (inputMethodManager != null)
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	void hideKeyboard(EditText edText)
	//----------------------------------
	{
		if (edText == null) return;
		try {
			if (inputMethodManager == null)
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null)
				inputMethodManager.hideSoftInputFromWindow(edText.getWindowToken(), 0);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	public void openUrl(String url)
	//------------------------------------
	{
		try
		{
			// If no installed app handles ACTION_VIEW for the parsed Uri, startActivity throws
			// ActivityNotFoundException. The catch prints it instead of crashing.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	//-------------------------------------------------------------------
	{
		// Id 1 is the only menu entry and is the id matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, "종료(Quit)");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	//-------------------------------------------------------------------
	{
		// Id 1 calls System.exit directly, without the surface release that exitApp performs.
		// Every item returns true, whether handled or not.
		if (item.getItemId() == 1)
			System.exit(0);
		return true;
	}
	void showQuitDialog()
	//------------------------------------
	{
		try {
			// Only the options listener is set, and it runs exitApp. Unlike showAgreement, no
			// cancelOptions are assigned here.
			MessageDialog dlg = new MessageDialog(this);
			dlg.options = new DialogOptions();
			dlg.options.voidListener = new DialogOptions.VoidEventListener() {
				@Override
				public void onEvent()
				{
					exitApp ();
				}
			};
			dlg.show(false, 0, "앱종료 메뉴",
					"앱을 종료하시겠습니까?", "앱종료","[ 취 소 ]");
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	@Override
	public void onBackPressed()
	//------------------------------------
	{
		try {
			// super.onBackPressed is never called, so the back key closes the app only through the
			// quit dialog.
			showQuitDialog();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	@Override
	protected void onPause()
	//------------------------------------
	{
		try {
			super.onPause();
			// The banner is paused before the game; onResume resumes them in the reverse order,
			// game first.
			if (gameOverlay != null)
				gameOverlay.pauseBanner();
			if (gameSurface != null)
				gameSurface.pauseGame ();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	@Override
	protected void onResume()
	//------------------------------------
	{
		try {
			super.onResume();
			if (gameSurface != null)
				gameSurface.resumeGame ();
			if (gameOverlay != null)
				gameOverlay.resumeBanner();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	@Override
	protected void onDestroy()
	//------------------------------------
	{
		try {
			super.onDestroy();
			// Only the banner is torn down here; the game surface is released only in exitApp.
			if (gameOverlay != null)
				gameOverlay.destroyBanner();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	public void exitApp ()
	//------------------------------------
	{
		try {
			// Setting gameSurface to null after release means onPause and onResume skip pauseGame
			// and resumeGame if they fire while the activity finishes.
			if (gameSurface != null) {
				gameSurface.releaseResources();
				gameSurface = null;
			}
			finish ();
			System.exit(0);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	//=====================================================================
	void requestStoragePermission (String[] permissions)
	{
		try {
			MessageDialog dlg = new MessageDialog(activity);
			dlg.options = new DialogOptions();
			dlg.options.result = new Helpers.ArgumentBundle<>();
			// The permission array travels at index 0 of the result bundle and comes back to the
			// listener through result.get(0).
			dlg.options.result.put(permissions);
			dlg.options.paramListener = new DialogOptions.ParamEventListener()
			{
				@Override
				public void onEvent(Helpers.ArgumentBundle<Object> result)
				{
					try
					{
						// Runtime permission requests exist only from Android M (API 23). On older
						// versions the listener does nothing, and install-time grants apply.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						{
							String[] permissions = (String[])result.get(0);
							// Only the permissions Helpers.missingPermissions returns are requested,
							// under request code 1.
							permissions = Helpers.missingPermissions (permissions);
							requestPermissions(permissions, 1);
						}
					}
					catch (Exception ex) { ex.printStackTrace(); }
				}
			};
			dlg.show(true, 0, "접근 권한 고지서\n(Access Permission Notice)",
					"[선택적 접근 권한]\n" +
					"항목 : 저장 권한\n" +
					"이유 : 게임 진행 상황 및 점수 기록 용도\n" +
					"저장 권한이 없으면 앱의 모든 기능이 아닌 일부 기능만 작동하며 앱 사용에 불편함이 따를 수 있습니다.\n" +
					"다음에 나오는 저장 권한의 허용 여부를 선택해 주십시오.\n\n" +
					"[Optional access permission]\n" +
					"Item: Storage permission\n" +
					"Reason: For recording game progress and scores\n" +
					"If you do not have permission to save, not all functions of the app, but only some functions, may cause inconvenience in using the app.\n" +
					"Select whether to allow the following storage permission.",
					"다음(next)");
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * The terms listener reads the array stored at index 0 of the result bundle. If it is
	 * non-null, agreeing opens the storage permission notice. If it is null, agreeing writes the
	 * marker and starts the game.
	 */
	void showAgreement (String agreementText, String[] storagePermission)
	//------------------------------------------------------------------------------
	{
		try {
			// When Helpers.isBlank reports the given text as blank, the built-in terms from
			// getAgreementText are shown instead; onCreate passes null here.
			if (Helpers.isBlank(agreementText))
				agreementText = getAgreementText();
			MessageDialog dlg = new MessageDialog(activity);
			dlg.options = new DialogOptions();
			dlg.options.result = new Helpers.ArgumentBundle<>();
			dlg.options.result.put(storagePermission);
			dlg.options.paramListener = new DialogOptions.ParamEventListener() {
				@Override
				public void onEvent(Helpers.ArgumentBundle<Object> result)
				{
					try
					{
						String[] storagePermission = (String[])result.get(0);
						// In this branch agreed.dat is not written and initGameView is not called
						// by this class.
						if (storagePermission != null)
						{
							requestStoragePermission (storagePermission);
						}
						else
						{
							// onCreate checks only whether the file exists, so the byte value
							// written here is never read in this class.
							Helpers.writeByte((byte) 1, appState.externalDirPath, "agreed.dat", 0);
							initGameView ();
						}
					}
					catch (Exception ex) { ex.printStackTrace(); }
				}
			};
			// Cancelling the terms dialog calls exitApp, so the game cannot be reached from the
			// terms dialog without agreeing.
			dlg.cancelOptions = new DialogOptions();
			dlg.cancelOptions.voidListener = new DialogOptions.VoidEventListener()
			{
				@Override
				public void onEvent()
				{
					exitApp();
				}
			};
			dlg.show(true, 0, "이용약관", agreementText, "[ 동 의 ]", "앱종료");
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	//-----------------------------------------------------------------------
	String getAgreementText()
	//-----------------------------------------------------------------------
	{
		// Returns a fixed Korean terms-of-service text of thirteen articles, joined as one
		// literal. It is the only source of the dialog body when showAgreement receives blank
		// text.
		return
			"제1장 총칙\n\n" +
			"제1조 (목적) 이 약관은 acmegames(이하 “회사”라 합니다)가 모바일 기기를 통해 제공하는 서비스 및 이에 부수하는 네트워크, 웹사이트, 기타 서비스(이하 “서비스”라 합니다)의 이용에 대한 회사와 서비스 이용자의 권리ㆍ의무 및 책임사항, 기타 필요한 사항을 규정함을 목적으로 합니다.\n\n" +
			"제2조 (용어의 정의) ① 이 약관에서 사용하는 용어의 정의는 다음과 같습니다.\n" +
			" 1. “회사”라 함은 모바일 기기를 통하여 서비스를 제공하는 사업자를 의미합니다.\n" +
			" 2. “회원”이란 이 약관에 따라 이용계약을 체결하고, 회사가 제공하는 서비스를 이용하는 자를 의미합니다.\n" +
			" 3. “임시회원”이란 일부 정보만 제공하고 회사가 제공하는 서비스의 일부만 이용하는 자를 의미합니다.\n" +
			" 4. “모바일 기기”란 콘텐츠를 다운로드 받거나 설치하여 사용할 수 있는 기기로서, 휴대폰, 스마트폰, 휴대정보단말기(PDA), 태블릿 등을 의미합니다. \n" +
			" 5. “콘텐츠”란 모바일 기기로 이용할 수 있도록 회사가 서비스 제공과 관련하여 디지털 방식으로 제작한 유료 또는 무료의 내용물 일체(게임 및 네트워크 서비스, 애플리케이션, 게임 머니, 게임 아이템 등)를 의미합니다. \n" +
			" 6. “오픈마켓”이란 모바일 기기에서 게임 콘텐츠를 설치하고 결제할 수 있도록 구축된 전자상거래 환경을 의미합니다.\n" +
			" 7.  “애플리케이션”이란 회사가 제공하는 서비스를 이용하기 위하여 모바일 기기를 통해 다운로드 받거나 설치하여 사용하는 프로그램 일체를 의미합니다.\n" +
			"② 이 약관에서 사용하는 용어의 정의는 본 조 제1항에서 정하는 것을 제외하고는 관계법령 및 서비스별 정책에서 정하는 바에 의하며, 이에 정하지 아니한 것은 일반적인 상 관례에 따릅니다.\n\n\n" +
			"제3조 (약관의 효력 및 변경) ① 회사는 이 약관의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다.\n" +
			"② 회사가 약관을 개정할 경우에는 적용일자 및 개정내용, 개정사유 등을 명시하여 최소한 그 적용일 7일 이전부터 서비스 내 또는 그 연결화면에 게시하여 회원에게 공지합니다. 다만, 변경된 내용이 회원에게 불리하거나 중대한 사항의 변경인 경우에는 그 적용일 30일 이전까지 본문과 같은 방법으로 공지합니다. 이 경우 개정 전 내용과 개정 후 내용을 명확하게 비교하여 회원이 알기 쉽도록 표시합니다.\n" +
			"③ 회사가 약관을 개정할 경우 개정약관 공지 후 개정약관의 적용에 대한 회원의 동의 여부를 확인합니다. 회사는 제2항의 공지 또는 통지를 할 경우 회원이 개정약관에 대해 동의 또는 거부의 의사표시를 하지 않으면 동의한 것으로 볼 수 있다는 내용도 함께 공지 또는 통지를 하며, 회원이 이 약관 시행일까지 거부의 의사표시를 하지 않는다면 개정약관에 동의한 것으로 볼 수 있습니다. 회원이 개정약관에 대해 동의하지 않는 경우 회사 또는 회원은 서비스 이용계약을 해지할 수 있습니다. \n" +
			"④ 회사는 회원이 회사와 이 약관의 내용에 관하여 질의 및 응답을 할 수 있도록 조치를 취합니다.\n" +
			"⑤ 회사는 「전자상거래 등에서의 소비자보호에 관한 법률」, 「약관의 규제에 관한 법률」, 「게임산업진흥에 관한 법률」, 「정보통신망이용촉진 및 정보보호 등에 관한 법률」, 「콘텐츠산업진흥법」 등 관련 법령에 위배하지 않는 범위에서 이 약관을 개정할 수 있습니다.\n" +
			" \n" +
			"제4조 (약관 외 준칙) 이 약관에서 정하지 아니한 사항과 이 약관의 해석에 관하여는 「전자상거래 등에서의 소비자보호에 관한 법률」,「약관의 규제에 관한 법률」,「게임산업진흥에 관한 법률」,「정보통신망이용촉진 및 정보보호 등에 관한 법률」,「콘텐츠산업진흥법」 등 관련 법령 또는 상 관례에 따릅니다.\n" +
			"\n" +
			"제5조 (운영정책) ① 약관을 적용하기 위하여 필요한 사항과 약관에서 구체적 범위를 정하여 위임한 사항을 서비스 운영정책(이하 “운영정책”이라 합니다)으로 정할 수 있습니다. \n" +
			"② 회사는 운영정책의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다. \n" +
			"\n\n" +
			"제6조 (회사의 의무) ① 회사는 관련 법령, 이 약관에서 정하는 권리의 행사 및 의무의 이행을 신의에 따라 성실하게 준수합니다.\n" +
			"② 회사는 계속적이고 안정적인 서비스의 제공을 위하여 서비스 개선을 하던 중 설비에 장애가 생기거나 데이터 등이 멸실․훼손된 때에는 천재지변, 비상사태, 현재의 기술로는 해결이 불가능한 장애나 결함 등 부득이한 사유가 없는 한 지체 없이 이를 수리 또는 복구하도록 최선의 노력을 다합니다.\n" +
			"\n" +
			"제7조 (회사의 면책) ① 회사는 천재지변 또는 이에 준하는 불가항력으로 인하여 서비스를 제공할 수 없는 경우가 생길 수 있습니다.\n" +
			"② 회사는 서비스용 설비의 보수, 교체, 정기점검, 공사 등 기타 이에 준하는 사유로 발생한 손해에 대하여 책임을 지지 않습니다.\n" +
			"③ 회사는 회원의 고의 또는 과실로 인한 서비스 이용의 장애에 대하여는 책임을 지지 않습니다.\n" +
			"④ 회사는 무료로 제공되는 서비스 이용과 관련하여 회원에게 발생한 손해에 대해서는 책임을 지지 않습니다.\n" +
			"⑤ 회사는 회원이 서비스를 이용하여 기대하는 이익을 얻지 못하거나 상실한 것에 대하여 책임을 지지 않습니다.\n" +
			"⑥ 회원이 모바일 기기의 변경, 모바일 기기의 번호 변경, 운영체제(OS) 버전의 변경, 해외 로밍, 통신사 변경 등으로 인해 콘텐츠 전부나 일부의 기능을 이용할 수 없는 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
			"⑦ 회원이 회사가 제공하는 콘텐츠나 이용정보를 삭제한 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
			"제8조 (회원의 의무) ① 회원은 회사에서 제공하는 서비스의 이용과 관련하여 다음 각 호에 해당하는 행위를 해서는 안 됩니다.\n" +
			" 1. 회사의 직원이나 운영자를 가장하거나 타인의 명의를 도용하여 글을 게시하거나 메일을 발송하는 행위, 타인으로 가장하거나 타인과의 관계를 허위로 명시하는 행위\n" +
			" 2. 타인을 기망하여 이득을 취하는 행위, 회사의 서비스의 이용과 관련하여 타인에게 피해를 입히는 행위\n" +
			" 3. 회사나 타인의 지적재산권 또는 초상권을 침해하는 행위, 타인의 명예를 훼손하거나 손해를 가하는 행위\n" +
			" 4. 법령에 의하여 전송 또는 게시가 금지된 정보(컴퓨터 프로그램)나 컴퓨터 소프트웨어⋅하드웨어 또는 전기통신장비의 정상적인 작동을 방해⋅파괴할 목적으로 고안된 바이러스⋅컴퓨터 코드⋅파일⋅프로그램 등을 고의로 전송⋅게시⋅유포 또는 사용하는 행위\n" +
			" 5. 회사로부터 특별한 권리를 부여 받지 않고 애플리케이션을 변경하거나, 애플리케이션에 다른 프로그램을 추가⋅삽입하거나, 서버를 해킹⋅역설계하거나, 소스 코드나 애플리케이션 데이터를 유출⋅변경하거나, 별도의 서버를 구축하거나, 웹사이트의 일부분을 임의로 변경⋅도용하여 회사를 사칭하는 행위\n" +
			" 6. 그 밖에 관련 법령에 위반되거나 선량한 풍속 기타 사회통념에 반하는 행위 \n" +
			"\n\n" +
			"제9조 (서비스의 제공) \n" +
			"① 회사는 회원에게 서비스를 제공할 때 이 약관에 정하고 있는 서비스를 포함하여 기타 부가적인 서비스를 함께 제공할 수 있습니다.\n" +
			"\n" +
			"제10조 (서비스의 이용) \n" +
			"① 회사는 모바일 기기를 위한 전용 애플리케이션 또는 네트워크를 이용하여 서비스를 제공합니다. 회원은 애플리케이션을 다운로드 설치하여 서비스를 이용할 수 있습니다.\n" +
			"② 다운로드하여 설치한 애플리케이션 또는 네트워크를 통해 이용하는 서비스의 경우에는 모바일 기기 또는 이동통신사의 특성에 맞도록 제공됩니다. 모바일 기기의 변경․번호 변경 또는 해외 로밍의 경우에는 콘텐츠의 전부 또는 일부의 이용이 불가능할 수 있으며, 이 경우 회사는 책임을 지지 않습니다.\n" +
			"\n" +
			"제11조 (서비스의 변경 및 중단) " +
			"① 회사는 원활한 서비스 제공을 위해 운영상 또는 기술상의 필요에 따라 서비스를 변경할 수 있습니다.\n" +
			"\n" +
			"제12조 (광고의 제공) " +
			"① 회사는 서비스의 운영과 관련하여 서비스 내에 광고를 게재할 수 있습니다. \n" +
			"② 회사가 제공하는 서비스 중의 배너 또는 링크 등을 통해 타인이 제공하는 광고나 서비스에 연결될 수 있습니다. \n" +
			"③ 제2항에 따라 타인이 제공하는 광고나 서비스에 연결될 경우 해당 영역에서 제공하는 서비스는 회사의 서비스 영역이 아니므로 회사가 신뢰성, 안정성 등을 보장하지 않으며, 그로 인한 회원의 손해에 대하여도 회사는 책임을 지지 않습니다.\n" +
			"\n" +
			"제13조 (계약 해지 등) ① 회원은 언제든지 서비스 이용을 원하지 않는 경우 앱 삭제를 통해 이용계약을 해지할 수 있습니다. 앱 삭제로 인해 회원이 서비스 내에서 보유한 앱 이용정보는 모두 삭제되어 복구가 불가능하게 됩니다.\n" +
			"② 회사는 회원이 이 약관 및 그에 따른 운영정책, 서비스 정책에서 금지하는 행위를 하는 등 본 계약을 유지할 수 없는 중대한 사유가 있는 경우에는 상당한 기간 전에 최고하고 기간을 정하여 서비스 이용을 중지하거나 이용계약을 해지할 수 있습니다.";
	}
	//=====================================================================
}
