/*
 * Runs a full-screen download of one file whose URL, name and expected size arrive as intent
 * extras. onCreate measures the screen, builds the view, registers the handler with
 * MessageDispatcher, and picks or checks a storage location with enough free space. It then starts
 * the download, or on a mobile connection first asks whether to switch to Wi-Fi. A DownloadTask
 * does the transfer and reports back through the handler, which updates the progress widgets or
 * ends the activity. The activity ends itself only through finishActivity, which stops any running
 * task and returns a numeric result code matching the message or event that ended it.
 */
package com.rentevo.lib.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.circle.util.CircleUtils;

import java.util.Locale;

public class DownloadActivity extends Activity
{
    /**
     * Static screen size used by scaleToScreen; the 400x800 defaults hold only until
     * initScreenMetrics overwrites them from the display, and being static the values persist
     * between instances.
     */
    private static float screenWidth = 400;
    private static float screenHeight = 800;
    /**
     * Reference width in the units callers pass to scaleToScreen; it is zero until
     * initScreenMetrics runs, so scaleToScreen must not be called before that.
     */
    private static float scale;
    /**
     * Set to 2 when the manifest declares this activity portrait and 1 otherwise; a failed
     * manifest lookup leaves the previous value, initially 0, which takes the portrait branch.
     */
    private static int orientation;

    private String downloadUrl;
    private String fileName;
    private long fileSize;
    private long startTime;

	/**
	 * Null when no transfer is active; startDownload sets it, completion and finishActivity clear
	 * it, and the network dialog callbacks test it so they do not start a second download.
	 */
	DownloadTask downloadTask;

	/**
	 * Static flag set when the user chose to open Wi-Fi settings, so the mobile network dialog's
	 * dismiss listener does not start the download itself; onActivityResult starts it instead.
	 */
	static boolean openedWifiSettings;

    /**
     * These four widgets are assigned by DownloadLayout.buildLayout during initView and later
     * updated by the handler and updateNetworkLabel.
     */
    ProgressBar progressBar;
    TextView statusText;
    TextView networkLabel;
    TextView progressText;

    /**
     * Converts a length in reference units to pixels as pos * screenWidth / scale. On a 1920x1080
     * landscape screen scale is 480 * 1.777 ≈ 853.3, so scaleToScreen(92) = 92 * 1920 / 853.3 ≈
     * 207; a 1080x1920 portrait screen gives scale 480 and the same 207. The cast truncates toward
     * zero.
     */
    public static int scaleToScreen(float pos)
    {
        return (int)(pos * screenWidth / scale);
    }

