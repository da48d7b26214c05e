/*
 * Turns this Android screen into a remote for a Benjamin robot and an optional MagicWand.
 * LauncherConnector reports connected devices; they go into static fields and into the targets map
 * that scripts use. Buttons cycle the wing and cheek LEDs, move the waist, and speak typed text
 * between the Conf start and stop scripts. Two drive modes exclude each other through
 * isJoyStickModStart and isMagicWandModStart: in joystick mode each touch on joyPadLayout goes
 * through benjaminWheelControl, wheelVelocitySwap and setWheel to a wheel pair, while in wand mode
 * a scheduled task turns accelerometer readings into velocities. The LED, waist and mode buttons
 * do nothing until benjamin has connected.
 */
package com.evvania.attijoystick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obbenex.smartrobot.deviceproduct.benjamin.Benjamin;
import com.obbenex.smartrobot.deviceproduct.benjamin.BenjaminChargingStatus;
import com.obbenex.smartrobot.deviceproduct.benjamin.BenjaminEventListener;
import com.obbenex.smartrobot.deviceproduct.magicwand.MagicWand;
import com.obbenex.smartrobot.deviceproduct.magicwand.MagicWandEventListener;
import com.obbenex.smartrobot.sdk.ContextHolder;
import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.launcher.LauncherConnector;
import com.obbenex.smartrobot.sdk.launcher.LauncherEventHandler;
import com.obbenex.smartrobot.sdk.scheduledtask.ScheduledTask;
import com.obbenex.smartrobot.sdk.scheduledtask.ScheduledTaskManager;
import com.obbenex.smartrobot.sdk.scriptplayer.ScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.ScriptPlayerEvent;
import com.obbenex.smartrobot.sdk.scriptplayer.ScriptPlayerEventHandler;
import com.obbenex.smartrobot.sdk.scriptplayer.ScriptPlayerException;
import com.obbenex.smartrobot.sdk.stt.SttFinishStatus;
import com.obbenex.smartrobot.sdk.tts.TtsEventHandler;
import com.obbenex.smartrobot.sdk.tts.TtsManager;
import com.obbenex.smartrobot.utils.Logger;
import com.evvania.conf.Conf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.hcilab.powertts.PowerTTS_Visemes;

public class MainActivity extends Activity {
	private static final String LOG_TAG = MainActivity.class.getSimpleName();
	
    View joyStick;
    RelativeLayout joyPadLayout;
    EditText editText_tts;
    ImageButton btn_waistFold,
    btn_waistUnFold,
    btn_joyStickModStart,
    btn_magicWandModStart,
    btn_speak,
    btn_wingsLed,
    btn_cheeksLed;    
    
    /**
     * isJoyStickModStart and isMagicWandModStart are never both true, because starting either mode
     * clears the other flag. isAdvance is written by the y band of each benjaminWheelControl call
     * and read by the x band of the same call.
     */
    boolean 
    isTouch = false,
    isJoyStickModStart = false,
    isMagicWandModStart = false,
    isAdvance = false;
    
    /**
     * wingsLedState and cheeksLedState hold 0 to 3. lastLeftWheel and lastRightWheel are the last
     * pair setWheel was asked for, before clamping, or 0, 0 once the stick is released.
     */
    int
    wingsLedState = 0,
    cheeksLedState = 0,
    magicWandAccelerometerX,
    magicWandAccelerometerY,
    magicWandAccelerometerZ,
    magicWandRecogTimer = 0, 
    magicWandRecogWaitTime = 10, 
    advanceSpeed = 0, 
    backSpeed = 0,
    lastLeftWheel = 0,
    lastRightWheel = 0;
    
    /**
     * Layout position of the stick, restored on ACTION_UP. getLeft and getTop ignore the
     * translation that setX and setY apply, so they still give the resting place in the middle of
     * a drag.
     */
    float defaultX, defaultY;
    
    /**
     * Latest accelerometer array from the wand; the task reads indices 0, 1 and 2 as X, Y and Z.
     */
    int[] magicWandAccelerometerValue;
    
    
    
