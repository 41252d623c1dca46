/*
 * Wraps a plain Dialog that holds wheel pickers for year, month, day, hour and minute, starting at
 * the current local time. The constructor inflates the layout and sets up the wheels through
 * WheelMain. Callers then set listeners and visibility, and must call create to attach the buttons
 * and size the window before show. getTime turns the wheel selection into epoch milliseconds. The
 * dialog cannot be cancelled by the back key or an outside touch, so the listeners must call
 * dismiss.
 */
package com.lanrimex.yeah100.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;
import com.widget.time.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateDialog {
	
	// date
	private Dialog dialog;
	private View v;
	private Context context;
	private OnClickListener confirmListener;
	private OnClickListener cancelListener;
	private WheelView yearWv;
	private WheelView monthWv;
	private WheelView dayWv;
	private WheelView hourWv;
	private WheelView minWv;
	private WheelMain wheelMain;
	private Date date;
	
	/**
	 * act only supplies the screen height to WheelMain through ScreenInfo; the dialog and the
	 * layout use context.
	 */
	public  DateDialog(Activity act, Context context, String title, String msg){
		
		this.context = context;
		dialog = new Dialog(context,  R.style.MyDialog);
		v = LayoutInflater.from(context).inflate(R.layout.dialog_date, null);
		TextView tv_dialog_title = (TextView)v.findViewById(R.id.title_tv);
		tv_dialog_title.setText(title);

		
		yearWv=(WheelView)v.findViewById(R.id.year);
		monthWv=(WheelView)v.findViewById(R.id.month);
		dayWv=(WheelView)v.findViewById(R.id.day);
		hourWv=(WheelView)v.findViewById(R.id.hour);
		minWv=(WheelView)v.findViewById(R.id.min); 
		ScreenInfo screenInfo = new ScreenInfo(act);
		wheelMain = new WheelMain(v, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar=Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (March gives 2) and is passed to initDateTimePicker
		// unchanged.
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int min=calendar.get(Calendar.MINUTE);
	
		wheelMain.initDateTimePicker(year, month, day, hour, min);
	}
	
	/**
	 * Date wheels and time wheels are switched as two groups; for example, (true, false) leaves
	 * only year, month and day visible.
	 */
	public void setIsVisibility(boolean dateIsVisibility,boolean timeIsVisibility){
		if(dateIsVisibility){
			yearWv.setVisibility(View.VISIBLE);
			monthWv.setVisibility(View.VISIBLE);
			dayWv.setVisibility(View.VISIBLE);
		}else{
			yearWv.setVisibility(View.GONE);
			monthWv.setVisibility(View.GONE);
			dayWv.setVisibility(View.GONE);
		}
	
		if(timeIsVisibility){
			hourWv.setVisibility(View.VISIBLE);
			minWv.setVisibility(View.VISIBLE);
		}else{
			hourWv.setVisibility(View.GONE);
			minWv.setVisibility(View.GONE);
		}
	}
	
	public void setConfirmListener(OnClickListener onClickListener){
		this.confirmListener = onClickListener;
	}
	
	public void setCancelListener(OnClickListener onClickListener){
		this.cancelListener = onClickListener;
	}
	
	/**
	 * 创建dialog
	 */
	public void create(){

		// The buttons live in the inflated view v, so they can be wired before setContentView
		// attaches v below.
		Button btn_confirm =  (Button)v.findViewById(R.id.confirm_btn);
		if(confirmListener != null){
			btn_confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("btn_confirm");
					// The listener receives the clicked button, not the dialog, and nothing here
					// dismisses it.
					confirmListener.onClick(v);
					
				}
			});
		}else{
			btn_confirm.setVisibility(View.GONE);
		}
	
		Button btn_cancel =  (Button)v.findViewById(R.id.cancel_btn);
		if(cancelListener != null){
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("btn_cancel");
					cancelListener.onClick(v);
				}
			});
		}else{
			btn_cancel.setVisibility(View.GONE);
		}
		
		dialog.setContentView(v);
		
		WindowManager m = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
	    Display d = m.getDefaultDisplay(); 
	    WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); 
	    // The dialog is 90 percent of the display width; for example, a 1080-pixel-wide display
	    // gives a 972-pixel dialog.
	    p.width = (int) (d.getWidth() * 0.9); 
	    dialog.getWindow().setAttributes(p);   
	    dialog.getWindow().setGravity(Gravity.CENTER);
	    // With both flags off, the back key and outside taps do nothing, so if there is no cancel
	    // listener, confirm is the only way out.
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	}
	
	public void show(){
		// create must have run first, since only it gives the dialog its content view.
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	public long getTime(){
		String str = wheelMain.getTime();
        // Taken before parsing, this current time is what the method returns if the wheel text
        // fails to parse.
        long millions =  System.currentTimeMillis();
        // The pattern has no seconds, so a successful parse always gives zero seconds and
        // milliseconds, read in the default time zone used to fill the wheels.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
        	Date date = sdf.parse(str);
        	millions = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
		return millions;
	}

	/**
	 * Separate from DialogInterface.OnClickListener; handlers get only the clicked View.
	 */
	public interface OnClickListener{
		public void onClick(View v);
	}
}
