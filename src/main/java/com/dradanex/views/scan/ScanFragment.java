/*
 * Scans QR codes with the camera and turns a valid code into a group-join request. onResume opens
 * the camera once a preview surface is valid and creates a DecodeHandler, which runs a
 * request-frame, decode and auto-focus loop with a DecodeThread. Each decoded result reaches
 * handleDecode, which beeps and vibrates and parses the text as a JSON QRCodeInfo. On bad data it
 * restarts the preview; otherwise it asks CooperationManager to add the peer with a request code
 * and posts a connecting ConnectEvent. onPause stops the decode thread before closing the camera
 * driver, and onStop ends cooperation and drops queued peer messages.
 */
package com.dradanex.views.scan;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.QRCodeInfo;
import com.dradanex.views.group.ConnectEvent;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.DecodeThread;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderResultPointCallback;
import com.zxing.view.ViewfinderView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Vector;

/**
 * Scan QRCode in this fragment.
 */
public final class ScanFragment extends Fragment implements
	SurfaceHolder.Callback {

    /**
     * Initialize the {@link ScanFragment} class.
     */
    public ScanFragment()
    {
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	// CameraManager is a process-wide singleton; init must run before the CameraManager.get()
	// calls in onResume, onPause and the decode handler.
	CameraManager.init(this.getContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
	View rootView = inflater.inflate(
		R.layout.fragment_scan_qrcode, container, false);
        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

        this.viewfinder = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
    	// Cleared so the first surfaceCreated callback for this view opens the camera.
    	this.hasSurface = false;
    	this.inactivityTimer = new InactivityTimer(this.getActivity());

        // 设置照相机预览界面是一个SurfaceView
    	this.previewView = (SurfaceView) view.findViewById(R.id.preview_view);

        // Without permission the camera is not opened here; onResume checks the permission again
        // before opening it.
        if (!hasCameraPermission()) {
            this.requestPermissions(new String[] { Manifest.permission.CAMERA }, 100);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter groupAddFilter = new IntentFilter();
        groupAddFilter.addAction("com.idope.group.GROUP_ADDED");
        groupAddFilter.addAction("com.idope.group.ACTION_ADD_GROUP_FAILED");
        // Registered here and unregistered first thing in onPause, so the receiver is live only
        // while resumed. The pair must stay balanced, because unregisterReceiver throws for a
        // receiver that is not registered.
        getContext().registerReceiver(this.groupReceiver, groupAddFilter);

        // 在摄像头没有打开时，调用打开摄像头
        if (hasCameraPermission()) {
            SurfaceHolder holder = this.previewView.getHolder();
            // If the surface already exists, for example when coming back from a pause, the camera
            // opens at once. Otherwise the fragment waits for surfaceCreated.
            if (holder.getSurface().isValid()) {
                this.initCamera(holder);
            } else {
                holder.addCallback(this);
                // Deprecated push-buffers surface type.
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
        this.decodeFormats = null;
        this.characterSet = null;
        this.playBeep = true;
        AudioManager audioService = (AudioManager) this
                .getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // Silent or vibrate-only ringer modes turn the beep off. playBeep must be set before
        // initBeepSound, which creates the player only when it is true.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            this.playBeep = false;
        }
        this.initBeepSound();
        this.vibrate = true;
    }

    @Override
    public final void onPause() {
        getContext().unregisterReceiver(this.groupReceiver);

        // quitSynchronously blocks until the decode thread has ended, so no frame request or focus
        // call reaches the camera after closeDriver below.
        if (this.decodeHandler != null) {
            this.decodeHandler.quitSynchronously();
            this.decodeHandler = null;
        }
        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    public final void onStop() {
        // Leaving the screen stops cooperation and resumes group tasks. Any queued peerMessage
        // messages are removed so no peer data is sent after stop.
        CooperationManager.getInstance(getContext()).stopCooperation();
        CooperationManager.getInstance(getContext()).resumeGroupTasks();
        this.peerHandler.removeMessages(this.peerMessage);
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        this.inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Check whether we have permission to open camera.
     * @return true if we have permission
     */
    private boolean hasCameraPermission() {
        // Runtime permissions exist only from API 23 (M); below that the manifest grant is enough,
        // so the check is skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || this.getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final void onRequestPermissionsResult(
            int aRequestCode, String[] aPermissions, int[] aGrantResults) {
        super.onRequestPermissionsResult(aRequestCode, aPermissions, aGrantResults);

    }

    private void initCamera(SurfaceHolder surfaceHolder) {
	try {
	    // Any I/O or runtime failure while opening returns silently and leaves decodeHandler null,
	    // so restartPreview and onPause then skip it.
	    CameraManager.get().openDriver(surfaceHolder);
	} catch (IOException ioe) {
	    return;
	} catch (RuntimeException e) {
	    return;
	}
	// Reusing an existing handler avoids starting a second DecodeThread on a repeated open.
	if (this.decodeHandler == null) {
	    this.decodeHandler = new DecodeHandler(this.decodeFormats, this.characterSet);
	}
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
	// hasSurface stops a second surfaceCreated from opening the camera again; surfaceDestroyed
	// clears it.
	if (!this.hasSurface) {
	    this.hasSurface = true;
	    this.initCamera(holder);
	}
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
	this.hasSurface = false;
    }

    /**
     * The states of the decode handler.
     */
    final static class DecodeState {

            /**
             * initialize the {@link DecodeState} class.
             */
            protected DecodeState() {
            }

            /**
             * PREVIEW means a frame request is outstanding, SUCCESS means a result was just
             * handled and the loop may restart, and DONE means shutting down.
             */
            public static final int PREVIEW = 1;
            public static final int SUCCESS = 2;
            public static final int DONE = 3;

            private static final int[] states = { PREVIEW, SUCCESS, DONE };

    }

    /**
     * Runs on the looper of the thread that creates it, which is the fragment's callback thread
     * here. It steps the scan loop: request a preview frame for DecodeThread, receive
     * decode_succeeded or decode_failed back, and re-request auto-focus while in PREVIEW.
     */
    public final class DecodeHandler extends Handler  {

    	private final String tag = DecodeHandler.class.getSimpleName();
	final DecodeThread decodeThread;
	int state;

	/**
	 * Initialize the {@link DecodeHandler} class.
	 * @param decodeFormats the barcode formats to decode
	 * @param characterSet the character set of the decoded text
	 */
	public DecodeHandler(Vector<BarcodeFormat> decodeFormats, String characterSet) {
	    // DecodeThread receives this handler so it can post decode results back here; the
	    // viewfinder callback is handed over for result points.
	    this.decodeThread = new DecodeThread(this, decodeFormats,
		characterSet,
		new ViewfinderResultPointCallback(
		    ScanFragment.this.viewfinder));
	    this.decodeThread.start();
	    // Starting in SUCCESS is what lets restartPreviewAndDecode below go ahead, since it acts
	    // only in that state.
	    this.state = DecodeState.SUCCESS;

	    // Start ourselves capturing previews and decoding.
	    CameraManager.get().startPreview();
	    this.restartPreviewAndDecode();
	}

	@Override
	public final void handleMessage(Message message) {
	    // Focus is re-requested only while a decode is pending, so the focus cycle stops after a
	    // success or after quitSynchronously.
	    if (message.what == R.id.auto_focus) {
		if (this.state == DecodeState.PREVIEW) {
		    CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
		}
	    } else if (message.what == R.id.restart_preview) {
		this.restartPreviewAndDecode();
	    } else if (message.what == R.id.decode_succeeded) {
		// SUCCESS halts the loop and auto-focus; scanning resumes only when restartPreview posts
		// restart_preview.
		this.state = DecodeState.SUCCESS;
		Bundle bundle = message.getData();
		Bitmap barcode = bundle == null
		? null
		: (Bitmap) bundle.getParcelable("barcode_bitmap");
		handleDecode((Result)message.obj, barcode);
	    } else if (message.what == R.id.decode_failed) {
		// After a failed frame, the next frame is requested directly without redrawing the
		// viewfinder or starting a new focus request.
		this.state = DecodeState.PREVIEW;
		CameraManager.get().requestPreviewFrame(
		    this.decodeThread.getHandler(),
		    R.id.decode);
	    }
	}

	/**
	 * Stop the preview and wait for the decode thread to finish.
	 */
	void quitSynchronously() {
	    // DONE is set first so that an auto_focus message still in the queue does not re-request
	    // focus during shutdown.
	    this.state = DecodeState.DONE;
	    CameraManager.get().stopPreview();
	    // The decode thread is told to quit and then joined, so it has finished before the camera
	    // driver is closed.
	    Message quit = Message.obtain(this.decodeThread.getHandler(), R.id.quit);
	    quit.sendToTarget();
	    try {
		this.decodeThread.join();
	    } catch (InterruptedException e) {
		// Continue shutting down.
	    }
	    // Drop any pending decode results.
	    this.removeMessages(R.id.decode_succeeded);
	    this.removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
	    // The SUCCESS check makes repeated restart requests harmless: only the first one switches
	    // to PREVIEW and issues a frame request.
	    if (this.state == DecodeState.SUCCESS) {
		this.state = DecodeState.PREVIEW;
		CameraManager.get().requestPreviewFrame(
		    this.decodeThread.getHandler(),
		    R.id.decode);
		CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
                ScanFragment.this.viewfinder.drawViewfinder();
	    }
	}
    }

    /**
     * Get group manager instance.
     * @return the instance of {@link CooperationManager}
     */
    private CooperationManager getGroupManager() {
        return CooperationManager.getInstance(this.getContext());
    }

    /**
     * Handle the decode result.
     * @param rawResult the decoded result
     * @param barcode the bitmap of the scanned barcode, may be null
     */
    private void handleDecode(Result rawResult, Bitmap barcode) {
	this.inactivityTimer.onActivity();
	this.playBeepSoundAndVibrate();

	String data = rawResult.getText(); // Get QRCode data ready.
	// Empty text shows the failure toast and scans again.
	if (data.equals("")) {
	    Toast.makeText(this.getContext(), R.string.scan_qrcode_fail, Toast.LENGTH_SHORT).show();
	    this.restartPreview();
	} else {
	    QRCodeInfo info = null;
	    try {
		// Malformed JSON is logged and leaves info null. Like a missing did, that restarts
		// scanning without a toast; only a null URL also shows the toast.
		info = XApplication.gson.fromJson(data, QRCodeInfo.class);
	    } catch (JsonSyntaxException e) {
		e.printStackTrace();
	    }

	    if (info == null) {
		this.restartPreview();
	    }    else if (TextUtils.isEmpty(info.getDid())) {
		this.restartPreview();
	    } else if (info.getUrl() == null) {
		Toast.makeText(this.getContext(), R.string.scan_qrcode_fail, Toast.LENGTH_SHORT).show();
		this.restartPreview();
	    } else {
		// The peer is built from the code's did, IP and port; the URL is only checked for null.
		ShpManager.Peer peer = new ShpManager.Peer();
		peer.did = info.getDid();
		peer.connIp = info.getConnIp();
		peer.connPort = info.getConnPort();
		JsonObject json = new JsonObject();
		// Request code: 10 for a task, 11 for a share, 9 otherwise, with isTask checked first. For
		// example, a share code sends {"code":11}.
		if (info.isTask()) {
		    json.addProperty("code", 10);
		} else if (info.isShare()) {
		    json.addProperty("code", 11);
		} else {
		    json.addProperty("code", 9);
		}
		String dataString = json.toString();

		// Scanning is not restarted on this path; GroupAddReceiver handles the outcome broadcasts
		// and shows a toast on failure.
		this.getGroupManager().addGroup(peer, dataString);
		ConnectEvent connectEvent = new ConnectEvent();
		connectEvent.connecting = true;
		EventBus.getDefault().post(connectEvent);
	    }
	}

    }

    /**
     * Restart preview.
     */
    public final void restartPreview() {
	if (this.decodeHandler != null) {
	    // Posting with zero delay instead of calling directly runs the restart on the handler's
	    // thread after the current message finishes.
	    this.decodeHandler.sendEmptyMessageDelayed(R.id.restart_preview, 0);
	}
    }

    /**
     * Initialize the sound media.
     */
    private void initBeepSound() {
	// The player is created once and kept across resumes. If the ringer was silent on the first
	// resume, a later resume with a normal ringer creates it then.
	if (this.playBeep && this.beepPlayer == null) {
	    // Play the beep on the music stream.
	    this.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    this.beepPlayer = new MediaPlayer();
	    this.beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    this.beepPlayer.setOnCompletionListener(this.completionListener);
	    AssetFileDescriptor file = this.getResources()
		    .openRawResourceFd(R.raw.beep);
	    try {
		this.beepPlayer.setDataSource(file.getFileDescriptor(),
			file.getStartOffset(), file.getLength());
		file.close();
		// The beep plays at 10% of the music stream's volume on both channels.
		this.beepPlayer.setVolume(0.10f, 0.10f);
		this.beepPlayer.prepare();
	    } catch (IOException ioe) {
		// On failure the player is dropped, so playBeepSoundAndVibrate skips the sound but still
		// vibrates.
		this.beepPlayer = null;
	    }
	}
    }

    /**
     * play sound and vibrate when scanning.
     */
    private void playBeepSoundAndVibrate() {
	if (this.playBeep && this.beepPlayer != null) {
	    // PlaybackCompletionListener seeks back to 0 after each play, so start() replays the beep
	    // from the beginning.
	    this.beepPlayer.start();
	}
	if (this.vibrate) {
	    Vibrator vibrator = (Vibrator) this
		    .getContext()
		    .getSystemService(Context.VIBRATOR_SERVICE);
	    // Vibrates once for 200 milliseconds.
	    vibrator.vibrate(200L);
	}
    }

    /**
     * peerHandler acts only on messages whose what equals peerMessage, which starts at 0; onStop
     * removes those still queued.
     */
    private final Handler peerHandler = new PeerDataHandler(this);
    int peerMessage = 0;

    private final BroadcastReceiver groupReceiver = new GroupAddReceiver(this);

    private final MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(this);
    ViewfinderView viewfinder;
    private DecodeHandler decodeHandler;
    InactivityTimer inactivityTimer;
    private SurfaceView previewView;
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    MediaPlayer beepPlayer;
    boolean playBeep;
    boolean vibrate;
    private long decodeDelay = 2000L;
}
