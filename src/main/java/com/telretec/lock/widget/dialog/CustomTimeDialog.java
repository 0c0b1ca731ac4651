/*
 * Bottom-anchored, full-width dialog for picking a daily time window and the days it repeats on.
 * Four wheels (hour 0–23 and minute 0–59, for start and for end) write zero-padded "HH:mm" text
 * into two labels as they turn. The repeat days live in weekByte, a seven-bit mask with bit 0 for
 * Monday through bit 6 for Sunday. Callers seed the labels, wheels and mask with setTime and
 * register a CustomTimePickerListener. On Save the dialog checks that both times are present and
 * that start is not after end, then passes the label texts and the mask to the listener and
 * dismisses.
 */
package com.telretec.lock.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretec.lock.R;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.utils.ToastUtil;
import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Locale;

public class CustomTimeDialog extends Dialog implements View.OnClickListener {

	private Button mondayBtn;
	private Button tuesdayBtn;
	private Button wednesdayBtn;
	private Button thursdayBtn;
	private Button fridayBtn;
	private Button saturdayBtn;
	private Button sundayBtn;
	private View endRl;
	private View startRl;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private View startTimePickerLl;
	private View endTimePickerLl;
	private WheelView start_wv_hours;
	private WheelView start_wv_mins;
	private WheelView end_wv_hours;
	private WheelView end_wv_mins;
	private RelativeLayout repeat;
	private View view;
	private TextView cancelTv;
	private TextView saveTv;

	public final static int REPEAT_MODE_EVERY_DAY=1;
	public final static int REPEAT_MODE_EVERY_WEEK=2;

	private int repeatMode;
	private View chooseWeekLl;
	private TextView repeatEveryDay;
	private TextView repeatEveryWeek;

	ArrayList<String> chooseWeek=new ArrayList<>();

	/**
	 * 0 monday
	 * 1 tuesday
	 * 2 wednesday
	 * 3 thursday
	 * 4 friday
	 * 5 saturday
	 * 6 sunday
	 */
	private byte weekByte=0x7f;

	/**
	 * When this is null, a valid Save only dismisses the dialog.
	 */
	CustomTimePickerListener customTimePickerListener;

	public CustomTimeDialog(Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}

