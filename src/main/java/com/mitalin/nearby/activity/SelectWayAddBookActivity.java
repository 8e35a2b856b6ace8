/*
 * Runs a portrait camera preview that scans book barcodes, and offers adding a book by photo
 * instead. Each onResume builds a new CameraManager and opens it either at once, if a surface
 * already exists, or later from surfaceCreated; initCamera then creates the
 * SelectWayAddBookActivityHandler. handleDecode, the getters and drawViewfinder are public so that
 * code holding this activity can report decodes and reach the camera and viewfinder. A 13-digit
 * code starting with 978 or 979 is looked up on the server, and the outcome opens AddBookActivity;
 * any other code, or a failed lookup, restarts the preview. onPause stops the handler and closes
 * the camera, so every resume starts over.
 */
package com.mitalin.nearby.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.barcode.CameraManager;
import com.mitalin.nearby.barcode.InactivityTimer;
import com.mitalin.nearby.barcode.SelectWayAddBookActivityHandler;
import com.mitalin.nearby.barcode.ViewfinderView;
import com.mitalin.nearby.bean.BaseBean;
import com.mitalin.nearby.bean.IsbnBean;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.ServerUrl;
import com.mitalin.nearby.staticData.StackManager;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * 选择添加图书方式的界面：扫描条形码或拍摄封面
 *
 */