	/**
	 * Null until onDeviceConnected sees a device of the matching type. The mode buttons need
	 * benjamin, and wand mode also needs magicWand, before a mode starts; setWheel and the wand
	 * task rely on that.
	 */
	public static Benjamin benjamin = null;
	public static MagicWand magicWand = null;
    /**
     * Named objects handed to ScriptPlayer.runScript under the keys "benjamin", "magicWand" and
     * "tts", filled in as devices connect; a script played earlier finds no entry for a device not
     * yet connected.
     */
    public static Map<String, Object> targets = new HashMap<String, Object>();
	
	
	private LauncherEventHandler launcherEventHandler = new LauncherEventHandler() {
		@Override
		public void onLauncherConnected(boolean previouslyConnected) {}
		
		@Override
		public void onLauncherDisconnected() {}
		
		@Override
		public void onDeviceConnected(Device device, boolean previouslyConnected) {
			// Each connection reinstalls the script and TTS handlers, so whichever device connects
			// first sets them up.
			ScriptPlayer.getInstance().setEventHandler(scriptPlayerEventHandler);
			TtsManager.getInstance().setEventHandler(ttsEventHandler);
			
			if (device instanceof Benjamin) {
				benjamin = (Benjamin) device;
				benjamin.addDeviceEventListener(benjaminEventListener);
				targets.put("benjamin", benjamin);
				benjamin.activateSensors(50);
			} else if (device instanceof MagicWand) {
				magicWand = (MagicWand) device;
				magicWand.addDeviceEventListener(magicWandEventListener);
				targets.put("magicWand", magicWand);
				magicWand.activateSensors(500);
			}	
			// Sits after both branches, so even a device of another type registers the TTS manager
			// under "tts".
			targets.put("tts", TtsManager.getInstance());				
		}
		
		@Override
		public void onDeviceDisconnected(Device device) {
			if (device == null) {
				Logger.e(LOG_TAG, "onDeviceDisconnected() device is null!");
			} else {
				Logger.d(LOG_TAG, "onDeviceDisconnected() Device is disconnected! class="+device.getClass().getName()+", name="+device.getName()+", communicationId="+device.getCommunicationId());
			}
		}
	};
	
    private TtsEventHandler ttsEventHandler = new TtsEventHandler() {
    	@Override
    	protected void onPhonemeArrived(List<PowerTTS_Visemes> phonemeList, short status) {
    		// Status 2 sends one mouth LED call, sends an empty sentence and plays
    		// Conf.ttsStopScript, which replaces the start script begun from btn_speak; any other
    		// status, with benjamin connected, sends the other mouth LED pattern.
    		if(status == 2) {
				if(benjamin != null) {
					benjamin.setMouthLed(0,0, 0, 0, 0, 0, 1);
				}
				MainActivity.speak("");
				runTtsScript(Conf.ttsStopScript);
			} else if(benjamin != null) {
				benjamin.setMouthLed(100,0, 1, 20, 0, 1, 50);
			}
    		
    		// Viseme details are only logged; the LED calls above do not follow individual
    		// phonemes.
    		for(PowerTTS_Visemes phoneme : phonemeList) {
    			
    			Log.d("test", "onPhonemeArrived() ID="+phoneme.getVisemeID()+", startTime="+phoneme.getStPos()+", duration="+phoneme.getDur()+", status="+status);
    			
    		}
    	}
    	
    };
    
    private MagicWandEventListener magicWandEventListener = new MagicWandEventListener() {
    	@Override
		public void onSensorDataReceived(Device device) {
		}
		
		@Override
		public void onButtonStatusChanged(boolean isPressed) {
		}
		
		@Override
		public void onFinishedGestureRecognition(int recognizedGestureId) {
			
		}
		
		@Override
		public void onFinishedVoiceRecognition(SttFinishStatus finishStatus, List<String> recognizedResult) {
			
		}
	};
    
	private BenjaminEventListener benjaminEventListener = new BenjaminEventListener() {
		@Override
		public void onSensorDataReceived(Device device) {
		}
		
		@Override
		public void onChargingStatusChanged(BenjaminChargingStatus newStatus) {
		}
		
		@Override
		public void onBatteryLevelChanged(int newBatteryLevel) {
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);     
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		joyPadLayout = (RelativeLayout)findViewById(R.id.joyPadLayout);

		joyStick = findViewById(R.id.joyStick);
		editText_tts =  (EditText)findViewById(R.id.tts_textbox);
		
		btn_joyStickModStart = (ImageButton)findViewById(R.id.btn_joyStickModStart);
		btn_magicWandModStart = (ImageButton)findViewById(R.id.btn_magicWandModStart);
		btn_speak = (ImageButton)findViewById(R.id.tts_btn);	
		btn_wingsLed = (ImageButton)findViewById(R.id.btn_wingsLed);	
		btn_cheeksLed = (ImageButton)findViewById(R.id.btn_cheeksLed);	
		btn_waistFold = (ImageButton)findViewById(R.id.btn_waistFold);
		btn_waistUnFold = (ImageButton)findViewById(R.id.btn_waistUnFold);

		// Listeners are wired before LauncherConnector.connect, so they exist before any device
		// callback can set benjamin.
		setjoyStick();

		
		ContextHolder.setGlobalContext(getApplicationContext());
		LauncherConnector.connect();
		LauncherConnector.addHandler(launcherEventHandler);
			
	}

	@Override
    protected void onResume() {
    	super.onResume();
		// Also runs straight after onCreate, which has already added this handler; onPause removes
		// it.
		LauncherConnector.addHandler(launcherEventHandler);
    }
	