    // 0: mobile network warning, 7: stop-download confirmation; the others only inform and close
    private void showMessageDialog(final int what)
    {
        String msg = getMessage(what);
        switch(what)
        {
            case 0:
            case 7:
                // Reset on each showing so a Yes chosen in an earlier dialog cannot suppress the
                // start handled by this one.
                openedWifiSettings = false;
                Dialog network_dialog = new AlertDialog.Builder(this)
                		.setMessage(msg)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (what == 7) {
                                    finishActivity(what);
                                } else {
                                    openedWifiSettings = true;
                                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                    startActivityForResult(intent, 8282);
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (what == 0) {
                                    if (downloadTask == null) {
                                        updateNetworkLabel();
                                        startDownload();
                                    }
                                }
                            }
                        }).create();
                // Dismiss also fires after either button is clicked. After Yes the flag is true,
                // so onActivityResult restarts the download; after No the task already exists.
                // Only a dismissal without a button, such as a cancel, starts the download here.
                // For the stop confirmation (7), No or a dismissal leaves the download running.
                network_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (what == 0) {
                            if (!openedWifiSettings) {
                                if (downloadTask == null) {
                                    updateNetworkLabel();
                                    startDownload();
                                }
                            }
                        }
                    }
                });
                network_dialog.show();
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                // These codes end the activity: OK and any dismissal both call finishActivity with
                // the message code as the result, so showMessageDialog(5) ends with result 5.
                Dialog dialog = new AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finishActivity(what);
                            }
                        }).create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishActivity(what);
                    }
                });
                dialog.show();
                dialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Indexed by the message codes used across this class: 0 mobile network warning, 1
     * downloading, 2 complete, 3 general error, 4 network check, 5 SD card space, 6 storage space,
     * 7 stop confirmation, 8 file not found. Each language array keeps the same order and has nine
     * entries.
     */
    private static final String[] messagesKorean = {
        "현재 Wi-Fi 환경이 아닙니다.\nWi-Fi 환경으로 진행 하시겠습니까?",
        "파일 다운로드 중입니다.",
        "다운로드 및 설치가 완료 되었습니다!.",
        "에러가 발생하였습니다.\n게임 종료 후 처음부터 실행해 주시기 바랍니다.",
        "네트워크 연결 상태를 확인 하시고 다시 실행해 주세요.",
        "SD Card에 저장 공간이 부족합니다.\n다운로드 할 공간을 확보 하신 후 다시 실행해 주세요",
        "저장 공간이 부족합니다.\n다운로드 할 공간을 확보 하신 후 다시 실행해 주세요",
        "다운로드를  중지 하시겠습니까?",
        "해당 파일을 찾을 수 없습니다",
    };

    private static final String[] messagesJapanese = {
        "現在Wi-Fiに接続していません。\nWi-Fiに接続しますか?",
        "ファイルをダウンロード中です。",
        "ダウンロード及びインストールが完了しました!",
        "エラーが発生しました。\nゲーム終了後、最初から実行して下さい。",
        "ネットワーク接続の状態を確認して再度実行してください。",
        "SD Cardに保存領域が不足しています。\nダウンロードする容量を確保した後、再度実行してください。",
        "記憶領域が不足しています。\nダウンロードする容量を確保した後、再度実行してください。",
        "ダウンロードを中止しますか？",
        "そのファイルを見つけることができません。"
    };

    private static final String[] messagesChinese = {
        "Wi-Fi在您的设备未连接。 您想连接到Wi-Fi吗",
        "正在下载文件",
        "下载和安装完成",
        "发生错误. \n请关闭游戏，重新启动",
        "请检查网络连接的状态，重新启动",
        "SD Card 存储空间不足， 必须足够下载空间后重新启动",
        "存储空间不足，必须足够下载空间后重新启动",
        "您愿意停止下载吗",
        "无法找不到该文件",
    };

    private static final String[] messagesEnglish = {
        "You are not connected to Wi-Fi.\nWould you like to connect to Wi-Fi？",
        "The file is being downloaded.",
        "The download and installation completed.",
        "An error has occurred.\nPlease close the game and restart.",
        "Please check your network connection and try again.",
        "Not enough storage space on the SD card. Please make more space for download and try again.",
        "Not enough storage space, please make more space for download and try again. ",
        "Would you like to stop downloading?",
        "The file not found.",
    };

    /**
     * Chooses the array by comparing CircleUtils.getLocale() with the Locale string forms ko_KR,
     * ja_JP and zh_CN. Any other value, including another region of the same language, gets
     * English. The what argument must be 0 to 8, or the array lookup throws.
     */
    final String getMessage(int what)
    {
        String lang = CircleUtils.getLocale();

        String msg = messagesEnglish[what];
        if (lang.equals(Locale.KOREA.toString())) {
            msg = messagesKorean[what];
        } else if (lang.equals(Locale.JAPAN.toString())) {
            msg = messagesJapanese[what];
        } else if (lang.equals(Locale.PRC.toString())) {
            msg = messagesChinese[what];
        }

        return msg;
    }

    /**
     * Builds the request bundle and replaces any running task, so only one task started here is
     * active at a time. It needs basePath already chosen by onCreate, because the expansion
     * directory is created under it and its path is sent as file_path.
     */
    final void startDownload() {

        AdditionalFileManager.getInstance().createDirectory(this, AdditionalFileManager.getInstance().basePath,
                AdditionalFileManager.expansionDir);

        Bundle downloadInfoBundle = new Bundle();
        downloadInfoBundle.putString("download_url", downloadUrl);
        downloadInfoBundle.putString("file_path", AdditionalFileManager.getInstance().getExpansionPath());
        downloadInfoBundle.putString("file_name", fileName);
        downloadInfoBundle.putLong("file_size", fileSize);

        startTime = System.currentTimeMillis();

        if (this.downloadTask != null)
        {
            this.downloadTask.cancel(true);
            this.downloadTask = null;
        }

        this.downloadTask = new DownloadTask();
        this.downloadTask.execute(downloadInfoBundle);
    }

    /**
     * Shows the current connection kind, with a blank for any type other than 0 or 1, and sets the
     * status line to the downloading message; each caller runs it just before startDownload.
     */
    final void updateNetworkLabel() {

        // 0: mobile network, 1: Wi-Fi
        if (AdditionalFileManager.getInstance().getNetworkType(this) == 0) {
            networkLabel.setText("LTE/3G");
        } else if (AdditionalFileManager.getInstance().getNetworkType(this) == 1) {
            networkLabel.setText("Wi-Fi");
        } else {
            networkLabel.setText(" ");
        }

        statusText.setText(getMessage(1));
    }

    private void initView()
    {
        DownloadLayout layout = new DownloadLayout(this, this);
        setContentView(layout);
    }

    /**
     * Receives progress and result messages through MessageDispatcher, which onCreate points at
     * this handler. The no-argument Handler binds to the looper of the constructing thread, here
     * the UI thread, so these cases may touch views directly.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // arg1 carries the percentage; 42 moves the bar to 42 of its default maximum
                    // of 100 and shows the text "42 %".
                    int progress = msg.arg1;

                    progressBar.setProgress(progress);
                    progressText.setText(new StringBuilder(String.valueOf(progress)).append(" %").toString());
                    break;

                case 2:
                    CircleUtils.log("|GvDownloadMessgeManager MSG_DOWNLOAD_COMPLETE ");

                    statusText.setText(getMessage(2));

                    // Cleared before finishActivity so that call does not release or cancel the
                    // task that just completed; the caller receives result 2.
                    downloadTask = null;
                    finishActivity(2);

                    break;

                case 99:
                    // The toast reports a mismatch between the file size and the expected one, and
                    // the activity closes with result 99.
                    Toast errorToast = Toast.makeText(DownloadActivity.this, "!! DEVELOPER FAILURE !!\nFile size mismatched...!!!!", Toast.LENGTH_LONG);
                    errorToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    errorToast.show();
                    finishActivity(99);
                    break;

                case 3:
                case 8:
                    // Codes 3 and 8 open the closing dialog, so the activity ends with that same
                    // code once the user confirms or dismisses it.
                    showMessageDialog(msg.what);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Reads this activity's declared orientation from the manifest, then fits a reference width to
     * the display. In landscape the long side is the width; a ratio above 1.666 gives scale 480 *
     * ratio, otherwise 800. In portrait the short side is the width; a height/width ratio below
     * 1.666 gives 800 / ratio, otherwise 480. For example, 800x1200 portrait has ratio 1.5 and
     * scale 533.3, so scaleToScreen(100) = 150.
     */
    private void initScreenMetrics()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        try
        {
            ComponentName activityComponent = new ComponentName(getPackageName(), getClass().getName());
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(activityComponent, PackageManager.GET_META_DATA);
            if (activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
                orientation = 2;
            }
            else
            {
                orientation = 1;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Width and height are swapped where needed, so the result does not depend on how the
        // device is rotated at this moment.
        if ((orientation == 1) || (orientation == 3)) {
            if (metrics.widthPixels > metrics.heightPixels) {
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            } else {
                screenWidth = metrics.heightPixels;
                screenHeight = metrics.widthPixels;
            }

            float devideByFactor = screenWidth / screenHeight;
            if (devideByFactor > 1.666F) {
                scale = 480 * devideByFactor;
            } else {
                scale = 800;
            }

        } else {
            if (metrics.widthPixels < metrics.heightPixels) {
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            } else {
                screenWidth = metrics.heightPixels;
                screenHeight = metrics.widthPixels;
            }

            float devideByFactor = screenHeight / screenWidth;
            if (devideByFactor < 1.666F) {
                scale = 800 / devideByFactor;
            } else {
                scale = 480;
            }
        }
    }

    /**
     * Overrides Activity.finishActivity, whose argument normally names a child activity's request
     * code; here it becomes this activity's own result code. Any running task is released and
     * cancelled first, then the caller receives the result with an empty Intent. A repeated call
     * finds downloadTask null and only sets the result again.
     */
    @Override
    public void finishActivity(int result) {

        if (downloadTask != null) {
            downloadTask.release();
            downloadTask.cancel(true);
            downloadTask = null;
        }

        setResult(result, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CircleUtils.log("+-----------------------------");
        CircleUtils.log("| WIFI Setting complete ");
        CircleUtils.log("+-----------------------------");

        // Only request 8282, the Wi-Fi settings screen opened from the mobile network dialog,
        // restarts the download. The result code is ignored, so the download runs on whatever
        // network is active on return, and the label is refreshed to show that network.
        if (requestCode == 8282) {
            updateNetworkLabel();
            startDownload();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        downloadTask = null;

        // The starting intent must carry extras, since they are read without a null check; a
        // missing file_size reads as 0.
        Intent i = getIntent();
        Bundle extras = i.getExtras();

        downloadUrl = extras.getString("download_url");
        fileName = extras.getString("file_name");
        fileSize = extras.getLong("file_size");

        // Screen metrics must be set before initView, because DownloadLayout sizes its views with
        // scaleToScreen, which divides by scale.
        initScreenMetrics();
        initView();

        // Registered before any download starts, so the task's first messages reach this
        // activity's handler.
        MessageDispatcher.getInstance().setHandler(handler);

        // On the first run storage is chosen here: external when the card is mounted and has more
        // free space than fileSize, otherwise internal with the same strict test, so free space
        // equal to the size counts as too little. On failure it shows message 5 when the card is
        // mounted and 6 when it is not, then returns without downloading; that dialog ends the
        // activity.
        if (AdditionalFileManager.getInstance().basePath == null) {
            if (AdditionalFileManager.getInstance().sdCardMounted) {
                if (AdditionalFileManager.getInstance().getExternalFreeSpace() > fileSize) {
                    AdditionalFileManager.getInstance().basePath = AdditionalFileManager.getInstance().getExternalPath(this);
                } else {
                    if (AdditionalFileManager.getInstance().getInternalFreeSpace() > fileSize) {
                        AdditionalFileManager.getInstance().basePath = AdditionalFileManager.getInstance().getInternalPath(this);
                    } else {
                        showMessageDialog(5);
                        return;
                    }
                }

            } else {
                if (AdditionalFileManager.getInstance().getInternalFreeSpace() > fileSize) {
                    AdditionalFileManager.getInstance().basePath = AdditionalFileManager.getInstance().getInternalPath(this);
                } else {
                    showMessageDialog(6);
                    return;
                }
            }

        } else {
            // With a base path already set, only the recorded storage is checked. A storageState
            // other than 1 or 2 skips the check, and an unmounted card checks internal space
            // whatever storageState says.
            if (AdditionalFileManager.getInstance().sdCardMounted) {
                // storageState 1: external storage, 2: internal storage
                if (AdditionalFileManager.getInstance().storageState == 1) {
                    if (AdditionalFileManager.getInstance().getExternalFreeSpace() > fileSize) {
                        // go next.

                    } else {
                        showMessageDialog(5);
                        return;
                    }

                } else if (AdditionalFileManager.getInstance().storageState == 2){

                    if (AdditionalFileManager.getInstance().getInternalFreeSpace() > fileSize) {
                        // go next.
                    } else {
                        showMessageDialog(5);
                        return;
                    }

                }

            } else {
                if (AdditionalFileManager.getInstance().getInternalFreeSpace() > fileSize) {
                    // go next.
                } else {
                    showMessageDialog(6);
                    return;
                }
            }
        }

        // On a mobile connection the download waits for the dialog's answer; otherwise it starts
        // at once.
        if (AdditionalFileManager.getInstance().getNetworkType(this) == 0) {
            showMessageDialog(0);
        } else {
            updateNetworkLabel();
            startDownload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CircleUtils.log("+-----------------------------");
        CircleUtils.log("| onKeyDown " + keyCode);
        CircleUtils.log("+-----------------------------");
        // Volume keys are consumed. Back finishes with result 3 once the task reports finished,
        // asks for confirmation while it runs, and does nothing when no task exists. It returns
        // false without calling super.onKeyDown, so the default back handling in that method is
        // skipped.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (downloadTask != null) {
                    if (downloadTask.finished) {
                        finishActivity(3);
                    } else {
                        showMessageDialog(7);
                    }
                }
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
