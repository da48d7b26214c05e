/*
 * Hosts a web page in a WebView and links it to the robot launcher, the connected devices,
 * text-to-speech and the script player. Java objects are exposed to the page as JavaScript
 * globals. Launcher, device and script-player events go the other way: the code loads javascript:
 * URLs that call named global functions in the page. The launcher handler is first registered when
 * the page finishes loading, and is then removed and added again on each pause and resume. When a
 * device connects, its listener is attached and the device is stored in the reference object that
 * both the page and the script player read.
 */
package com.obbenex.smartrobot.sdk.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbenex.smartrobot.R;
import com.obbenex.smartrobot.deviceproduct.benjamin.Benjamin;
import com.obbenex.smartrobot.deviceproduct.benjamin.BenjaminChargingStatus;
import com.obbenex.smartrobot.deviceproduct.benjamin.BenjaminEventListener;
import com.obbenex.smartrobot.deviceproduct.magicwand.MagicWand;
import com.obbenex.smartrobot.deviceproduct.magicwand.MagicWandEventListener;
import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.launcher.LauncherConnector;
import com.obbenex.smartrobot.sdk.launcher.LauncherEventHandler;
import com.obbenex.smartrobot.sdk.scriptplayer.ScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.ScriptPlayerEvent;
import com.obbenex.smartrobot.sdk.scriptplayer.ScriptPlayerEventHandler;
import com.obbenex.smartrobot.sdk.scriptplayer.ScriptPlayerException;
import com.obbenex.smartrobot.sdk.stt.SttFinishStatus;
import com.obbenex.smartrobot.sdk.tts.TtsEventHandler;
import com.obbenex.smartrobot.sdk.tts.TtsManager;
import com.obbenex.smartrobot.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.hcilab.powertts.PowerTTS_Visemes;

public class JavascriptActivity extends Activity
{
	//
	// constants
	//
	private static final String LOG_TAG = JavascriptActivity.class.getSimpleName();
	
	/**
	 * Intent extra key naming the page to load; when the extra is absent, the bundled asset page
	 * below is used.
	 */
	public static final String INTENT_WEB_PAGE_URI = "WEB_PAGE_URI";
	private static final String DEFAULT_WEB_PAGE_URI = "file:///android_asset/htdocs/index.html";  

	
	//
	// fields
	//
	private BenjaminReference benjaminRef = new BenjaminReference();
	/**
	 * Both reference holders are created once and bound to the page in initWebView; connection
	 * events only swap the device inside them, so the page's bindings never need replacing.
	 */
	private MagicWandReference magicWandRef = new MagicWandReference();
	
	private WebView webView;
	/**
	 * Set by the first finished page load; until then no launcher handler is registered, so no
	 * callback is sent before the page has loaded.
	 */
	private boolean webPageLoaded = false;
	
	
	//
	// events
	//
	private LauncherEventHandler launcherEventHandler = new LauncherEventHandler() {
		
		@Override
		public void onLauncherConnected(boolean isReconnected) {
			callJavascriptFunction(JsIdentifiers.CALLBACK_LAUNCHER_CONNECTED, Boolean.toString(isReconnected));
		}
		
		@Override
		public void onLauncherDisconnected() {
			callJavascriptFunction(JsIdentifiers.CALLBACK_LAUNCHER_DISCONNECTED);
		}
		
		@Override
		public void onDeviceConnected(Device device, boolean isReconnected) {
			// Stays null for any other device type, in which case nothing is sent to the page.
			String deviceName = null;
			
			if (device instanceof Benjamin) {
				Benjamin benjamin = (Benjamin)device;
				// The device is stored in its reference before the page is notified, so calls the
				// page makes from its onDeviceConnected callback can reach it.
				benjamin.addDeviceEventListener(benjaminEventListener);
				benjaminRef.setBenjamin(benjamin);
				
				deviceName = JsIdentifiers.BENJAMIN_NAME;
			} else if (device instanceof MagicWand) {
				MagicWand magicWand = (MagicWand)device;
				magicWand.addDeviceEventListener(magicWandEventListener);
				magicWandRef.setMagicWand(magicWand);
				
				deviceName = JsIdentifiers.MAGIC_WAND_NAME;
			}
			
			if (deviceName != null) {
				// For a reconnected Benjamin this runs onDeviceConnected("benjamin", "true") in
				// the page.
				callJavascriptFunction(JsIdentifiers.CALLBACK_DEVICE_CONNECTED, deviceName, Boolean.toString(isReconnected));
			}
		}
		
		@Override
		public void onDeviceDisconnected(Device device) {
			String deviceName = null;
			
			if (device instanceof Benjamin) {
				Benjamin benjamin = (Benjamin)device;
				benjamin.removeDeviceEventListener(benjaminEventListener);
				// With the reference cleared, the page-facing wrapper methods fall back to their
				// no-device results.
				benjaminRef.setBenjamin(null);
				
				deviceName = JsIdentifiers.BENJAMIN_NAME;
			} else if (device instanceof MagicWand) {
				MagicWand magicWand = (MagicWand)device;
				magicWand.removeDeviceEventListener(magicWandEventListener);
				magicWandRef.setMagicWand(null);
				
				deviceName = JsIdentifiers.MAGIC_WAND_NAME;
			}
			
			if (deviceName != null) {
				callJavascriptFunction(JsIdentifiers.CALLBACK_DEVICE_DISCONNECTED, deviceName);
			}
		}
	};
	