	@Override
	protected void onPause() {
    	super.onPause();
		LauncherConnector.removeHandler(launcherEventHandler);	
		// The devices outlive this activity; onResume's replayed connections add the listeners again.
		if (benjamin != null) {
			benjamin.removeDeviceEventListener(benjaminEventListener);
		}
		if (magicWand != null) {
			magicWand.removeDeviceEventListener(magicWandEventListener);
		}
	}
	
	/**
	 * Wires every button and the pad; called once from onCreate after the view fields are looked
	 * up, since each listener reads those fields.
	 */
	public void setjoyStick() {
        btn_wingsLed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(benjamin != null) {
            		// Each click moves wingsLedState through 0, 1, 2, 3 and back to 0, sending the
            		// matching setWingLed call; only the first two arguments differ between steps.
            		// Clicks made before benjamin connects leave the state unchanged.
            		switch(wingsLedState) {
            			case 0 : 
                			benjamin.setWingLed(100, 0, 0, 40, 100, 0, 0, 40, 0); 
                			wingsLedState = 1; 
                			break;
            			case 1 : 
                			benjamin.setWingLed(0, 100, 0, 40, 100, 0, 0, 40, 0); 
                			wingsLedState = 2; 
                			break;	  
            			case 2 : 
                			benjamin.setWingLed(100, 100, 0, 40, 100, 0, 0, 40, 0); 
                			wingsLedState = 3; 
                			break;
            			case 3 : 
                			benjamin.setWingLed(0, 0, 0, 40, 100, 0, 0, 40, 0); 
                			wingsLedState = 0; 
                			break;        			
            		}
            	}
        		
            }
        });  
        btn_cheeksLed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(benjamin != null) {
            		// Same four-step cycle as the wings, sent through setCheeksLed with the same
            		// arguments.
            		switch(cheeksLedState) {
            			case 0 : 
                			benjamin.setCheeksLed(100, 0, 0, 40, 100, 0, 0, 40, 0); 
                			cheeksLedState = 1; 
                			break;
            			case 1 : 
                			benjamin.setCheeksLed(0, 100, 0, 40, 100, 0, 0, 40, 0); 
                			cheeksLedState = 2; 
                			break;	  
            			case 2 : 
                			benjamin.setCheeksLed(100, 100, 0, 40, 100, 0, 0, 40, 0); 
                			cheeksLedState = 3; 
                			break;
            			case 3 : 
                			benjamin.setCheeksLed(0, 0, 0, 40, 100, 0, 0, 40, 0); 
                			cheeksLedState = 0; 
                			break;
            					
            		}
            	}
        		
            }
        });  
        btn_waistFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(benjamin != null) {
            		// Fold sends waist position 4 and unfold sends position 0; the wand task sends
            		// the same two values when it drives forward and backward.
            		benjamin.setWaistStatusPositionZeroToFour(4, 5);
            	}
        		
            }
        });  
        btn_waistUnFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(benjamin != null) {
            		benjamin.setWaistStatusPositionZeroToFour(0, 5);
            	}
        		
            }
        });  
		btn_speak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String ttsSentence = editText_tts.getText().toString();	
				Log.d("test3", ttsSentence);
				// Speech starts before the start script plays. runTtsScript stops any script still
				// playing, and onPhonemeArrived later swaps in Conf.ttsStopScript.
				speak(ttsSentence);
				runTtsScript(Conf.ttsStartScript);
				Log.d("test3", Environment.getExternalStorageDirectory().getPath());
			}
		});  
		btn_magicWandModStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wand mode needs both devices; if either is missing the click is ignored and no
				// flag changes.
				if((magicWand != null) && (benjamin != null)) {
					if(!isMagicWandModStart) {
						try {
							// Both toggle directions first stop the wheels, send waist position
							// 127, sleep one second on the UI thread and then send position 0, so
							// entry and exit make the same waist motion. Other touches and clicks
							// wait out that second.
							benjamin.setWheelsVelocity(0, 0);
							benjamin.setWaistStatusPositionZeroToFour(127, 5);
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						benjamin.setWaistStatusPositionZeroToFour(0, 5);
						// The task repeats until the next click here, the start of joystick mode
						// or the Back key cancels it. Clearing isJoyStickModStart stops pad
						// touches from driving.
						ScheduledTaskManager.scheduleRegularTask(scheduledTask,100);    		
						isMagicWandModStart = true;
						isJoyStickModStart = false;

					} else {
						try {
							benjamin.setWheelsVelocity(0, 0);
							benjamin.setWaistStatusPositionZeroToFour(127, 5);
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						benjamin.setWaistStatusPositionZeroToFour(0, 5);
						ScheduledTaskManager.cancelScheduledTask(scheduledTask);
						isMagicWandModStart = false;
						
					}
				}
			}
		});  		
		btn_joyStickModStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(benjamin != null) {
					// Joystick mode needs only benjamin; entry and exit run the same waist motion
					// as wand mode.
					if(!isJoyStickModStart) {
						try {
							benjamin.setWheelsVelocity(0, 0);
							benjamin.setWaistStatusPositionZeroToFour(127, 5);
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						benjamin.setWaistStatusPositionZeroToFour(0, 5);
						
						// The wand task is cancelled only if it was scheduled, so the two modes
						// never drive the wheels together.
						if(isMagicWandModStart) {
							ScheduledTaskManager.cancelScheduledTask(scheduledTask);
						}
						
						isJoyStickModStart = true;
						isMagicWandModStart = false;
					} else {
						try {
							benjamin.setWheelsVelocity(0, 0);
							benjamin.setWaistStatusPositionZeroToFour(127, 5);
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						benjamin.setWaistStatusPositionZeroToFour(0, 5);
						isJoyStickModStart = false;

					}
				}
			}
		});  
		
		
		joyPadLayout.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				
				// Wheel control runs before the drawing code and on every action, ACTION_UP
				// included. On release, the lift position is first turned into a pair, and the
				// stop at the end of this method then overrides it.
				if(isJoyStickModStart)
					benjaminWheelControl(event, joyPadLayout);
				if(!isTouch) { 
					defaultX = joyStick.getLeft();
					defaultY = joyStick.getTop();
				} 
				
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					//move			
					double curX = event.getX() - joyPadLayout.getHeight() / 2;
					// curX and curY are the touch offset from the pad centre, with y flipped to
					// point up. The height halves both axes, so the pad is treated as a square,
					// and g is the slope of the line from the centre to the finger.
					double curY = (event.getY() - joyPadLayout.getHeight() / 2) * -1;
					double g = curY / curX;
					
					// hDistance is how far the stick centre may travel from the pad centre;
					// cDistance is the finger's distance from that centre.
					double hDistance = joyPadLayout.getHeight() / 2 - joyStick.getHeight() / 2;	
					double cDistance = Math.sqrt((curX*curX)+(curY*curY));
					int mid = joyPadLayout.getHeight() / 2;
					
					// xValue is the x distance to where the finger's ray meets the circle of
					// radius hDistance, and it is never negative because of the square root.
					// Example: with a 400-pixel pad and a 100-pixel stick, mid is 200 and
					// hDistance 150; a touch at (350, 50) gives g 1 and xValue and yValue of about
					// 106.1, yValue flips to -106.1, and adding 150 puts the stick's top-left at
					// about (256, 44).
					double xValue = (hDistance / Math.sqrt((g*g)+1));
					// Straight above or below the centre g is infinite, and xValue (0) times g would
					// give NaN.
					double yValue = (curX == 0) ? -hDistance * Math.signum(curY) : (xValue * g);
					
					
					// Screen y grows downward while yValue was computed with y pointing up, so the
					// fixes differ by quadrant: the two left quadrants flip x and the two right
					// quadrants flip y.
					if(event.getX() < mid && event.getY() < mid) 
						xValue *= -1;
					else if(event.getX() > mid && event.getY() < mid) 
						yValue *= -1;
					else if(event.getX() > mid && event.getY() > mid) 
						yValue *= -1;
					else if(event.getX() < mid && event.getY() > mid) 
						xValue *= -1;
					
					// Turns the offset of the stick centre into the top-left coordinate that setX
					// and setY expect.
					xValue += mid - joyStick.getHeight() / 2;
					yValue += mid - joyStick.getHeight() / 2;
					
					// Beyond the travel radius the stick is pinned to the circle; inside it the
					// stick is centred under the finger.
					if(hDistance <= cDistance) {
						joyStick.setX((float)xValue);
						joyStick.setY((float)yValue);						
					} else {
						joyStick.setX(event.getX()-(joyStick.getWidth()/2));
						joyStick.setY(event.getY()-(joyStick.getHeight()/2));	
					}
					
				}
				
				
				// A press centres the stick under the finger, clamped on each axis so the stick
				// stays inside the pad.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					
					//x축
					if(event.getX()<(joyStick.getWidth()/2)) {
						joyStick.setX(0);
					} else if (event.getX()>(joyPadLayout.getWidth()-(joyStick.getWidth()/2))) {
						joyStick.setX(joyPadLayout.getWidth()-joyStick.getWidth());
					} else {
						joyStick.setX(event.getX()-(joyStick.getWidth()/2));
					}
					
					//y축
					if(event.getY()<(joyStick.getHeight()/2)) {
						joyStick.setY(0);
					} else if(event.getY()>(joyPadLayout.getHeight()-(joyStick.getHeight()/2))) {
						joyStick.setY(joyPadLayout.getHeight()-joyStick.getHeight());
					} else {
						joyStick.setY(event.getY()-(joyStick.getHeight()/2));
					}			
				}
				
				// The stop goes to benjamin directly, not through setWheel, so lastLeftWheel and
				// lastRightWheel are set to the stopped pair here, and the next touch drives again.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					//up
					if(benjamin != null) {
						benjamin.setWheelsVelocity(0, 0);
					}
					lastLeftWheel = 0;
					lastRightWheel = 0;
					Log.d("test2", defaultX+" "+defaultY+"default");
					joyStick.setX(defaultX);
					joyStick.setY(defaultY);
				}
				
				return true;
			}			
		});

		
		
		
	}

	public void circleFunc(MotionEvent evt, View joyPad, View joyStick) {
		double g = (evt.getY() - joyPad.getHeight() / 2) / (evt.getX() - joyPad.getHeight() / 2);
		
		double hDistance = joyPad.getHeight()/2 - joyStick.getHeight()/2;	
		double cDistance = Math.sqrt((evt.getY()*evt.getY())+(evt.getX()*evt.getX()));
		
		double xValue, yValue;
		
		if(hDistance <= cDistance) {
			xValue = Math.sqrt((hDistance*hDistance)/(1+g));
			yValue = xValue * g;
		}
	}
	/**
	 * 
	 * <pre>
	 * 
	 * 메소드명	: benjaminWheelControl
	 * 설명		: 조이스틱 위치에따른 베냐민 이동
	 * MotionEvent	 : joyStickEvent 이벤트 정보
     * RelativeLayout	 : joyPad 레이아웃 크기기준정보
     *
	 * </pre>
	 */
	public void benjaminWheelControl(MotionEvent joyStickEvent, RelativeLayout joyPad) {
		// Maps the raw touch position to a wheel pair in two passes. First, the y band (one tenth
		// of the pad height each) picks equal speeds and sets isAdvance; then the x band (one
		// tenth of the width each) sets one side to fix the turn. An x between four and six tenths
		// keeps the straight pair. Band edges use integer division, so with a height of 1000 the y
		// bounds are 100, 200 and so on.
		WheelVelocity wv = new WheelVelocity();
		float x = joyStickEvent.getX();
		float y = joyStickEvent.getY();

		wv.leftWheel = 0;
		wv.rightWheel = 0;
		/**
		 * 평면 y축 값에 따른 초기 left, right wheel의 속도 정의
		 * 속도는 '-5' ~ '5' 사이의 값
		 * isadvance 변수로 전진 후진 값을 판단
		 */
		if(y <= (joyPad.getHeight()/10)) {
			// A touch above the pad, with negative y, also lands in this band, just as one below
			// the pad lands in the last band.
			wv.leftWheel = 5; wv.rightWheel = 5;
			isAdvance = true;
		}
		else if(y>(joyPad.getHeight()/10) && y <= (joyPad.getHeight()/10)*2) {
			wv.leftWheel = 3; wv.rightWheel = 3;
			isAdvance = true;
		}
		else if(y>(joyPad.getHeight()/10)*2 && y <= (joyPad.getHeight()/10)*3) {
			wv.leftWheel = 3; wv.rightWheel = 3;
			isAdvance = true;
		}
		else if(y>(joyPad.getHeight()/10)*3 && y <= (joyPad.getHeight()/10)*4) {
			wv.leftWheel = 2; wv.rightWheel = 2;
			isAdvance = true;
		}
		else if(y>(joyPad.getHeight()/10)*4 && y <= (joyPad.getHeight()/10)*6) {
			// The middle two tenths give a stop that counts as forward, so x alone pivots the
			// robot. For example, x in the first tenth sets rightWheel to 5 and sends (0, 5).
			wv.leftWheel = 0; wv.rightWheel = 0;
			isAdvance = true;
		}
		else if(y>(joyPad.getHeight()/10)*6 && y <= (joyPad.getHeight()/10)*7) {
			wv.leftWheel = -2; wv.rightWheel = -2;
			isAdvance = false;
		}
		else if(y>(joyPad.getHeight()/10)*7 && y <= (joyPad.getHeight()/10)*8) {
			wv.leftWheel = -3; wv.rightWheel = -3;
			isAdvance = false;
		}
		else if(y>(joyPad.getHeight()/10)*8 && y <= (joyPad.getHeight()/10)*9) {
			wv.leftWheel = -3; wv.rightWheel = -3;
			isAdvance = false;
		}
		else if(y>(joyPad.getHeight()/10)*9) {
			wv.leftWheel = -5; wv.rightWheel = -5;
			isAdvance = false;				
		}
		/**
		 * 평면 x축 값에 따른 로봇 속도 제어
		 * 가운데 구간(4~6)은 y축 속도 그대로 유지
		 */
		if (x <= (joyPad.getWidth()/10)) {
			// In left-side bands going forward, the right wheel takes the band's value. If the
			// left is then faster, the pair is swapped and widened; if they are equal, the right
			// gains 2 (when it is 3 or less) or 1, and the left loses 1. Example: y in the top
			// tenth (5, 5) and x in the first tenth make right equal left, so right becomes 6 and
			// left 4, and setWheel sends (4, 5).
			if(isAdvance) {
				wv.rightWheel = 5;
				if(wv.leftWheel > wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.rightWheel <= 3) {
						wv.rightWheel += 2;
					} else {
						wv.rightWheel +=1;
					}
					wv.leftWheel -=1;
				}
			} else {
				// Going backward, the far-left band sets the right wheel to -5. Example: y in the
				// bottom tenth gives (-5, -5), which is equal, so left becomes -3 and right -6,
				// and setWheel sends (-3, -5).
				wv.rightWheel = -5;
				if(wv.leftWheel < wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.leftWheel <= 3) {
						wv.leftWheel +=2;
					} else {
						wv.leftWheel +=1;
					}
					wv.rightWheel -=1;
				}
			}
		} else if (x>(joyPad.getWidth()/10) && x <= (joyPad.getWidth()/10)*2) {
			if(isAdvance) {
				wv.rightWheel = 2;
				// Example: y in the top tenth and x in the second tenth give right 2, below left
				// 5, so wheelVelocitySwap makes (2, 5) and widens it to (1, 6), which setWheel
				// sends as (1, 5).
				if(wv.leftWheel > wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.rightWheel <= 3) {
						wv.rightWheel += 2;
					} else {
						wv.rightWheel +=1;
					}
					wv.leftWheel -=1;
				}
			} else {
				// Going backward, this band and the next two set the left wheel instead of the
				// right. Example: y in the seventh tenth (-2, -2) makes left equal right, so left
				// becomes 0 and right -3.
				wv.leftWheel = -2;
				if(wv.leftWheel < wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.leftWheel <= 3) {
						wv.leftWheel +=2;
					} else {
						wv.leftWheel +=1;
					}
					wv.rightWheel -=1;
				}
			}
		} else if (x>(joyPad.getWidth()/10)*2 && x <= (joyPad.getWidth()/10)*3) {
			if(isAdvance) {
				wv.rightWheel = 3;
				if(wv.leftWheel > wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.rightWheel <= 3) {
						wv.rightWheel += 2;
					} else {
						wv.rightWheel +=1;
					}
					wv.leftWheel -=1;
				}
			} else {
				wv.leftWheel = -3;
				if(wv.leftWheel < wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.leftWheel <= 3) {
						wv.leftWheel +=2;
					} else {
						wv.leftWheel +=1;
					}
					wv.rightWheel -=1;
				}
			}
		} else if (x>(joyPad.getWidth()/10)*3 && x <= (joyPad.getWidth()/10)*4) {
			if(isAdvance) {
				// Example: y in the fourth tenth (2, 2) and x in the fourth tenth give right 4,
				// above left 2, so (2, 4) is kept and setWheel scales it to (1, 3).
				wv.rightWheel = 4;
				if(wv.leftWheel > wv.rightWheel) {
					wheelVelocitySwap(wv);
				} else if (wv.leftWheel == wv.rightWheel) {
					if(wv.rightWheel <= 3) {
						wv.rightWheel += 2;
					} else {
						wv.rightWheel +=1;
					}
					wv.leftWheel -=1;
				}
			} else {
				wv.leftWheel = -4;
				if(wv.leftWheel < wv.rightWheel) {
					wheelVelocitySwap(wv);					
				} else if (wv.leftWheel == wv.rightWheel) {
					if(wv.leftWheel <= 3) {
						wv.leftWheel +=2;
					} else {
						wv.leftWheel +=1;
					}
					wv.rightWheel -=1;
				}
			}
		} else if (x>(joyPad.getWidth()/10)*6 && x <= (joyPad.getWidth()/10)*7) {
			// Right-side bands mirror the left ones with the wheels' roles swapped. The gap
			// between four and six tenths has no branch, so there the y pair goes out unchanged.
			if(isAdvance) {
				wv.rightWheel = 4;
				if(wv.leftWheel < wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.leftWheel <= 3) {
						wv.leftWheel +=2;
					} else {
						wv.leftWheel +=1;
					}
					wv.rightWheel -=1;
				}
			} else {
				wv.leftWheel = -4;
				if(wv.leftWheel > wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.rightWheel <= 3) {
						wv.rightWheel += 2;
					} else {
						wv.rightWheel +=1;
					}
					wv.leftWheel -=1;
				}

			}
		} else if (x>(joyPad.getWidth()/10)*7 && x <= (joyPad.getWidth()/10)*8) {
			if(isAdvance) {
				wv.rightWheel = 3;
				if(wv.leftWheel < wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.leftWheel <= 3) {
						wv.leftWheel +=2;
					} else {
						wv.leftWheel +=1;
					}
					wv.rightWheel -=1;
				}
			} else {
				wv.leftWheel = -3;
				if(wv.leftWheel > wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.rightWheel <= 3) {
						wv.rightWheel += 2;
					} else {
						wv.rightWheel +=1;
					}
					wv.leftWheel -=1;
				}
			}
		} else if (x>(joyPad.getWidth()/10)*8 && x <= (joyPad.getWidth()/10)*9) {
			if(isAdvance) {
				wv.rightWheel = 2;
				if(wv.leftWheel < wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.leftWheel <= 3) {
						wv.leftWheel +=2;
					} else {
						wv.leftWheel +=1;
					}
					wv.rightWheel -=1;
				}
			} else {
				wv.leftWheel = -2;
				if(wv.leftWheel > wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.rightWheel <= 3) {
						wv.rightWheel += 2;
					} else {
						wv.rightWheel +=1;
					}
					wv.leftWheel -=1;
				}
			}
		} else if (x>(joyPad.getWidth()/10)*9) {
			Log.d("test1", "a");
			if(isAdvance) {
				// Example: y in the top tenth and x in the last tenth make left 5 equal right 5,
				// so left becomes 6 and right 4, sent as (5, 4), the mirror of the far-left (4,
				// 5).
				wv.leftWheel = 5;
				if(wv.leftWheel < wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.leftWheel <= 3) {
						wv.leftWheel +=2;
					} else {
						wv.leftWheel +=1;
					}
					wv.rightWheel -=1;
				}
			} else {
				wv.leftWheel = -5;
				if(wv.leftWheel > wv.rightWheel)
					wheelVelocitySwap(wv);
				else if(wv.leftWheel == wv.rightWheel) {
					if(wv.rightWheel <= 3) {
						wv.rightWheel += 2;
					} else {
						wv.rightWheel +=1;
					}
					wv.leftWheel -=1;
				}
			}
		}
		
		// setWheel sends only when the pair differs from the last one, so repeated ACTION_MOVE
		// events in the same cell send nothing.
		setWheel(wv.leftWheel, wv.rightWheel);
		
	}
	/**
	 * Limits a pair from benjaminWheelControl to -5 through 5 (6 and -6 come from widening a 5),
	 * caps a top speed of 4 at 3 while keeping the gap, and sends only when the requested pair has
	 * changed. Examples: (4, 2) becomes (3, 1), (4, 4) becomes (3, 3), and (5, 4) is sent as it
	 * is.
	 */
	public void setWheel(int l_wheel, int r_wheel) {
		if(l_wheel != lastLeftWheel || r_wheel != lastRightWheel) {
			lastLeftWheel = l_wheel;
			lastRightWheel = r_wheel;
			Log.d("test1", l_wheel+" "+r_wheel);
			if(l_wheel == 6)
				l_wheel = 5;
			if(l_wheel == -6)
				l_wheel = -5;
			if(r_wheel == 6)
				r_wheel = 5;
			if(r_wheel == -6)
				r_wheel = -5;

			// Only a 4 on the larger side is scaled. A side of 5, or of 3 and below, passes
			// through, and pairs whose larger side is negative are never changed here.
			if(l_wheel == r_wheel) {
				if(l_wheel == 4) {
					l_wheel = 3; r_wheel = 3; 
				}
			} else if(l_wheel > r_wheel) {
				if(l_wheel == 4) {
					r_wheel = 3 - (l_wheel - r_wheel); l_wheel = 3; 
				}
			} else {
				if(r_wheel == 4) {
					l_wheel = 3 - (r_wheel - l_wheel); r_wheel = 3; 
				}
			}

			benjamin.setWheelsVelocity(l_wheel, r_wheel);

		}

	}
	/**
	 * Swaps the wheels in place, then widens the gap the same way the equal-wheel branches do: the
	 * larger side gains 2 if it is 3 or less and 1 otherwise, and the smaller side loses 1. An
	 * equal pair is left alone. Example: (5, 2) swaps to (2, 5), then becomes (1, 6).
	 */
	public void wheelVelocitySwap(WheelVelocity wv) {
		int temp = wv.leftWheel;
		wv.leftWheel = wv.rightWheel;
		wv.rightWheel = temp;
		if(wv.leftWheel > wv.rightWheel) {
			if(wv.leftWheel <= 3) {
				wv.leftWheel += 2;
			} else {
				wv.leftWheel +=1;
			}
			wv.rightWheel -=1;
		} else if(wv.leftWheel < wv.rightWheel) {
			if(wv.rightWheel <= 3) {
				wv.rightWheel += 2;
			} else {
				wv.rightWheel +=1;
			}
			wv.leftWheel -=1;
		}
		
	}
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
	/**
	 * Magic wand 모드 동작 루틴
	 */
	private ScheduledTask scheduledTask = new ScheduledTask() {
		
		@Override
		public void onExecute(long elapsedTimeInMilliSeconds) {

			// Every tick adds to the count whatever the reading. The first matching tick at or
			// past magicWandRecogWaitTime acts and resets the count, so a wand held forward raises
			// advanceSpeed on ticks 10, 20, 30, 40 and 50 and then stays at 5.
			if(magicWand!=null){
				magicWandAccelerometerValue = magicWand.getAccelerometerValues();
				magicWandAccelerometerX = magicWandAccelerometerValue[0];
				magicWandAccelerometerY = magicWandAccelerometerValue[1];
				magicWandAccelerometerZ = magicWandAccelerometerValue[2];
				Log.d("test2","X="+magicWandAccelerometerX);
				Log.d("test2","Y="+magicWandAccelerometerY);
				Log.d("test2","Z="+magicWandAccelerometerZ);
				
				
				// The checks run in this order, so a Y of 900 or more overrides any X or Z
				// reading: it stops the wheels, sends waist position 2 and clears both ramps.
				if(magicWandAccelerometerY >= 900) {
					magicWandRecogTimer++;
					if(magicWandRecogTimer >= magicWandRecogWaitTime) {
						magicWandRecogTimer = 0;
						benjamin.setWheelsVelocity(0);
						benjamin.setWaistStatusPositionZeroToFour(2, 5);
						advanceSpeed = 0; backSpeed = 0;
					}
				} else {
					magicWandRecogTimer++;
					if(magicWandAccelerometerZ >= 600) {
						if(magicWandRecogTimer >= magicWandRecogWaitTime) {
							magicWandRecogTimer = 0;

							// advanceSpeed and backSpeed ramp separately, and neither direction
							// clears the other; only the stop, a turn or a neutral reading clears
							// both.
							if(advanceSpeed<5)
								advanceSpeed++;
						
							benjamin.setWheelsVelocity(advanceSpeed);
							benjamin.setWaistStatusPositionZeroToFour(4, 5);
							
						}
					} else if(magicWandAccelerometerZ <= -600) {
						if(magicWandRecogTimer >= magicWandRecogWaitTime) {
							magicWandRecogTimer = 0;
						
							if(backSpeed>-5)
								backSpeed--;
							benjamin.setWheelsVelocity(backSpeed);
							benjamin.setWaistStatusPositionZeroToFour(0, 5);
						
						}
					} else if(magicWandAccelerometerX >= 700) {
						if(magicWandRecogTimer >= magicWandRecogWaitTime) {
							magicWandRecogTimer = 0;

							// Turns send fixed pairs, (1, 3) for an X of 700 or more and (3, 1)
							// for an X of -600 or less, then clear both ramps.
							benjamin.setWheelsVelocity(1,3);
							benjamin.setWaistStatusPositionZeroToFour(4, 5);
						    advanceSpeed = 0; backSpeed = 0;
						}
					} else if(magicWandAccelerometerX <= -600) {
						if(magicWandRecogTimer >= magicWandRecogWaitTime) {
							magicWandRecogTimer = 0;

							benjamin.setWheelsVelocity(3,1);
							benjamin.setWaistStatusPositionZeroToFour(4, 5);
							advanceSpeed = 0; backSpeed = 0;
						}
					} else {
						// A neutral reading clears both ramps at once, without waiting for the
						// count, and sends nothing.
						advanceSpeed = 0; backSpeed = 0;					
					}
				}
			}
			
		}
	};
	/**
	 * Hands the sentence to the TtsManager singleton; onPhonemeArrived also calls it with an empty
	 * string.
	 */
	public static void speak(String ttsSentence) {
		TtsManager.getInstance().speak(ttsSentence);
	}
	/**
	 * Plays a Conf script on targets, ending the one still playing (the sway outlasts short speech).
	 */
	private static void runTtsScript(String script) {
		ScriptPlayer.getInstance().stop();
		try {
			ScriptPlayer.getInstance().runScript(targets, script);
		} catch (ScriptPlayerException e) {
			// A failing script is only logged; speech already started keeps going.
			Logger.e(LOG_TAG, "runTtsScript() Failed to run the script!", e);
		}
	}
	private ScriptPlayerEventHandler scriptPlayerEventHandler = new ScriptPlayerEventHandler() {
		@Override
		public void onEventOccurred(ScriptPlayerEvent event) {}
		
		@Override
		public void handleException(Exception exception) {}
	};
    /**
     * Mutable pair that wheelVelocitySwap changes in place, for benjaminWheelControl to read back.
     */
    class WheelVelocity {
    	int leftWheel;
    	int rightWheel;
    }
	    
   
   
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   //현재 액티비티에서 발생한 이벤트일때
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //백버튼 이벤트 체크
        	// Back calls onPause directly to drop the launcher handler and device listeners,
        	// cancels the wand task if it is running, then ends the process.
        	onPause();
        	if(isMagicWandModStart) {
    			ScheduledTaskManager.cancelScheduledTask(scheduledTask);      	
        	} 
        	
        	System.exit(0);

        }

        // Every other key returns false without calling super.
        return false;
    }

}
