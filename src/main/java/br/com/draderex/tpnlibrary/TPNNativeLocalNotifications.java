/*
 * Schedules local notifications requested from Lua, keeping every requested notification in static
 * shared state and arming one alarm per step of a chain. The Lua function scheduleNotification
 * reads the message, sound, icon color, large-icon flag and LED timing, stores them under a unique
 * elapsed-realtime time, sorts the times, and starts or restarts the chain when needed.
 * scheduleNextNotification builds the notification for the next time in sorted order, wraps it in
 * a broadcast PendingIntent and sets an AlarmManager alarm. When that broadcast arrives, onReceive
 * posts the notification and arms the next step. cancelNotification removes posted notifications,
 * cancels pending alarms and resets all stored state.
 */
package br.com.draderex.tpnlibrary;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TPNNativeLocalNotifications  extends BroadcastReceiver implements TPNLuaModule{
	
	/**
	 * Extra keys written by createPendingIntent and read back in onReceive.
	 */
	public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
    /**
     * Counter used both as the PendingIntent request code and as the alert count in grouped
     * messages. It is incremented once per armed step and reset on cancel or on a chain restart.
     */
    public static int mIncrementalNotificationId = 0;
	
    /**
     * Index into notificationTimes of the next entry to arm. It is incremented before the
     * notification is built, so inside createNotification it equals the 1-based position in the
     * chain.
     */
    private static int currentNotification = 0;
    /**
     * Keys are kept unique by the loop in scheduleNotificationFunction, so each time maps to
     * exactly one notification.
     */
    private static HashMap<Double,CustomNotification> notificationMessages = new HashMap<Double,CustomNotification>();
    /**
     * Kept in ascending order, which is the order the chain fires in.
     */
    private static List<Double> notificationTimes = new ArrayList<Double>();
    /**
     * PendingIntents created since the last clear, kept so they can be cancelled. An empty list is
     * read as "no chain running".
     */
    private static List<PendingIntent> pendingIntentsList = new ArrayList<PendingIntent>();
	
	public TPNNativeLocalNotifications() {
    }

    /**
     * Every intent built by createPendingIntent carries id 1, so each new post replaces the
     * previous one shown under that id. Arming the next step here is what keeps the chain going.
     */
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);
        
        scheduleNextNotification();
    }
    
    /**
     * The first notification of a chain shows its own message. Later ones show "You have N new
     * alerts", with an inbox list of every message up to this time.
     */
    Notification createNotification(CustomNotification customNotification,double timeToNotify){
    	
    	// The application label resource supplies both the title and the inbox heading.
    	int applicationLabel = CoronaEnvironment.getApplicationContext().getApplicationInfo().labelRes;
    	String packageName = CoronaEnvironment.getApplicationContext().getPackageName();
    	// Icons are looked up by resource name, and getIdentifier gives 0 when no such drawable
    	// exists.
    	int appIcon = CoronaEnvironment.getApplicationContext().getResources().getIdentifier("notificationicon", "drawable", packageName);
    	int appIconLarge = CoronaEnvironment.getApplicationContext().getResources().getIdentifier("corona_statusbar_icon_default", "drawable", packageName);
    	    	
        Intent notificationIntent = new Intent(CoronaEnvironment.getApplicationContext(), CoronaActivity.class);
        notificationIntent.putExtra("NotificationType", "local");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        // All notifications share request code 0 with FLAG_UPDATE_CURRENT, so they open the Corona
        // activity through a single PendingIntent carrying NotificationType=local.
        PendingIntent contentIntent = PendingIntent.getActivity(CoronaEnvironment.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        String notificationMessage = "";
        
        // A value of 1 means this is the first entry armed since the chain started.
        if (currentNotification == 1){
        	notificationMessage = customNotification.getMessage();
        }else{
        	notificationMessage = String.format("You have " + mIncrementalNotificationId +  " new alerts");
        }

        // The list is ordered red, green, blue, alpha, while Color.argb takes alpha first, hence
        // index 3 comes first. The default 26,179,255,255 becomes argb(255,26,179,255).
        List<Integer> ledColor = customNotification.getColor();
        
        Notification.Builder notificationBuilder = 
        		new Notification.Builder(CoronaEnvironment.getApplicationContext())
                .setGroupSummary(currentNotification>1?true:false)
                .setContentTitle(CoronaEnvironment.getApplicationContext().getString(applicationLabel))
                .setContentText(notificationMessage)
                .setSmallIcon(appIcon)	  
                .setColor(Color.argb(ledColor.get(3),ledColor.get(0),ledColor.get(1),ledColor.get(2)))
                .setAutoCancel(true)
                .setContentIntent(contentIntent) 
                .setSound(customNotification.getSound())
                .setLights(0xffffffff,customNotification.getNotificationLed().get(0), customNotification.getNotificationLed().get(1))
                .setGroup("draderexNotification");
        
        
                // The inbox style always replaces the single-line text in the expanded view, and
                // it becomes a group summary once more than one alert is shown.
                Notification.Style inboxStyle = new Notification.InboxStyle();
                ((Notification.InboxStyle)inboxStyle).setBigContentTitle(CoronaEnvironment.getApplicationContext().getString(applicationLabel));
                
		        if (customNotification.getUseLargeIcon())
		            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(CoronaEnvironment.getApplicationContext().getResources(), appIconLarge));

                if (currentNotification>1){ 
                	((Notification.InboxStyle) inboxStyle).setSummaryText(currentNotification + " new alerts ");
                }
	                
                // Inclusive loop over the sorted times. For times [t0,t1,t2], building t1 adds the
                // lines for t0 and t1.
                for(int i=0;i<=notificationTimes.indexOf(timeToNotify);i++){
                	((Notification.InboxStyle) inboxStyle).addLine(notificationMessages.get(notificationTimes.get(i)).getMessage());
                }	                               	
               
                notificationBuilder.setStyle(inboxStyle);
                
        return notificationBuilder.build();
    }
    
    /**
     * Request code mIncrementalNotificationId gives each step its own PendingIntent.
     * FLAG_UPDATE_CURRENT refreshes the extras if a code repeats after a reset.
     */
    public PendingIntent createPendingIntent(Notification notification){
	    Intent notificationIntent = new Intent(CoronaEnvironment.getApplicationContext(), TPNNativeLocalNotifications.class);
	    notificationIntent.putExtra(NOTIFICATION_ID, 1);
	    notificationIntent.putExtra(NOTIFICATION, notification);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(CoronaEnvironment.getApplicationContext(), mIncrementalNotificationId , notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    pendingIntentsList.add(pendingIntent);
	    
	    return pendingIntent;
    }
    
    /**
     * ELAPSED_REALTIME matches the SystemClock.elapsedRealtime base used to compute the times.
     * This alarm type does not wake a sleeping device.
     */
    public void scheduleNotification(PendingIntent pendingIntent,double timeToNotify) {
        AlarmManager alarmManager = (AlarmManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, (long) timeToNotify, pendingIntent);
    }
    
    /**
     * Arms nothing after the last entry, which ends the chain: no alarm is left pending.
     */
    private void scheduleNextNotification(){

    	// The counters are incremented before building, so createNotification sees the 1-based
    	// position and a fresh request code.
    	if(currentNotification<notificationTimes.size()){
            double timeToNotify = notificationTimes.get(currentNotification);
            CustomNotification customNotification = notificationMessages.get(timeToNotify);
        	
        	currentNotification++;
        	mIncrementalNotificationId++;
        	
        	Notification notification = createNotification(customNotification,timeToNotify);
        	PendingIntent pendingIntent = createPendingIntent(notification);
        	scheduleNotification(pendingIntent, timeToNotify);
    	}else{
    		pendingIntentsList.clear();
    	}
    }
    
    /**
     * cancelAll removes every notification this app has posted, not only the ones scheduled here.
     * Afterwards the alarms are cancelled and the state is reset, so the next schedule starts a
     * new chain.
     */
    public void cancelNotification(){
        NotificationManager nm = (NotificationManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        AlarmManager	am = (AlarmManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        
        for (PendingIntent pi : pendingIntentsList)
        {
        	am.cancel(pi);
        	pi.cancel();
        }
        
        pendingIntentsList.clear();
        notificationMessages.clear();
        notificationTimes.clear();
        
        mIncrementalNotificationId = 0;
        currentNotification = 0;
    }

    @Override
	public void registerModule(String tag, LuaState L) {
	    // L.register leaves the module table on the stack, and the pop removes it.
	    NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
	            new scheduleNotificationFunction(),new cancelNotificationFunction()
	        };

	        L.register(tag, luaFunctions);
	        L.pop(1);	
	}

	@Override
	public String getModuleName() {	    
		return "TPNNativeLocalNotifications";
	}
    

	private class scheduleNotificationFunction implements NamedJavaFunction {
	    @Override
	    public String getName() {
	        return "scheduleNotification";
	    }

	    @Override
	    public int invoke(LuaState L) {
	    	double notificationTime;
	    	
	    	// A table in slot 1 takes the fixed value of three minutes. A number in slot 1 is used
	    	// as-is. Either value is in seconds and is multiplied by 1000 below.
	    	if(L.isTable(1)){
	    		notificationTime = 3*60;  		
	    	}else{
	    		try{
	    			notificationTime = L.checkNumber(1);	    			
	    		}catch(Exception e){
	    			Log.i("draderexException", "Exception get notification TIME from lua : " + e);	                
	    			return 0;
	    		}   		
	    	}
			
	        // For example, a delay of 60 gives the current elapsed realtime plus 60000 ms.
	        double timeToNotify = SystemClock.elapsedRealtime() + notificationTime*1000;
	        L.checkType(2, LuaType.TABLE);
	        String notificationMessage;
	        
	        try{
    		    // checkString throws when alert is not a string, and the catch ends the call
    		    // without scheduling.
    		    L.getField(2, "alert");	            
	            notificationMessage = L.checkString(-1);
		        L.pop(1);	            
	        }catch(Exception e){
	            Log.i("draderexException", "Exception get notification MESSAGE from lua : " + e);
	            return 0;
	        }
	        
	        Uri notificationSound;
	        
		    L.getField(2, "sound");
		    if (!L.isNil(-1)) {
				try{
					L.checkString(-1);
					String soundToReplace = L.checkString(-1);
					String delims = "\\.";
					// The name is cut at the first dot and looked up as a raw resource, so
					// "ding.ogg" becomes "ding". No such resource (id 0) or any exception falls
					// back to the default notification sound.
					String[] tokens = soundToReplace.split(delims);
					
					int sound = CoronaEnvironment.getApplicationContext().getResources().getIdentifier(tokens[0], "raw", CoronaEnvironment.getApplicationContext().getPackageName());
					notificationSound = sound == 0 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse("android.resource://" + CoronaEnvironment.getApplicationContext().getPackageName() + "/" + sound);
				}catch(Exception e){
					Log.i("draderexException", "Exception get notification SOUND from lua : " + e);
					notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}
			}else{
				notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		    L.pop(1);
		    
		    // Default color as 0-255 components in red, green, blue, alpha order.
		    List<Integer> notificationColor = new ArrayList<Integer>(Arrays.asList(26,179,255,255));
	        L.getField(2, "iconColor");
		    if (!L.isNil(-1)) {
				try{
					notificationColor.clear();
					// Reads array entries 1 to 4 as fractions and scales each by 255, rounding up.
					// For example, 0.1 gives ceil(25.5)=26 and 0.7 gives ceil(178.5)=179. Any
					// unreadable entry restores the default.
					for(int i=1;i<5;i++){
						L.rawGet(-1, i);					
						notificationColor.add((int)Math.ceil(255*L.checkNumber(-1)));
						L.pop(1);	
					}
				}catch(Exception e){
					Log.i("draderexException", "Exception get notification ICON COLOR from lua : " + e);	
					notificationColor.clear();
					notificationColor.addAll(Arrays.asList(26,179,255,255));
				}
		    }
		    L.pop(1);
		    
		    boolean notificationUseLargeIcon = false;
    		L.getField(2, "useLargeIcon");
    	    // toBoolean gives false for nil, so the large icon is off unless the field is truthy.
    	    notificationUseLargeIcon = L.toBoolean(-1);
    		L.pop(1);
    		
	        // LED on and off times in milliseconds, taken from led.timeOn and led.timeOff and
	        // truncated to int. A missing or bad field restores 1000/1000.
	        List<Integer> notificationLed = new ArrayList<Integer>(Arrays.asList(1000,1000));
	        L.getField(2, "led");
	     
	        if (!L.isNil(-1)) {
				try{
					notificationLed.clear();					
					
	                L.getField(-1, "timeOn");
	                notificationLed.add((int)L.checkNumber(-1));
	                L.pop(1);
	                
	                L.getField(-1, "timeOff");
	                notificationLed.add((int)L.checkNumber(-1));
	                L.pop(1);
				}catch(Exception e){
					Log.i("draderexException", "Exception get notification LED configurations from lua : " + e);	
					notificationLed.clear();
					notificationLed.addAll(Arrays.asList(1000,1000));
				}
		    }
		    L.pop(1);	    
	        
	        CustomNotification customNotification = new CustomNotification(notificationMessage,notificationSound,notificationColor,notificationUseLargeIcon, notificationLed);

	        // Keep notification times unique so each one maps to a single notification
	    	while(notificationMessages.keySet().contains(timeToNotify)){
	    		// For example, two requests landing on the same millisecond t are stored at t and
	    		// t+1.
	    		timeToNotify++;
	    	}
	    	
	    	notificationMessages.put(timeToNotify, customNotification);
	    	notificationTimes.add(timeToNotify);
	    	Collections.sort(notificationTimes);
	    	
	    	// A time before the alarm already armed must fire first, and once the chain has ended
	    	// (nothing pending) a new time must be armed. The chain is cancelled and restarted from
	    	// the new time's index. A later time needs no change, because the running chain
	    	// reaches it in sorted order.
	    	int index = notificationTimes.indexOf(timeToNotify);
	    	if(index < currentNotification || pendingIntentsList.isEmpty()){
	            AlarmManager	am = (AlarmManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	            
	            for (PendingIntent pi : pendingIntentsList)
	            {
	            	am.cancel(pi);
	            	pi.cancel();
	            }
	            
	            pendingIntentsList.clear();
	            // Setting both counters to the new index makes scheduleNextNotification arm this
	            // time and advance them to index+1.
	            mIncrementalNotificationId = index;
	            currentNotification = index;
	            scheduleNextNotification();
	    	}	    	
	    	
	    	return 0;
	    }
	}

	
	private class cancelNotificationFunction implements NamedJavaFunction {
	    @Override
	    public String getName() {
	        return "cancelNotification";
	    }

	    @Override
	    public int invoke(LuaState L) {
	    	cancelNotification();
	        
	    	return 0;
	    }
	}
	
	/**
	 * Value holder for one requested notification. It exposes its fields through getters only and
	 * keeps the lists it was given.
	 */
	private class CustomNotification{
		private String message;
		private Uri sound;
		private List<Integer> color;
		private Boolean useLargeIcon;
		private List<Integer> notificationLed;
		
		public CustomNotification(String message,Uri sound,List<Integer>color, Boolean useLargeIcon,List<Integer> notificationLed){
			this.message = message;
			this.sound = sound;
			this.color = color;
			this.useLargeIcon = useLargeIcon;
			this.notificationLed = notificationLed;
		}

		public String getMessage() {
			return message;
		}
		
		public Uri getSound() {
			return sound;
		}
		
		public List<Integer> getColor() {
			return color;
		}
		
		public Boolean getUseLargeIcon() {
			return useLargeIcon;
		}
		
		public List<Integer> getNotificationLed() {
			return notificationLed;
		}
	}
}