	private BenjaminEventListener benjaminEventListener = new BenjaminEventListener() {
		@Override
		public void onSensorDataReceived(Device device) {
			// No sensor values are passed; the page reads them through the exposed reference
			// object.
			callJavascriptFunction(JsIdentifiers.CALLBACK_BENJAMIN_SENSOR_DATA_RECEIVED);
		}
		// Battery and charging changes are not forwarded to the page.
		@Override
		public void onBatteryLevelChanged(int batteryLevel) {
		}
		@Override
		public void onChargingStatusChanged(
				BenjaminChargingStatus chargingStatus) {
		}
	};
	
	private MagicWandEventListener magicWandEventListener = new MagicWandEventListener() {
		@Override
		public void onButtonStatusChanged(boolean isButtonPressed) {
			// The button state reaches the page as the string "true" or "false".
			callJavascriptFunction(JsIdentifiers.CALLBACK_MAGIC_WAND_BUTTON_CHANGED, 
					Boolean.toString(isButtonPressed));
		}
		@Override
		public void onSensorDataReceived(Device device) {
			callJavascriptFunction(JsIdentifiers.CALLBACK_MAGIC_WAND_SENSOR_DATA_RECEIVED);
		}
		@Override
		public void onFinishedVoiceRecognition(SttFinishStatus finishStatus,
				List<String> recognizedResult) {
			// Only completion is signalled; the finish status and recognized strings are not
			// passed on.
			callJavascriptFunction(JsIdentifiers.CALLBACK_MAGIC_WAND_STT_FINISHED);
		}
		@Override
		public void onFinishedGestureRecognition(int recognizedData) {
		}
	};
	
	private TtsEventHandler ttsEventHandler = new TtsEventHandler() {
		@Override
		protected void onPhonemeArrived(List<PowerTTS_Visemes> phonemeList, short status) {
			// Visemes are only logged; nothing reaches the page.
			for (PowerTTS_Visemes phoneme : phonemeList) {
				Logger.d(LOG_TAG, "onPhonemeArrived() ID=" + phoneme.getVisemeID() + ", startTime=" + phoneme.getStPos() + ", duration=" + phoneme.getDur() + ", status=" + status);
			}
		}
	};
	
	private ScriptPlayerEventHandler scriptPlayerEventHandler = new ScriptPlayerEventHandler() {
		@Override
		public void onEventOccurred(ScriptPlayerEvent event) {
			// Both script-player callbacks pass the object's toString() text as their single
			// argument.
			callJavascriptFunction(JsIdentifiers.CALLBACK_SCRIPT_PLAYER_EVENT, event.toString());
		}
		@Override
		public void handleException(Exception exception) {
			callJavascriptFunction(JsIdentifiers.CALLBACK_SCRIPT_PLAYER_EXCEPTION, exception.toString());
		}
	};
	
	
	//
	// override methods
	//
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        Log.d(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_javascript);
        
        // connect to the launcher if not connected yet
        if (!LauncherConnector.isConnected()) {
        	LauncherConnector.connect();
        }
        