	protected CustomTimeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public CustomTimeDialog(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Builds the whole view tree and wires every click, so all view fields are set once any
	 * constructor returns; setTime and the click handlers depend on that.
	 */
	private void init(Context context){
		view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_time, null);

		mondayBtn = (Button) view.findViewById(R.id.monday_btn);
		tuesdayBtn = (Button) view.findViewById(R.id.tuesday_btn);
		wednesdayBtn = (Button) view.findViewById(R.id.wednesday_btn);
		thursdayBtn = (Button) view.findViewById(R.id.thursday_btn);
		fridayBtn = (Button) view.findViewById(R.id.friday_btn);
		saturdayBtn = (Button) view.findViewById(R.id.saturday_btn);
		sundayBtn = (Button) view.findViewById(R.id.sunday_btn);

		chooseWeekLl = view.findViewById(R.id.custom_time_choose_week_ll);
		startRl = view.findViewById(R.id.choose_start_time_rl);
		endRl = view.findViewById(R.id.choose_end_time_rl);

		repeatEveryDay = (TextView) view.findViewById(R.id.custom_time_repeat_evertyday);
		repeatEveryWeek = (TextView) view.findViewById(R.id.custom_time_repeat_evertweek);
		startTimeTv = (TextView) view.findViewById(R.id.start_time_tv);
		endTimeTv = (TextView) view.findViewById(R.id.end_time_tv);

		cancelTv = (TextView) view.findViewById(R.id.custom_time_cancel_tv);
		saveTv = (TextView) view.findViewById(R.id.custom_time_save_tv);
		repeat = (RelativeLayout) view.findViewById(R.id.rl_repeate);

		repeatEveryDay.setOnClickListener(this);
		repeatEveryWeek.setOnClickListener(this);

		startRl.setOnClickListener(this);
		endRl.setOnClickListener(this);

		mondayBtn.setOnClickListener(this);
		tuesdayBtn.setOnClickListener(this);
		wednesdayBtn.setOnClickListener(this);
		thursdayBtn.setOnClickListener(this);
		fridayBtn.setOnClickListener(this);
		saturdayBtn.setOnClickListener(this);
		sundayBtn.setOnClickListener(this);

		cancelTv.setOnClickListener(this);
		saveTv.setOnClickListener(this);
		repeat.setOnClickListener(this);

		startTimePickerLl=view.findViewById(R.id.start_time_picker_ll);
		start_wv_hours= (WheelView) view.findViewById(R.id.start_hour_wv);
		// The adapter's item index equals the hour (and the minute adapters' index equals the
		// minute), which is why the listeners and setTime use indexes directly as time values.
		start_wv_hours.setAdapter(new NumericWheelAdapter(0,23));
		start_wv_hours.setLabel(":");
		start_wv_hours.setCyclic(false);
		start_wv_hours.setTextSize(20);
		start_wv_hours.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// Each wheel listener joins its own new index with the other wheel's current item,
				// so turning one wheel keeps the other's value. start_wv_mins is assigned further
				// down but is read only when the callback fires, after init has finished.
				String startTime=formatHourAndMinute(index)+":"+formatHourAndMinute(start_wv_mins.getCurrentItem());
				startTimeTv.setText(startTime);
			}
		});

		start_wv_mins= (WheelView) view.findViewById(R.id.start_min_wv);
		start_wv_mins.setAdapter(new NumericWheelAdapter(0,59));
		start_wv_mins.setCyclic(false);
		start_wv_mins.setTextSize(20);
		start_wv_mins.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				String startTime=formatHourAndMinute(start_wv_hours.getCurrentItem())+":"+formatHourAndMinute(index);
				startTimeTv.setText(startTime);
			}
		});

		endTimePickerLl=view.findViewById(R.id.end_time_picker_ll);
		end_wv_hours= (WheelView) view.findViewById(R.id.end_hour_wv);
		end_wv_hours.setAdapter(new NumericWheelAdapter(0,23));
		end_wv_hours.setLabel(":");
		end_wv_hours.setCyclic(false);
		end_wv_hours.setTextSize(20);
		end_wv_hours.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				String endTime=formatHourAndMinute(index)+":"+formatHourAndMinute(end_wv_mins.getCurrentItem());
				endTimeTv.setText(endTime);
			}
		});

		end_wv_mins= (WheelView) view.findViewById(R.id.end_min_wv);
		end_wv_mins.setAdapter(new NumericWheelAdapter(0,59));
		end_wv_mins.setCyclic(false);
		end_wv_mins.setTextSize(20);
		end_wv_mins.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				String endTime=formatHourAndMinute(end_wv_hours.getCurrentItem())+":"+formatHourAndMinute(index);
				endTimeTv.setText(endTime);
			}
		});

		setContentView(view);

		Window window = getWindow();
		// With bottom gravity, zero decor padding and MATCH_PARENT width set below, the dialog
		// stretches edge to edge along the bottom of the screen.
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		// weekByte still holds its initial 0x7f here, so a new dialog always opens in every-day
		// mode with the day row hidden.
		if (weekByte==0x7f){
			setRepeatMode(REPEAT_MODE_EVERY_DAY);
		}else {
			setRepeatMode(REPEAT_MODE_EVERY_WEEK);
		}
	}

	private String formatHourAndMinute(int hourOrMinute){
		// Pads single digits to two characters (5 becomes "05", 12 stays "12"). This keeps labels
		// in the fixed "HH:mm" shape that setTime and the save check parse.
		return hourOrMinute<10?("0"+hourOrMinute):(""+hourOrMinute);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.custom_time_cancel_tv:
				this.dismiss();
				break;
			case R.id.custom_time_save_tv:
				handleSaveAction();
				break;
			case R.id.choose_start_time_rl:
				// Opening one time picker first hides the other, so at most one set of wheels
				// shows; tapping the same row again folds its picker away.
				if (endTimePickerLl.getVisibility()==View.VISIBLE||endTimePickerLl.getVisibility()==View.INVISIBLE){
					endTimePickerLl.setVisibility(View.GONE);
				}
				if (startTimePickerLl.getVisibility()==View.GONE||startTimePickerLl.getVisibility()==View.INVISIBLE){
					startTimePickerLl.setVisibility(View.VISIBLE);
				}else{
					startTimePickerLl.setVisibility(View.GONE);
				}
				break;
			case R.id.choose_end_time_rl:
				if (startTimePickerLl.getVisibility()==View.VISIBLE||startTimePickerLl.getVisibility()==View.INVISIBLE){
					startTimePickerLl.setVisibility(View.GONE);
				}
				if (endTimePickerLl.getVisibility()==View.GONE||endTimePickerLl.getVisibility()==View.INVISIBLE){
					endTimePickerLl.setVisibility(View.VISIBLE);
				}else{
					endTimePickerLl.setVisibility(View.GONE);
				}
				break;
			case R.id.rl_repeate:
				// Shows the day row and marks the current mask on the buttons without changing the
				// repeat mode.
				showChooseWeekView();
				handleWeekByte(weekByte);
				break;
			case R.id.custom_time_repeat_evertyday:
				setRepeatMode(REPEAT_MODE_EVERY_DAY);
				break;
			case R.id.custom_time_repeat_evertweek:
				setRepeatMode(REPEAT_MODE_EVERY_WEEK);
				break;
			case R.id.monday_btn://周一
				// Passes the current mask with a 1-based day index, 1 for Monday through 7 for
				// Sunday, which handleWeekBtn maps onto bits 0 to 6.
				handleWeekBtn(weekByte,mondayBtn,1);
				break;

			case R.id.tuesday_btn:
				handleWeekBtn(weekByte,tuesdayBtn,2);
				break;
			case R.id.wednesday_btn:
				handleWeekBtn(weekByte,wednesdayBtn,3);
				break;
			case R.id.thursday_btn:
				handleWeekBtn(weekByte,thursdayBtn,4);
				break;
			case R.id.friday_btn:
				handleWeekBtn(weekByte,fridayBtn,5);
				break;
			case R.id.saturday_btn:
				handleWeekBtn(weekByte,saturdayBtn,6);
				break;
			case R.id.sunday_btn://周日
				handleWeekBtn(weekByte,sundayBtn,7);
				break;
		}
	}

	private void handleSaveAction() {
		String startTime=(String)startTimeTv.getText();
		String endTime=(String)endTimeTv.getText();

		Locale locale =Locale.getDefault();
		String language =locale.getLanguage();

		String str_start="";
		String str_end="";
		String str_time_issue="";

		// Languages other than zh get the English messages.
		if(!language.equals("zh")){
			str_start="choose start time！";
			str_end   = "choose end time！";
			str_time_issue="start time should be earlier than end time";
		}else{
			str_start="请选择开始时间！";
			str_end="请选择结束时间！";
			str_time_issue="开始时间应小于结束时间";
		}

		if (TextUtils.isEmpty(startTime)){
			ToastUtil.showShortToast(str_start);
		}else if (TextUtils.isEmpty(endTime)){
			ToastUtil.showShortToast(str_end);
		}else {
			// Removing the colon turns "HH:mm" into a number that orders like the time itself, for
			// example "08:30" gives 830 and "17:05" gives 1705. Equal times pass; only a start
			// greater than the end is rejected.
			int start=Integer.parseInt(startTime.replace(":",""));
			int end=Integer.parseInt(endTime.replace(":",""));
			if (start>end){
				ToastUtil.showShortToast(str_time_issue);
			}else {
				if (customTimePickerListener!=null){
					// The listener gets the label texts, not the wheel positions, together with
					// the mask as it stands, which is 0x7f in every-day mode.
					customTimePickerListener.getData(startTimeTv.getText().toString().trim(),endTimeTv.getText().toString().trim(),weekByte);
				}
				this.dismiss();
			}
		}
	}

	/**
	 * Clears both mode labels first, so exactly one is selected for the two known modes and both
	 * stay unselected for any other value. Every-day mode forces the mask to 0x7f and drops a
	 * per-week choice, so switching back to per-week then shows all seven days selected.
	 */
	private void setRepeatMode(int mode){
		repeatEveryDay.setSelected(false);
		repeatEveryWeek.setSelected(false);

		switch (mode){
			case REPEAT_MODE_EVERY_DAY:{
				repeatEveryDay.setSelected(true);
				repeatMode=REPEAT_MODE_EVERY_DAY;
				hideChooseWeekView();
				weekByte = 0x7f;
			}
				break;
			case REPEAT_MODE_EVERY_WEEK:{
				repeatEveryWeek.setSelected(true);
				repeatMode=REPEAT_MODE_EVERY_WEEK;
				showChooseWeekView();
				handleWeekByte(weekByte);
			}
				break;
		}
	}

	// 时间格式：00000001  00000000  11111111
	//位置  7:sunday  6:saturday  5:friday  4:thursday  3:wednesday 2:tuesday 1:monday
	private void handleWeekBtn(byte weekData, Button btn, int index) {
		// The code treats the bit string as eight characters, most significant first. So
		// charAt(8-index) reads Monday (index 1) at character 7, the lowest bit, and Sunday (index
		// 7) at character 1, matching bits 0 to 6 in handleWeekByte.
		String bitStr = BluetoothUtils.byteToBit(weekData);
		String newBitString;
		if (bitStr.charAt(8-index) == '1') { //原先已选择
			btn.setSelected(false);
			if (index == 1) {
				// For index 1 the changed character is the last one, so there is no tail to
				// append.
				newBitString = bitStr.substring(0, 8-index) + "0" ;
			} else {
				newBitString = bitStr.substring(0, 8-index) + "0" + bitStr.substring(8-index +1, 8);
			}
		} else {
			btn.setSelected(true);
			if (index == 1) {
				newBitString = bitStr.substring(0, 8-index) + "1";
			} else {
				newBitString = bitStr.substring(0, 8-index) + "1" + bitStr.substring(8-index +1, 8);
			}
		}
		// Example: a mask of 0x7f is "01111111". Tapping Tuesday (index 2) finds '1' at character
		// 6 and clears it, giving "01111101", which is decoded back into weekByte; the Tuesday
		// button is deselected.
		weekByte = BluetoothUtils.decodeBinaryString(newBitString);

	}

	/**
	 * Selects each button whose bit is 1 and never clears any, so a button whose bit is 0 keeps
	 * whatever selected state it already had. Bit 7 is not examined.
	 */
	private void handleWeekByte(byte weekByte){
		for (int i = 0; i < 7; i++) {
			if (((weekByte >>> i)&1) == 1) {
				switch(i){
					case 0:
						mondayBtn.setSelected(true);
						break;
					case 1:
						tuesdayBtn.setSelected(true);
						break;
					case 2:
						wednesdayBtn.setSelected(true);
						break;
					case 3:
						thursdayBtn.setSelected(true);
						break;
					case 4:
						fridayBtn.setSelected(true);
						break;
					case 5:
						saturdayBtn.setSelected(true);
						break;
					case 6:
						sundayBtn.setSelected(true);
						break;
					default:
						break;
				}
			}
		}
	}

	private void showChooseWeekView(){
		if (chooseWeekLl.getVisibility()==View.GONE||chooseWeekLl.getVisibility()==View.INVISIBLE){
			chooseWeekLl.setVisibility(View.VISIBLE);
		}
	}

	private void hideChooseWeekView(){
		if (chooseWeekLl.getVisibility()==View.VISIBLE){
			chooseWeekLl.setVisibility(View.GONE);
		}
	}

	public void setCustomTimePickerListener(CustomTimePickerListener customTimePickerListener) {
		this.customTimePickerListener = customTimePickerListener;
	}

	/**
	 * Expects times as "HH:mm" with a two-digit hour: the hour comes from characters 0–1 and the
	 * minute from character 3 onward, so "07:45" sets the wheels to 7 and 45. Empty inputs default
	 * to the full day, "00:00" to "23:59".
	 */
	public void setTime(String startTimeStr,String endTimeStr,byte weekByte){

		if (TextUtils.isEmpty(startTimeStr)){
			startTimeStr="00:00";
		}
		if (TextUtils.isEmpty(endTimeStr)){
			endTimeStr="23:59";
		}

		startTimeTv.setText(startTimeStr);
		endTimeTv.setText(endTimeStr);

		start_wv_hours.setCurrentItem(Integer.parseInt(startTimeStr.substring(0,2)));
		start_wv_mins.setCurrentItem(Integer.parseInt(startTimeStr.substring(3,startTimeStr.length())));
		end_wv_hours.setCurrentItem(Integer.parseInt(endTimeStr.substring(0,2)));
		end_wv_mins.setCurrentItem(Integer.parseInt(endTimeStr.substring(3,endTimeStr.length())));

		// Stored before setRepeatMode so that per-week mode displays this mask; every-day mode
		// resets it to 0x7f anyway.
		this.weekByte=weekByte;

		if (weekByte==0x7f){
			setRepeatMode(REPEAT_MODE_EVERY_DAY);
		}else {
			setRepeatMode(REPEAT_MODE_EVERY_WEEK);
		}
	}

	public void setTime(String startTimeStr, String endTimeStr, String weekByteStr){
		if(TextUtils.isEmpty(weekByteStr)){
			// An empty string falls back to "01111111", the all-days pattern, which leads to
			// every-day mode.
			weekByteStr="01111111";
		}
		byte weekByte=BluetoothUtils.decodeBinaryString(weekByteStr);
		setTime(startTimeStr,endTimeStr,weekByte);
	}

	/**
	 * Implemented by the code that opens the dialog, to receive a saved time window.
	 */
	public interface CustomTimePickerListener{
		void getData(String startTime, String endTime, byte week);
	}
}