public class SelectWayAddBookActivity extends BaseActivity implements
		SurfaceHolder.Callback {
private LinearLayout selectwayaddbook_ll_bybarcode;
private ImageView selectwayaddbook_iv_bybarcode;
private TextView selectwayaddbook_tv_bybarcode;
private LinearLayout selectwayaddbook_ll_byphoto;
private ImageView selectwayaddbook_iv_byphoto;
private TextView selectwayaddbook_tv_byphoto;
private ImageView selectwayaddbook_back;
	private CameraManager cameraManager;
	private SelectWayAddBookActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Whether the preview surface exists. It is set in surfaceCreated and cleared in
	 * surfaceDestroyed, and onResume reads it to decide between opening the camera now or waiting
	 * for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Both this and characterSet are reset to null on every onResume and passed unchanged to the
	 * handler constructor.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	/**
	 * Created at most once by initBeepSound and released only in onDestroy, so it survives pause
	 * and resume.
	 */
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Vibration length in milliseconds for each decode.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private SurfaceView surfaceView;

	public static final String QR_RESULT = "RESULT";
	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};



	@Override
	public void initData() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_selectwayaddbook;
	}

	@Override
	public void initUI() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);
		selectwayaddbook_ll_bybarcode=(LinearLayout)findViewById(R.id.selectwayaddbook_ll_bybarcode);
		selectwayaddbook_iv_bybarcode=(ImageView)findViewById(R.id.selectwayaddbook_iv_bybarcode);
		selectwayaddbook_tv_bybarcode=(TextView)findViewById(R.id.selectwayaddbook_tv_bybarcode);
		selectwayaddbook_ll_byphoto=(LinearLayout) findViewById(R.id.selectwayaddbook_ll_byphoto);
		selectwayaddbook_iv_byphoto=(ImageView) findViewById(R.id.selectwayaddbook_iv_byphoto);
		selectwayaddbook_tv_byphoto=(TextView) findViewById(R.id.selectwayaddbook_tv_byphoto);
		selectwayaddbook_back=(ImageView) findViewById(R.id.selectwayaddbook_back);
		
		// Keeps the display awake while the camera is scanning.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		hasSurface = false;
		// onActivity is called on every decode and shutdown in onDestroy.
		inactivityTimer = new InactivityTimer(this);
	}
	private View.OnClickListener clickListener;
	@Override
	public void initListener() {
		clickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both option rows swap their green and white highlight. The barcode row only
				// recolours because scanning is already running, while the photo row also
				// navigates away.
				switch (v.getId()) {
				case R.id.selectwayaddbook_ll_bybarcode:
					selectwayaddbook_iv_bybarcode.setImageResource(R.drawable.bar_code_green);
					selectwayaddbook_tv_bybarcode.setTextColor(Color.rgb(0, 200, 6));
					selectwayaddbook_iv_byphoto.setImageResource(R.drawable.take_picture_white);
					selectwayaddbook_tv_byphoto.setTextColor(Color.WHITE);
					break;
				case R.id.selectwayaddbook_ll_byphoto:
					selectwayaddbook_iv_bybarcode.setImageResource(R.drawable.bar_code_white);
					selectwayaddbook_tv_bybarcode.setTextColor(Color.WHITE);
					selectwayaddbook_iv_byphoto.setImageResource(R.drawable.take_picture_green);
					selectwayaddbook_tv_byphoto.setTextColor(Color.rgb(0, 200, 6));	
					// Leaves only when the static CameraCanuse flag is true, passing addbookway 1
					// to AddBookActivity. Otherwise a toast asks the user to enable camera
					// permission and the screen stays.
					if(CameraManager.CameraCanuse){
					Intent intent=new Intent(SelectWayAddBookActivity.this,AddBookActivity.class);
					intent.putExtra("addbookway", 1);
					startActivity(intent);
					//移除该类
					StackManager.removeActivity(1);
					}else {
						ToastAlert("请打开拍照权限");
					}
					break;
				case R.id.selectwayaddbook_back:
					StackManager.removeActivity(1);
					break;
				default:
					break;
				}	
			}
		};
	}

	@Override
	public void boundListener() {
		selectwayaddbook_ll_bybarcode.setOnClickListener(clickListener);
		selectwayaddbook_ll_byphoto.setOnClickListener(clickListener);
		selectwayaddbook_back.setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当机器翻转的时候扫描的界面没有改变，需要将屏幕锁死
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// CameraManager初始化相机
		cameraManager = new CameraManager(getApplication());
		// The viewfinder must get the new manager, because the previous one was closed in onPause.
		viewfinderView.setCameraManager(cameraManager);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// 相机可用了，预览触发
			initCamera(surfaceHolder);
		} else {
			// 等待相机可用，将自身监听添加到holder里
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Resetting these here means every resume uses null formats and charset, which matters
		// only when a new handler is built.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal, such as silent or vibrate, turns the beep off.
		// initBeepSound then creates no player, but vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The decode handler is stopped before the camera driver closes. Nulling it makes the
			// next initCamera build a fresh handler.
			handler.quitSynchronously();
			handler = null;
		}
		// Never null here, because onResume always assigns it before any pause.
		cameraManager.closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * Returns false if opening the driver throws an IOException or a RuntimeException. In that
	 * case no handler is created, so no decodes or restart messages happen until a later
	 * successful open.
	 */
	private boolean initCamera(SurfaceHolder surfaceHolder) {			
		try {
			cameraManager.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return false;
		} catch (RuntimeException e) {
			return false;
		}
		// The handler is only built when none exists, so a second open in the same resume keeps
		// the first handler.
		if (handler == null) {
			//构造handler
			handler = new SelectWayAddBookActivityHandler(this, decodeFormats, characterSet);
		}
		return true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The flag check means a repeated surfaceCreated opens the camera only once per surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; the camera itself is closed in onPause.
		hasSurface = false;

	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	public void handleDecode(final Result rawResult, Bitmap barcode) {
		// Every decode resets the inactivity timer and gives beep and vibration feedback before
		// the code is checked.
		inactivityTimer.onActivity();	
		playBeepSoundAndVibrate();
		/**
		* 如果条形码是13位，且前三位是978或979，则是书籍条形码，
		* 再去请求接口检测ISBN码
		*/
	String resultstr=rawResult.getText();
	// For example, "9787111213826" passes, with length 13 and prefix 978, and goes to the server
	// lookup. "6901234567892" is also 13 digits but has prefix 690, so it is rejected, as is a
	// 12-digit code.
	if((resultstr.length()==13)&&(resultstr.startsWith("978")||(resultstr.startsWith("979")))){
		SearchBookByIsbn(rawResult.getText());
	}else {
		Toast.makeText(this, "扫描出错，正在从新扫描", Toast.LENGTH_SHORT).show();
		Handler delayHandler=new Handler();
		Runnable runnable=new Runnable() {		
			@Override
			public void run() {
				restartPreviewAfterDelay(0L);
			}
		};
		// The restart is posted after 1000 ms, so scanning resumes one second after the error
		// toast rather than at once.
		delayHandler.postDelayed(runnable,1*1000);
	}
	}

	/**
	 * Builds a dialog that cannot be cancelled, with the scanned bitmap as its icon and the
	 * barcode format and text in its title. Confirm removes this screen and opens AddBookActivity
	 * without extras; rescan restarts the preview.
	 */
	private void showResult(final Result rawResult, Bitmap barcode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Drawable drawable = new BitmapDrawable(barcode);
		builder.setIcon(drawable);
		builder.setTitle("类型:" + rawResult.getBarcodeFormat() + "\n" + " 结果："
				+ rawResult.getText());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				StackManager.removeActivity(1);
				MyIntent(AddBookActivity.class);
			}
		});
		builder.setNegativeButton("重新扫描", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				restartPreviewAfterDelay(0L);
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 延迟通知handler重新开始预览扫描
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		// When the camera failed to open, or after onPause, the handler is null and the restart
		// request is dropped.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(SelectWayAddBookActivityHandler.RESTART_PREVIEW, delayMS);
		}

	}

	private void initBeepSound() {
		// The player is built only when the beep is enabled and none exists yet. An IOException
		// while loading leaves mediaPlayer null, and playBeepSoundAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			try {
				// The beep is read from the bundled asset qrbeep.ogg by file descriptor, offset
				// and length; the descriptor is closed once the data source is set.
				AssetFileDescriptor file = getAssets().openFd("qrbeep.ogg");
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// Both channels play at 10% of stream volume.
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();

			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back reports RESULT_CANCELED to any caller and closes the scanner.
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		// Focus and camera hardware keys are consumed, so they never reach the default key
		// handling.
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 *直接请求按书籍的条形码直接得到该对象
	 */
	private void SearchBookByIsbn(final String code){
		// The scanned code is appended directly to the lookup URL. Each outcome below either
		// leaves for AddBookActivity or restarts scanning.
		VolleyRequest.RequestGet(this, ServerUrl.SEARBOOKBYIBSN+code, "searchbookbyisbn",  new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
	
			@Override
			public void onSuccessNull() {
				//没有搜索到相应书籍，跳转到添加书籍页面
				ToastInfo("未搜索到相应书籍,请手动上传");
				Intent intent=new Intent(SelectWayAddBookActivity.this,AddBookActivity.class);
			    intent.putExtra("addbookway", 1);
			    intent.putExtra("isbn", code);
			    startActivity(intent);
			    finish();
			    //移除该类
			    StackManager.removeActivity(1);
			}
			
	
			@Override
			public void onSuccess(String result, String response) {
				// The JSON is parsed from the response argument, not from result, into a BaseBean
				// wrapping an IsbnBean.
				BaseBean<IsbnBean> baseBean=gson.fromJson(response, new TypeToken<BaseBean<IsbnBean>>() {
				}.getType());
				IsbnBean bean=baseBean.getData();
				final String author=bean.getAuthor();
				String name=bean.getName();
				String yzBookSeq=bean.getYzBookSeq();
				Intent intent=new Intent(SelectWayAddBookActivity.this,AddBookActivity.class);
				intent.putExtra("name", name);
				// An empty or null author is shown as "未知" in the form.
				if(TextUtils.isEmpty(author)){
					intent.putExtra("author", "未知");
				}else {
					intent.putExtra("author", author);
				}
				// No addbookway extra is sent here, unlike the not-found branch.
				intent.putExtra("yzBookSeq", yzBookSeq);
				intent.putExtra("isbn", code);
				startActivity(intent);
				//移除这个类
				StackManager.removeActivity(1);
			
				
			}
			
			@Override
			public void onFail() {
				// A failed lookup silently resumes scanning at once, with no toast.
				restartPreviewAfterDelay(0L);
			}
	
			@Override
			public void onError(VolleyError error) {
				restartPreviewAfterDelay(0L);
			}
		});
		
	}
	




}