        // init web view
        String webPageUri = getIntent().getStringExtra(INTENT_WEB_PAGE_URI);
        // Falls back to the bundled index page when the launching intent carries no URI.
        if (webPageUri == null) {
        	webPageUri = DEFAULT_WEB_PAGE_URI;
        }
        initWebView(webPageUri);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // On the first start this is still false because the page loads asynchronously, so
        // registration happens in onPageFinished instead.
        if (webPageLoaded) {
        	LauncherConnector.addHandler(launcherEventHandler);
        }
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	// Removing the handler stops launcher callbacks into the page while the activity is
    	// paused.
    	LauncherConnector.removeHandler(launcherEventHandler);
    	// The devices outlive this activity; onResume's replayed connections add the listeners again.
    	if (benjaminRef.getBenjamin() != null) {
    		benjaminRef.getBenjamin().removeDeviceEventListener(benjaminEventListener);
    	}
    	if (magicWandRef.getMagicWand() != null) {
    		magicWandRef.getMagicWand().removeDeviceEventListener(magicWandEventListener);
    	}
    }
    
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView(String webPageUri)
    {
    	webView = (WebView)findViewById(R.id.web_view);
    	webView.setWebChromeClient(new WebChromeClient());
    	
    	webView.setWebViewClient(new WebViewClient() {
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			// The flag lets only the first finished load register the handler; after that,
    			// registration follows onResume and onPause.
    			if (!webPageLoaded) {
    				LauncherConnector.addHandler(launcherEventHandler);
    				webPageLoaded = true;
    			}
    		}
		});
    	
        WebSettings webSettings = webView.getSettings();
        // Needed both for the page's own script and for the javascript: URLs built by
        // callJavascriptFunction.
        webSettings.setJavaScriptEnabled(true);
        
        // Each object becomes a page global under the given name; the device names come from
        // JsIdentifiers, so the page, the callbacks and the script-player targets use the same
        // keys.
        webView.addJavascriptInterface(this, "activity");
        webView.addJavascriptInterface(benjaminRef, JsIdentifiers.BENJAMIN_NAME);
        webView.addJavascriptInterface(magicWandRef, JsIdentifiers.MAGIC_WAND_NAME);
        webView.addJavascriptInterface(TtsManager.getInstance(), "tts");
        
        // The shared TTS manager and script player report their events to this activity's
        // handlers.
        TtsManager.getInstance().setEventHandler(ttsEventHandler);
        ScriptPlayer.getInstance().setEventHandler(scriptPlayerEventHandler);
        
        webView.loadUrl(webPageUri);
    }
    
    
    //
    // other methods
    //
    private boolean callJavascriptFunction(String functionName, String... param)
    {
        // Builds a javascript: URL that calls the named global function with each argument as a
        // double-quoted string literal. For example, ("onDeviceConnected", "magicWand", "false")
        // gives javascript:onDeviceConnected("magicWand", "false"). Every argument must be
        // non-null, because replace is called on it.
        String javaScript = "javascript:";
        javaScript += functionName + "(";
        for (int i=0; i<param.length; i++) {
        	// A separator goes before every argument except the first; with no arguments the URL
        	// is just javascript:fn().
        	if (i != 0) {
        		javaScript += ", ";
        	}
        	// Backslashes and line breaks are escaped, so the text reaches the page as it was.
        	javaScript += "\"" + param[i].replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r")
        			.replaceAll("\"", "'") + "\"";
        }
        // Double quotes inside an argument become single quotes so they cannot end the literal;
        // a"b\c is sent as "a'b\\c".
        javaScript += ")";
        
        // WebView.loadUrl must run on the UI thread; this is why runScriptPlayer posts its error
        // callback through runOnUiThread.
        webView.loadUrl(javaScript);
        // Always returns true; the page's result is not observed.
        return true;
    }
    
    public void runScriptPlayer(final String script) {
    	// Targets are keyed by the same names the page uses; a device that is not connected is
    	// stored as null.
    	Map<String, Object> targets = new HashMap<String, Object>();
    	targets.put(JsIdentifiers.BENJAMIN_NAME, benjaminRef.getBenjamin());
    	targets.put(JsIdentifiers.MAGIC_WAND_NAME, magicWandRef.getMagicWand());
    	targets.put("tts", TtsManager.getInstance());
		
    	try {
	    	ScriptPlayer.getInstance().runScript(targets, script);
    	} catch (final ScriptPlayerException e) {
    		Log.e(LOG_TAG, "", e);
    		// The message is posted to the page on the UI thread, whichever thread this method was
    		// called on.
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callJavascriptFunction(JsIdentifiers.CALLBACK_SCRIPT_PLAYER_EXCEPTION, e.getMessage());
				}
			});
    	}
    }
}
